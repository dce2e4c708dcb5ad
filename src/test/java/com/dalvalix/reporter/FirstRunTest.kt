/*
 * Drives the first-run registration form against TestServer's scripted "/setup" route. It checks
 * the Next button's email gate, and what a successful or failed registration leaves in the
 * recorded requests and in UserPreferences. fillForm launches the app and fills every field, so
 * each test varies only the email or the server's reply. The second test changes the route's
 * answer between clicks by reassigning the `reply` variable that the registered lambda reads.
 */
package com.dalvalix.reporter

import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.SocketPolicy
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class FirstRunTest : AppHost() {
    /** Opens the first-run form and fills it: [email], Germany, the terms accepted. */
    private fun fillForm(email: String) {
        launch()
        // Waiting for the prompt makes sure the form is composed before text nodes are indexed
        // below.
        waitFor("Provide your email to initiate secure access")
        // Index 0 assumes the email field is the first node on the form that accepts text.
        compose.onAllNodes(hasSetTextAction())[0].performTextInput(email)
        // The dropdown has to be opened, and its options shown, before "Germany" can be picked.
        compose.onNode(isDropdown).performClick()
        waitFor("Germany")
        compose.onNodeWithText("Germany").performSemanticsAction(SemanticsActions.OnClick)
        // onNode fails when more than one node matches, so the form must hold exactly one
        // toggleable node, the terms checkbox.
        compose.onNode(isToggleable()).performSemanticsAction(SemanticsActions.OnClick)
    }

    @Test
    fun registrationSavesTheServersUnikIdAndShowsIt() {
        // The route always answers with a 36-character id, and the test later expects that exact
        // id to be stored.
        TestServer.serve(mapOf("/setup" to { TestServer.json("""{"status": "ok", "unik_id": "0123456789abcdefghijKLMNOPQRSTUVWXYZ"}""") }))
        // Country and terms are already set, so the invalid email is the only thing that can keep
        // Next disabled.
        fillForm("not-an-email")
        compose.onNodeWithText("Next").assertIsNotEnabled()

        // performTextReplacement overwrites the invalid text, where performTextInput would append
        // to it.
        compose.onAllNodes(hasSetTextAction())[0].performTextReplacement("ana@example.org")
        compose.onNodeWithText("Next").assertIsEnabled().performSemanticsAction(SemanticsActions.OnClick)
        waitFor("Your unique ID:")
        // Only the last 20 characters are awaited, so this passes whether the screen shows the
        // whole id or just its tail.
        waitFor("ghijKLMNOPQRSTUVWXYZ")

        // single fails unless the form posted exactly one "/setup" request.
        val setup = JSONObject(TestServer.requests.single { it.requestUrl!!.encodedPath == "/setup" }.body.readUtf8())
        assertEquals("ana@example.org", setup.getString("email"))
        assertEquals("Germany", setup.getString("country"))
        assertEquals(true, setup.getBoolean("is_new_user"))
        runBlocking {
            assertEquals("0123456789abcdefghijKLMNOPQRSTUVWXYZ", UserPreferences.getUnikID(context))
            assertEquals("Germany", UserPreferences.getSelectedCountry(context).first())
            // The first-run flag turns false only after an accepted reply; the failure test
            // expects it to stay true.
            assertFalse(UserPreferences.isFirstRun(context).first())
        }
    }

    @Test
    fun aRefusedOrDroppedRegistrationStopsTheSpinnerOnTheForm() {
        // The route lambda reads this var on each request, so reassigning it changes later answers
        // without serving the routes again.
        var reply = { TestServer.json("""{"status": "error"}""") }
        TestServer.serve(mapOf("/setup" to { reply() }))
        fillForm("ana@example.org")
        // The first pass answers with the same error reply. The second reads the request and then
        // drops the connection with no response.
        listOf(reply, { MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST) }).forEach { answer ->
            reply = answer
            // Clearing the recorded requests makes the wait below see only this click's request,
            // not the previous pass's.
            TestServer.requests.clear()
            compose.onNodeWithText("Next").performSemanticsAction(SemanticsActions.OnClick)
            waitUntil(what = "the setup request") { "/setup" in TestServer.paths() }
            // Seeing the request does not mean its failure has reached the screen yet, so the UI
            // settles before Next is checked.
            settle()
            // Next being enabled again shows the form left its busy state after both the refusal
            // and the dropped connection.
            compose.onNodeWithText("Next").assertIsEnabled()
        }
        runBlocking { assertTrue(UserPreferences.isFirstRun(context).first()) }
    }
}
