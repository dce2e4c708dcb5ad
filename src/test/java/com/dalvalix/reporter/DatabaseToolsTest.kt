/*
 * Drives the Database Tools screens of a launched app against seeded local databases and test
 * server routes. openTools registers the user, sets the global-database flag, and navigates from
 * the main screen through SETTINGS to Database Tools. Each test must therefore call
 * activeSubscription first, so that the splash reaches the main screen.
 */
package com.dalvalix.reporter

import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class DatabaseToolsTest : AppHost() {
    private fun openTools(globalDb: Boolean) {
        register()
        runBlocking { UserPreferences.saveGlobalDbEnabled(context, globalDb) }
        launch()
        click("SETTINGS")
        click("Database Tools")
    }

    @Test
    fun numberCheckFindsTheLocalCountryDatabasesReports() {
        // Two of the three rows are the same number written differently, so checking "+49 (170)
        // 123" must match both and give a count of 2.
        localDb("Germany.db", Triple("+49 170 123", "SCAM", "a"), Triple("49170123", "SPAM", "b"), Triple("+49 999", "SPAM", "c"))
        activeSubscription()
        openTools(globalDb = false)
        click("Number Check")
        waitFor("CHECK NUMBER")
        compose.onNode(hasSetTextAction()).performTextReplacement("+49 (170) 123")
        click("CHECK NUMBER")
        waitFor("Result: FOUND: SCAM | 2")
        compose.onNode(hasSetTextAction()).performTextReplacement("+1 555")
        click("CHECK NUMBER")
        waitFor("Result: NO MATCH")
    }

    @Test
    fun browserGroupsTheReportsAndMarksTheUsersOwn() {
        // The user's own unik-1 report and another report of +49 1 form one group of two. Only two
        // "+49" entries therefore show, and exactly one of them carries "Reported by you".
        localDb("Germany.db", Triple("+49 1", "SCAM", "someone"), Triple("+49 2", "SPAM", "someone"), Triple("+49 1", "SCAM", "unik-1"))
        activeSubscription()
        openTools(globalDb = false)
        click("Show Reported Numbers")
        waitFor("Reported Numbers")
        waitFor("Reported 2 times")
        waitFor("Reported 1 time")
        val own = compose.onAllNodes(hasText("Reported by you")).fetchSemanticsNodes()
        assertEquals(1, own.size)
        assertEquals(2, compose.onAllNodes(hasText("+49", substring = true)).fetchSemanticsNodes().size)
    }

    @Test
    fun switchSavesTheFlagDeleteRemovesGlobalDbAndStatusComesFromTheServer() {
        val global = localDb("Global.db")
        activeSubscription("/db_status_global" to { TestServer.json("""{"record_count": 42, "database_size_mb": 1.5, "last_updated": "2026-12-01"}""") })
        openTools(globalDb = true)
        waitFor("Numbers in database: 42")
        waitFor("Last updated: 2026-12-01")
        waitFor("Database size: 1.5 MB")
        // The status request must carry the registered unik ID as a query parameter, since serve
        // matched it by path alone.
        val status = TestServer.requests.single { it.requestUrl!!.encodedPath == "/db_status_global" }.requestUrl!!
        assertEquals("unik-1", status.queryParameter("unik_id"))

        compose.onAllNodes(isToggleable())[1].performClick() // "Country database" on
        // The flag is saved asynchronously, so the test polls it instead of reading it once.
        waitUntil(what = "the saved flag") { !runBlocking { UserPreferences.getGlobalDbEnabled(context).first() } }

        click("Delete Global Database")
        // CANCEL must leave the file in place; only DELETE removes it.
        click("CANCEL")
        assertTrue(global.exists())
        click("Delete Global Database")
        click("DELETE")
        assertFalse(global.exists())
    }
}
