/*
 * Runs DatabaseDownloadWorker directly, outside WorkManager's scheduling, against routes on the
 * test server. Each test checks what the worker leaves behind: the local database file, the stored
 * record count, the posted notifications and the Result it returns. status(n) fakes the status
 * endpoint with a record count of n. run builds a fresh worker each time, so successive calls
 * share only preferences and files.
 */
package com.dalvalix.reporter

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.SocketPolicy
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class DatabaseDownloadWorkerTest : AppHost() {
    private fun status(count: Int) = { TestServer.json("""{"record_count": $count, "database_size_mb": 0.1, "last_updated": "x"}""") }
    private fun run() = runBlocking { TestListenableWorkerBuilder<DatabaseDownloadWorker>(context).build().doWork() }
    private fun notifications() = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications

    @Test
    fun downloadsSavesTheCountAndNotifiesOnlyWhenItGrew() {
        shadowOf(context as Application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        register()
        // With the global flag off, the served routes are the country ones, so the file written is
        // Germany.db.
        runBlocking { UserPreferences.saveGlobalDbEnabled(context, false) }
        val download = dbDownload(Triple("+49 1", "SCAM", "a"))
        TestServer.serve(mapOf("/db_status" to status(5), "/db_download" to download))

        assertEquals(ListenableWorker.Result.success(), run())
        assertTrue(context.getDatabasePath("Germany.db").exists())
        assertEquals(5, runBlocking { UserPreferences.getLastDbRecordCount(context).first() })
        // The fresh store had no count yet, so the first run's count of 5 is reported in exactly
        // one notification.
        assertEquals("New numbers added: 5", notifications().single().extras.getString("android.text"))

        context.getSystemService(NotificationManager::class.java).cancelAll()
        // The same count of 5 comes again, so the worker succeeds but posts nothing, which the
        // cancelAll above makes visible.
        assertEquals(ListenableWorker.Result.success(), run())
        assertEquals(0, notifications().size)

        TestServer.serve(mapOf("/db_status" to status(3), "/db_download" to { okhttp3.mockwebserver.MockResponse().setResponseCode(500) }))
        // A failed download yields retry, and the saved count stays 5 even though the status now
        // reports 3.
        assertEquals(ListenableWorker.Result.retry(), run())
        assertEquals(5, runBlocking { UserPreferences.getLastDbRecordCount(context).first() })
    }

    @Test
    fun aDownloadCutOffMidwayKeepsTheCountryAndGlobalDatabases() {
        register()
        val country = localDb("Germany.db", Triple("+49 1", "SCAM", "a")).readBytes()
        val global = localDb("Global.db", Triple("+1 1", "SPAM", "b")).readBytes()
        // Two thousand rows make the body large enough for the disconnect to land partway through
        // it.
        val big = Array(2000) { Triple("+49 $it", "SCAM", "c") }
        fun cutOff(download: () -> MockResponse) = { download().setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY) }

        runBlocking { UserPreferences.saveGlobalDbEnabled(context, false) }
        TestServer.serve(mapOf("/db_status" to status(5), "/db_download" to cutOff(dbDownload(*big))))
        assertEquals(ListenableWorker.Result.retry(), run())
        // Byte equality proves the partial download never replaced the existing file.
        assertArrayEquals(country, context.getDatabasePath("Germany.db").readBytes())

        runBlocking { UserPreferences.saveGlobalDbEnabled(context, true) }
        TestServer.serve(mapOf("/db_download_global" to cutOff(dbDownload(*big))))
        assertEquals(ListenableWorker.Result.retry(), run())
        assertArrayEquals(global, context.getDatabasePath("Global.db").readBytes())
    }
}
