/*
 * One reported number with its type, note, time, count and user flag.
 */
package com.dalvalix.reporter

data class ReportedNumber(
    val phoneNumber: String,
    val callType: String,
    val note: String,
    val timestamp: String,
    val reportedCount: Int,
    val isReportedByUser: Boolean
)
