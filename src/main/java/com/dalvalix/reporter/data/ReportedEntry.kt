/*
 * Holds one reported call: number, call type, timestamp text, optional note; id defaults to 0.
 */
package com.dalvalix.reporter.data

data class ReportedEntry(
    val id: Int = 0,
    val phoneNumber: String,
    val callType: String,
    val timestamp: String,
    val note: String? = null
)
