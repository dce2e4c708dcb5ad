@file:JvmName("DatabaseSyncKt")

package com.dalvalix.reporter

import android.content.Context
import kotlinx.coroutines.flow.firstOrNull

// Parse and apply scheduling based on UserPreferences
suspend fun applyScheduledSyncFromPreferences(context: Context) {
    // A missing preference defaults to 4 hours. Any label not listed below cancels sync.
    val freq = UserPreferences.getSyncFrequency(context).firstOrNull() ?: "4 Hours"
    val minutes: Long? = when (freq) {
        "1 Hour" -> 60
        "4 Hours" -> 240
        "8 Hours" -> 480
        "16 Hours" -> 960
        "24 Hours" -> 1440
        else -> null
    }
    if (minutes != null) {
        DatabaseSync.schedule(context, minutes)
    } else {
        DatabaseSync.cancel(context)
    }
}
