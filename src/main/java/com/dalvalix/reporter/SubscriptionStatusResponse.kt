/*
 * Gson maps the snake_case JSON keys named below onto this active flag and its nullable expiry
 * string.
 */
package com.dalvalix.reporter

import com.google.gson.annotations.SerializedName

data class SubscriptionStatusResponse(
    @SerializedName("subscription_active") val subscriptionActive: Boolean,
    @SerializedName("subscription_expiry") val subscriptionExpiry: String?
)
