/*
 * Schedules the download worker as one named periodic job that needs a network connection, and
 * cancels it by name and tag. The top-level function maps the stored frequency label to minutes
 * and either schedules the job or cancels it.
 */
package com.dalvalix.reporter

import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.firstOrNull

object DatabaseSync {
    private const val UNIQUE_NAME = "DatabaseSync"

    fun schedule(context: Context, frequencyMinutes: Long) {
        // WorkManager minimum is 15 minutes
        val minutes = maxOf(15L, frequencyMinutes)

        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()

        val request = PeriodicWorkRequestBuilder<DatabaseDownloadWorker>(minutes, TimeUnit.MINUTES)
            .setConstraints(constraints)
            .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 10, TimeUnit.SECONDS)
            .addTag(UNIQUE_NAME)
            .build()

        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            UNIQUE_NAME,
            ExistingPeriodicWorkPolicy.CANCEL_AND_REENQUEUE,
            request
        )
    }

    fun cancel(context: Context) {
        WorkManager.getInstance(context).cancelUniqueWork(UNIQUE_NAME)
        WorkManager.getInstance(context).cancelAllWorkByTag(UNIQUE_NAME)
    }
}

// Parse and apply scheduling based on UserPreferences
suspend fun applyScheduledSyncFromPreferences(context: Context) {
    // A missing preference defaults to 240 minutes, and any label not listed cancels syncing.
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
