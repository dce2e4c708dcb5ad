/*
 * Drives the report flow through the UI for the new, edit and remove actions, and reads back the
 * JSON bodies posted to "/upload". report opens the chosen action, types the number and, when a
 * type is given, picks it and types a note. Remove passes no type, so it skips both. The second
 * test checks that a repeat report of the same number is refused before anything is sent.
 */
package com.dalvalix.reporter

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import okhttp3.mockwebserver.MockResponse
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowToast

class ReportTest : AppHost() {
    private fun report(action: String, number: String, type: String? = null, note: String = "") {
        click("REPORT A NUMBER")
        click(action.uppercase())
        // The number is always the first text field on the form.
        compose.onAllNodes(hasSetTextAction())[0].performTextInput(number)
        if (type != null) {
            click(type)
            // The note is typed into the second text field, reached only when a type is chosen.
            compose.onAllNodes(hasSetTextAction())[1].performTextInput(note)
        }
        click("SUBMIT")
    }

    /**
     * readUtf8 drains each recorded body's buffer, so this is meant to run once per test, after
     * all uploads.
     */
    private fun uploads() = TestServer.requests.filter { it.requestUrl!!.encodedPath == "/upload" }.map { JSONObject(it.body.readUtf8()) }

    @Test
    fun newEditAndRemoveReachTheServerAndOpenTheConfirmation() {
        register()
        // The edit and remove reports target this stored number, whose row holds SCAM.
        localDb("Germany.db", Triple("+49 30 111", "SPAM", "unik-1"))
        activeSubscription("/upload" to { MockResponse().setResponseCode(200) })
        launch()

        report("new", "+49 30 222", "SCAM", "fake bank")
        waitFor("The phone number has been reported as SCAM.")
        click("OK")
        report("edit", "+49 30 111", "COMMERCIAL", "a shop")
        waitFor("The phone number has been updated.")
        click("OK")
        report("remove", "+49 30 111")
        waitFor("The phone number has been removed.")

        val sent = uploads()
        assertEquals(listOf("new", "edit", "remove"), sent.map { it.getString("action") })
        assertEquals(listOf("+49 30 222", "+49 30 111", "+49 30 111"), sent.map { it.getString("phone_number") })
        // Remove sends SCAM, the type in the local row, even after the edit to COMMERCIAL.
        assertEquals(listOf("SCAM", "COMMERCIAL", "SCAM"), sent.map { it.getString("call_type") })
        // Remove sends the fixed note "remove" in place of user text.
        assertEquals(listOf("fake bank", "a shop", "remove"), sent.map { it.getString("note") })
        sent.forEach { assertEquals("unik-1", it.getString("unik_id")); assertEquals("Germany", it.getString("country")) }
    }

    @Test
    fun aNumberReportedRecentlyIsRefusedBeforeSending() {
        register()
        activeSubscription("/upload" to { MockResponse().setResponseCode(200) })
        launch()
        // The note defaults to "", so this report sends an empty note.
        report("new", "555 0100", "SPAM")
        waitFor("The phone number has been reported as SPAM.")
        click("OK")
        report("new", "555 0100", "SPAM")
        // The refusal shows up only as a toast, which is polled because it appears after the tap.
        waitUntil(what = "the refusal") { ShadowToast.getTextOfLatestToast() == "Already reported recently" }
        // The form stays open, and the upload count stays at 1, because the repeat never reached
        // the server.
        compose.onNodeWithText("SUBMIT").assertExists()
        assertEquals(1, uploads().size)
    }
}
