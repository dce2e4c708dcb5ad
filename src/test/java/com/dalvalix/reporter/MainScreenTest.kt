/*
 * Checks the main screen's optional cards: the server notice, the daily tip and the settings hint,
 * each controlled by a stored preference. The first test launches twice, so it can show that
 * dismissing the hint with its toggle checked still holds on the next launch.
 */
package com.dalvalix.reporter

import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import com.dalvalix.reporter.util.DailyTips
import com.dalvalix.reporter.util.WeeklyTips
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class MainScreenTest : AppHost() {
    @Test
    fun noticeTipAndTheHintThatCanBeHiddenForGood() {
        // hideHint = false leaves the settings hint to be shown on the first launch.
        register(hideHint = false)
        runBlocking { UserPreferences.saveDailyTipsEnabled(context, true) }
        activeSubscription("/service_notice" to { TestServer.json("""{"message": "Maintenance tonight"}""") })
        launch().use {
            waitFor("Setting Hints")
            compose.onNode(isToggleable()).performClick()
            click("I understand")
            waitFor("Server Notice")
            waitFor("Maintenance tonight")
            waitFor("Daily Tip:")
            val tips = DailyTips.tips + WeeklyTips.tips
            // The shown tip may come from either list, so any screen text found in their union
            // passes.
            assertTrue(screenTexts().any { it in tips })
        }
        launch().use {
            waitFor("REPORT A NUMBER")
            // An absence cannot be waited for, so the UI settles before nodes are counted.
            settle()
            assertEquals(0, compose.onAllNodesWithText("Setting Hints").fetchSemanticsNodes().size)
        }
    }

    @Test
    fun noticeStaysHiddenWhileServiceNotificationsAreOff() {
        register()
        runBlocking { UserPreferences.saveSystemNotificationEnabled(context, false) }
        activeSubscription("/service_notice" to { TestServer.json("""{"message": "Maintenance tonight"}""") })
        launch()
        waitFor("REPORT A NUMBER")
        // Waiting for the fetch shows the notice did arrive, so its absence comes from the flag
        // and not from a slow request.
        waitUntil(what = "the notice fetch") { "/service_notice" in TestServer.paths() }
        settle()
        assertEquals(0, compose.onAllNodesWithText("Server Notice").fetchSemanticsNodes().size)
    }
}
