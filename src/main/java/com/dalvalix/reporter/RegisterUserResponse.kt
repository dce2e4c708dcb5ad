/*
 * Holds the parsed registration reply; message, unik_id and subscription_expiry are nullable, so
 * readers must handle null.
 */
package com.dalvalix.reporter

import com.google.gson.annotations.SerializedName

data class RegisterUserResponse(
    @SerializedName("status")
    val status: String,
    @SerializedName("message")
    val message: String?,
    @SerializedName("unik_id")
    val unik_id: String?,
    @SerializedName("subscription_expiry")
    val subscription_expiry: String?
)
