/*
 * Bundles a phone-number report for Gson, where the description property is sent under the JSON
 * key note.
 */
package com.dalvalix.reporter

import com.google.gson.annotations.SerializedName

/**
 * All six fields are required non-null strings.
 */
data class ReportRequest(
    @SerializedName("unik_id")
    val unikId: String,
    @SerializedName("phone_number")
    val phoneNumber: String,
    @SerializedName("country")
    val country: String,
    @SerializedName("call_type")
    val callType: String,
    @SerializedName("note")
    val description: String,
    @SerializedName("action")
    val action: String
)
