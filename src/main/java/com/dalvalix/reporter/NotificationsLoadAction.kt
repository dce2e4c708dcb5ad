/*
 * Loads everything the notifications screen shows into the injected Compose state holders. First
 * it reads stored preferences and asks for notification permission. Then it fills the server
 * database status, either from the saved values or from a network call. Last, it describes the
 * local database file for the selected country. The country is read first because the status
 * request and the database file name both depend on it. The class is a suspend function type, so
 * it can be called like a suspend lambda with a CoroutineScope receiver; that receiver is unused,
 * and background saves go to coroutineScope instead.
 */
package com.dalvalix.reporter

import android.content.Context
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class NotificationsLoadAction(
    private val context: Context,
    private val permissionLauncher: ManagedActivityResultLauncher<String, Boolean>,
    private val coroutineScope: CoroutineScope,
    private val countryState: MutableState<String>,
    private val unikIdState: MutableState<String>,
    private val selectedFrequencyState: MutableState<String>,
    private val notificationsEnabledState: MutableState<Boolean>,
    private val localLastUpdatedState: MutableState<String?>,
    private val lastStatusCheckTsState: State<Long>,
    private val recordCountState: MutableState<Int>,
    private val lastUpdatedState: MutableState<String>,
    private val databaseSizeMbState: MutableState<Double>,
    private val savedRecordCountState: State<Int>,
    private val savedLastUpdatedState: State<String>,
    private val savedDatabaseSizeMbState: State<Double>,
    private val localDbExistsState: MutableState<Boolean>,
    private val localDbSizeState: MutableState<Long?>,
    private val localNumbersState: MutableState<Int?>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(receiver: CoroutineScope) {
        // first() suspends until the flow emits one value. A null country becomes an empty string,
        // which later gives the file name ".db".
        countryState.value = UserPreferences.getSelectedCountry(context).first() ?: ""
        unikIdState.value = UserPreferences.getUnikID(context) ?: ""
        selectedFrequencyState.value = UserPreferences.getSyncFrequency(context).first()
        notificationsEnabledState.value = UserPreferences.getNotificationsEnabled(context).first()
        localLastUpdatedState.value = UserPreferences.getLastDbUpdateTime(context).first()
        NotificationPermissionHelper.requestNotificationPermission(context, permissionLauncher)

        // Ask the server for the database status unless it was checked within the last two minutes
        val nowTs = System.currentTimeMillis()
        val lastTs = lastStatusCheckTsState.value

        // A check 90 s ago gives 90_000 < 120_000, so the saved values are used. A stored
        // timestamp of 0 always takes the network path.
        if (nowTs - lastTs < 120_000L) {
            // Use cached values
            recordCountState.value = savedRecordCountState.value
            lastUpdatedState.value = savedLastUpdatedState.value
            databaseSizeMbState.value = savedDatabaseSizeMbState.value
        } else {
            // The timestamp is saved before the request in a separate coroutine, so it is recorded
            // even if the request fails, and the fetch does not wait for it.
            coroutineScope.launch { saveLastStatusCheck(context, nowTs) }
            val service = RetrofitClient.client.create(ApiService::class.java)
            // Any exception becomes null, which leaves the displayed status values unchanged.
            val resp = try {
                withContext(Dispatchers.IO) { fetchDbStatus(service, unikIdState, countryState) }
            } catch (_: Exception) {
                null
            }
            if (resp != null && resp.isSuccessful) {
                val statusResponse = resp.body()
                if (statusResponse != null) {
                    recordCountState.value = statusResponse.recordCount
                    lastUpdatedState.value = statusResponse.lastUpdated
                    databaseSizeMbState.value = statusResponse.databaseSizeMb
                    // Saving the fresh status runs in the background without delaying the local
                    // database step below.
                    coroutineScope.launch { saveDbStatus(context, statusResponse) }
                }
            }
        }

        // Compute local DB info for the selected country
        val dbName = countryState.value + ".db"
        val dbFile = context.getDatabasePath(dbName)
        localDbExistsState.value = dbFile.exists()
        if (localDbExistsState.value) {
            localDbSizeState.value = dbFile.length()
            // Read the last DB update time from preferences
            localLastUpdatedState.value = UserPreferences.getLastDbUpdateTime(context).first()
            // Count numbers in local database
            withContext(Dispatchers.IO) { loadLocalNumbers(dbFile, localNumbersState) }
        } else {
            // Without a file, all three local fields are cleared so values from another country
            // are not left on screen.
            localDbSizeState.value = null
            localLastUpdatedState.value = null
            localNumbersState.value = null
        }
    }

}
