/*
 * Exercises the Notifications settings screen. It covers the live status from "/db_status", the
 * three stored toggles, the sync frequency dropdown, and the manual update that downloads
 * Germany.db from "/db_download". The frequency choices schedule or cancel the unique periodic
 * work "DatabaseSync", which syncWork reads back. chooseFrequency waits for the stored label, so
 * each step sees the saved choice before checking the work.
 */
package com.dalvalix.reporter

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.work.WorkInfo
import androidx.work.WorkManager
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class NotificationsTest : AppHost() {
    /**
     * getWorkInfosForUniqueWork returns a future, and get() blocks until the list is ready.
     */
    private fun syncWork() = WorkManager.getInstance(context).getWorkInfosForUniqueWork("DatabaseSync").get()

    private fun chooseFrequency(option: String) {
        compose.onNode(isDropdown).performClick()
        // "24 Hours" is awaited whatever option is chosen, only as a sign that the menu is open.
        waitFor("24 Hours")
        compose.onNodeWithText(option).performSemanticsAction(SemanticsActions.OnClick)
        // The stored frequency is polled until it matches the label, so later checks never run
        // against the previous choice.
        waitUntil(what = "frequency $option saved") { runBlocking { UserPreferences.getSyncFrequency(context).first() } == option }
    }

    @Test
    fun switchesFrequencyUpdateAndLiveStatus() {
        register()
        runBlocking { UserPreferences.saveGlobalDbEnabled(context, false) }
        activeSubscription(
            "/db_status" to { TestServer.json("""{"record_count": 7, "database_size_mb": 0.25, "last_updated": "2026-12-02"}""") },
            "/db_download" to dbDownload(Triple("+49 1", "SCAM", "a"), Triple("+49 2", "SPAM", "b"), Triple("+49 3", "SCAM", "c"))
        )
        launch()
        click("SETTINGS")
        click("Notifications")
        // 7 is the status endpoint's count, before any database exists locally.
        waitFor("Numbers in database: 7")
        waitFor("Last updated: 2026-12-02")
        waitFor("No local database found.")

        // The three switches start from their stored flags and save the new ones.
        val switches = compose.onAllNodes(isToggleable())
        switches[0].performClick()
        switches[1].performClick()
        switches[2].performClick()
        waitUntil(what = "the saved flags") {
            runBlocking {
                !UserPreferences.getNotificationsEnabled(context).first() && !UserPreferences.getSystemNotificationEnabled(context).first()
            } && UserPreferences.getDailyTipsEnabled(context)
        }

        chooseFrequency("1 Hour")
        // The work may not be enqueued yet when the frequency is saved, so the test polls until
        // the list is non-empty.
        waitUntil(what = "the hourly sync") { syncWork().isNotEmpty() }
        val scheduled = syncWork().single()
        assertEquals(WorkInfo.State.ENQUEUED, scheduled.state)
        // One hour is 60 × 60 × 1000 = 3,600,000 ms.
        assertEquals(60 * 60 * 1000L, scheduled.periodicityInfo!!.repeatIntervalMillis)
        chooseFrequency("Manual")
        // WorkManager keeps cancelled unique work in its list, so the check is that every entry is
        // CANCELLED, not that the list is empty.
        waitUntil(what = "the sync cancelled") { syncWork().all { it.state == WorkInfo.State.CANCELLED } }

        click("Update now")
        // After the update the count is 3, the number of rows in the served download, not the 7
        // that "/db_status" reports.
        waitFor("Numbers in database: 3")
        assertTrue(context.getDatabasePath("Germany.db").exists())
        // The download request carries the selected country as its "country" query parameter.
        assertEquals("Germany", TestServer.requests.first { it.requestUrl!!.encodedPath == "/db_download" }.requestUrl!!.queryParameter("country"))
    }
}
