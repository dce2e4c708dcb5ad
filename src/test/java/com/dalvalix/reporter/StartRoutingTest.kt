/*
 * Checks where the splash screen sends the user. An unregistered install goes to the first-run
 * form with no server call except "/health". A refused subscription goes to the lock screen, with
 * the registration sent as query parameters. An HTTP 403 goes to the banned screen, which shows
 * the stored id.
 */
package com.dalvalix.reporter

import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Test

class StartRoutingTest : AppHost() {
    @Test
    fun splashRoutesByRegistrationAndServerAnswer() {
        // No country, first run: the first-run screen, and the server is not asked.
        launch().use { waitFor("Provide your email to initiate secure access") }
        // "/health" is filtered out because it may be requested even before registration. No other
        // path may appear.
        assertEquals(emptyList<String>(), TestServer.paths().filter { it != "/health" })

        // Registered, the server refusing the subscription: the lock screen.
        register()
        TestServer.serve(mapOf("/subscription_status" to { TestServer.json("""{"subscription_active": false}""") }))
        launch().use { waitFor("Subscription Inactive") }
        // single asserts the splash checked the subscription exactly once.
        val check = TestServer.requests.single { it.requestUrl!!.encodedPath == "/subscription_status" }
        assertEquals("unik-1", check.requestUrl!!.queryParameter("unik_id"))
        assertEquals("Germany", check.requestUrl!!.queryParameter("country"))

        // HTTP 403: the banned screen, with the registration it holds.
        TestServer.serve(mapOf("/subscription_status" to { MockResponse().setResponseCode(403) }))
        launch().use {
            waitFor("ACCESS DENIED")
            waitFor("Unique ID: unik-1")
        }
    }
}
