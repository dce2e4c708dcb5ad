/*
 * Carries user registration data as a Gson request body, with each property written under its
 * annotated snake_case JSON key.
 */
package com.dalvalix.reporter

import com.google.gson.annotations.SerializedName

data class RegisterUserRequest(
    @SerializedName("email")
    val email: String,
    @SerializedName("country")
    val country: String,
    @SerializedName("android_id")
    val androidId: String,
    @SerializedName("is_new_user")
    val isNewUser: Boolean
)
