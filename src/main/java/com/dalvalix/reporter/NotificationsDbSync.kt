/*
 * Downloads the local number database, then fetches the server's database status, writing every
 * result into Compose state holders passed in by the caller. A failed download sets "error" and
 * stops before any status request; otherwise the status updates the counters, may post a
 * new-numbers notification, and local file details are reloaded at the end.
 */
package com.dalvalix.reporter

import android.content.Context
import androidx.compose.runtime.MutableState
import com.dalvalix.reporter.util.refreshLocalDbInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Response

suspend fun notificationsDbSync(
    context: Context,
    country: MutableState<String>,
    unikId: MutableState<String>,
    recordCount: MutableState<Int>,
    lastUpdated: MutableState<String>,
    databaseSizeMb: MutableState<Double>,
    scope: CoroutineScope,
    notificationsEnabled: MutableState<Boolean>,
    downloadState: MutableState<String>,
    localDbExists: MutableState<Boolean>,
    localDbSize: MutableState<Long?>,
    localNumbers: MutableState<Int?>,
    localLastUpdated: MutableState<String?>
) {
    val globalDbEnabled = UserPreferences.getGlobalDbEnabled(context).first()
    val isDbOk = withContext(Dispatchers.IO) {
        downloadDatabase(context, globalDbEnabled, country, unikId)
    }
    if (!isDbOk) {
        downloadState.value = "error"
        return
    }
    delay(300)
    val api = RetrofitClient.client.create(ApiService::class.java)

    var res: Response<DbStatusResponse>? = null
    try {
        res = withContext(Dispatchers.IO) {
            fetchDbStatus(api, unikId, country)
        }
    } catch (e: Exception) {
        // A thrown request shows offline placeholders, and res stays null, so the status block
        // below is skipped.
        recordCount.value = 0
        lastUpdated.value = "Offline"
        databaseSizeMb.value = 0.0
    }

    // An unsuccessful response or an empty body leaves the displayed counters at their previous
    // values.
    val dbStatus = if (res != null && res.isSuccessful) res.body() else null

    dbStatus?.let {
        recordCount.value = it.recordCount
        lastUpdated.value = it.lastUpdated
        databaseSizeMb.value = it.databaseSizeMb
        // Saving runs in the caller's scope and is not awaited, so it may finish after this
        // function returns.
        scope.launch { saveServerStatus(context, it) }
        UserPreferences.saveLastDbUpdateTime(context, System.currentTimeMillis().toString())
        val lastCount = UserPreferences.getLastDbRecordCount(context).first()
        // Stored 100 and server 130 posts "New numbers added: 30"; an equal or smaller count posts
        // nothing.
        if (it.recordCount > lastCount && notificationsEnabled.value &&
            NotificationPermissionHelper.hasNotificationPermission(context)
        ) {
            NotificationHelper.showNotification(
                context,
                "Database updated",
                "New numbers added: ${it.recordCount - lastCount}"
            )
        }
        // Saved even when no notification was shown, so the next comparison starts from this
        // count.
        UserPreferences.saveLastDbRecordCount(context, it.recordCount)
    }
    // Also set when the status request threw or was unsuccessful; only a failed downloadDatabase yields
    // "error".
    downloadState.value = "done"
    val (exists, size, numbers) = refreshLocalDbInfo(context, country.value)
    localDbExists.value = exists
    localDbSize.value = size
    localNumbers.value = numbers
    // This time is written only after a successful status, so a failed status leaves it unchanged.
    localLastUpdated.value = UserPreferences.getLastDbUpdateTime(context).first()
}
