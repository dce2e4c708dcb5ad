/*
 * Gson maps the server's snake_case status fields onto record count, size and update time.
 */
package com.dalvalix.reporter

import com.google.gson.annotations.SerializedName

data class DbStatusResponse(
    @SerializedName("record_count") val recordCount: Int,
    @SerializedName("database_size_mb") val databaseSizeMb: Double,
    @SerializedName("last_updated") val lastUpdated: String
)
