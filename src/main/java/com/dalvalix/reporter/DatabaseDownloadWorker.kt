/*
 * Runs one background sync pass using the country and ID from preferences. In global mode it
 * downloads two databases and stops. Otherwise it checks status, downloads the country database,
 * saves the new record count and time, and may notify the user. A missing country or ID fails the
 * work, while a failed download, missing status or any exception asks for a retry.
 */
package com.dalvalix.reporter

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters
import kotlinx.coroutines.flow.first

class DatabaseDownloadWorker(appContext: Context, workerParams: WorkerParameters) :
    CoroutineWorker(appContext, workerParams) {

    override suspend fun doWork(): Result {
        val context = applicationContext
        return try {
            // Resolve parameters
            val country = UserPreferences.getSelectedCountry(context).first()
                ?: return Result.failure()
            // A missing country or ID returns failure() rather than retry(), so this run is not
            // retried.
            val unikId = UserPreferences.getUnikID(context) ?: return Result.failure()

            val isGlobal = UserPreferences.getGlobalDbEnabled(context).first()

            if (isGlobal) {
                // 🔹 Global mode → download Global.db AND the state DB, then stop here.
                val globalDownloaded = downloadGlobalDb(context)
                // Global mode skips the status check, so the saved record count and update time
                // stay unchanged and no notification is shown.
                if (!globalDownloaded) return Result.retry()

                val downloaded = downloadDatabaseFile(context, country, unikId)
                if (!downloaded) return Result.retry()

                Log.d("DatabaseSync", "Global mode → downloaded Global.db + $country.db")
                return Result.success()
            }

            // 🔹 Normal mode → download per-state DB only
            val status = fetchDbStatus(context, unikId, country) ?: return Result.retry()

            // The old count is read before the new one is saved. For example, old 100 and new 130
            // notifies of 30 new numbers, while an equal or lower count gives no notification.
            val oldRecordCount = UserPreferences.getLastDbRecordCount(context).first()
            val newRecordCount = status.recordCount

            val downloaded = downloadDatabaseFile(context, country, unikId)
            if (!downloaded) return Result.retry()

            // Counts are saved only after a successful download, so a failed download keeps the
            // old count for the next comparison.
            UserPreferences.saveLastDbRecordCount(context, newRecordCount)
            UserPreferences.saveLastDbUpdateTime(context, System.currentTimeMillis().toString())

            val notify = UserPreferences.getNotificationsEnabled(context).first()
            if (notify && newRecordCount > oldRecordCount &&
                NotificationPermissionHelper.hasNotificationPermission(context)) {
                NotificationHelper.showNotification(
                    context,
                    "Database updated",
                    "New numbers added: ${newRecordCount - oldRecordCount}"
                )
            }

            Log.d("DatabaseSync", "Downloaded DB OK → count=$newRecordCount")
            Result.success()
        } catch (e: Exception) {
            Log.e("DatabaseSync", "Worker error: ${e.message}")
            Result.retry()
        }
    }
}
