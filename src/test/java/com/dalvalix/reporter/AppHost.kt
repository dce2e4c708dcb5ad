/*
 * Gives the Robolectric tests one harness: TestServer, a single MockWebServer for the whole JVM,
 * and AppHost, the base class every app test extends. Before each test, resetHost readies
 * WorkManager, empties the preferences store, clears all routes so every path answers 404, and
 * reports the device online. A test then seeds preferences and SQLite files, chooses routes, and
 * launches MainActivity. It drives the app with waitUntil and click, which advance the Compose
 * clock and idle the main looper until the screen matches.
 */
package com.dalvalix.reporter

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performSemanticsAction
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.work.testing.WorkManagerTestInitHelper
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import okio.Buffer
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

/** The tests' own server: one for the JVM, the app pointed at it through reporter.server. */
object TestServer {
    /**
     * The dispatcher appends from the server's thread while tests read from their own, hence a
     * copy-on-write list. serve empties it, so each test sees only its own requests.
     */
    val requests = CopyOnWriteArrayList<RecordedRequest>()
    /**
     * Volatile because serve replaces it on the test thread while the server reads it on its own
     * thread.
     */
    @Volatile var answer: (RecordedRequest) -> MockResponse = { MockResponse().setResponseCode(404) }
    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            // A request is recorded only after answer returns, so a request whose route throws is
            // left out.
            override fun dispatch(request: RecordedRequest) = answer(request).also { requests += request }
        }
        start()
        // Set once, when TestServer is first touched, which resetHost does through serve before
        // any launch. The trailing slash is dropped so that an app path such as /db_status appends
        // cleanly to the base URL.
        System.setProperty("reporter.server", url("/").toString().trimEnd('/'))
    }

    /** Answers each path (without query) from [routes]; 404 for others. */
    fun serve(routes: Map<String, () -> MockResponse>) {
        requests.clear()
        // Only encodedPath is matched, so /db_status?unik_id=x hits the /db_status route. Each hit
        // calls the factory again for a fresh MockResponse.
        answer = { r -> routes[r.requestUrl!!.encodedPath]?.invoke() ?: MockResponse().setResponseCode(404) }
    }

    fun json(body: String) = MockResponse().setHeader("Content-Type", "application/json").setBody(body)
    fun paths() = requests.map { it.requestUrl!!.encodedPath }
}

/**
 * Robolectric as the app's host: WorkManager initialized as App Startup would, preferences cleared
 * (the DataStore instance outlives a test), and MainActivity launched as the system would.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppHost {
    /** Effects resume on the test's main thread, as on a device's main dispatcher. */
    @OptIn(ExperimentalTestApi::class)
    @get:Rule
    val compose = createEmptyComposeRule(StandardTestDispatcher())
    val context: Context get() = ApplicationProvider.getApplicationContext()

    @Before
    fun resetHost() {
        // Done before any launch so that the app finds WorkManager ready.
        WorkManagerTestInitHelper.initializeTestWorkManager(context)
        runBlocking { context.dataStore.edit { it.clear() } }
        TestServer.serve(emptyMap())
        online(true)
    }

    /** The device's network, with or without internet access. */
    fun online(internet: Boolean) {
        val cm = context.getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        // Without this capability, the active network still exists but reports no internet access.
        if (internet) shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    fun register(country: String = "Germany", unikId: String = "unik-1", hideHint: Boolean = true) = runBlocking {
        UserPreferences.saveUnikID(context, unikId)
        UserPreferences.setSelectedCountry(context, country)
        UserPreferences.setFirstRunDone(context)
        UserPreferences.saveHideGlobalHint(context, hideHint)
    }

    /** A local database as the server's download holds it: rows of number, call type, unik ID. */
    fun localDb(name: String, vararg rows: Triple<String, String, String>): File {
        // The databases folder is created first, because SQLite cannot create a file inside a
        // folder that does not exist.
        val file = context.getDatabasePath(name).apply { parentFile!!.mkdirs() }
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL("CREATE TABLE reported_numbers (reported_phone_number TEXT, call_type TEXT, note TEXT, timestamp TEXT, unik_id TEXT)")
            rows.forEachIndexed { i, (number, type, unik) ->
                db.execSQL("INSERT INTO reported_numbers VALUES (?, ?, ?, ?, ?)", arrayOf(number, type, "note $i", "2026-01-0${i + 1}", unik))
            }
        }
        return file
    }

    /** The server's database download: an SQLite file holding [rows]. */
    fun dbDownload(vararg rows: Triple<String, String, String>): () -> MockResponse {
        // A unique name keeps this file from overwriting a country or global database the test has
        // seeded. Only the bytes are kept, and the file is deleted.
        val file = localDb("served-${System.nanoTime()}.db", *rows)
        val bytes = file.readBytes().also { file.delete() }
        // Each call of the returned factory builds a new response over the same bytes, so a route
        // can answer more than once.
        return { MockResponse().setBody(Buffer().write(bytes)) }
    }

    /** A subscription the test's own server reports active, so the splash opens the main screen. */
    fun activeSubscription(vararg more: Pair<String, () -> MockResponse>) = TestServer.serve(
        mapOf("/subscription_status" to { TestServer.json("""{"subscription_active": true}""") }) + more
    )

    fun launch(): ActivityScenario<MainActivity> = ActivityScenario.launch(MainActivity::class.java)

    /** Runs the app's clock and main thread until [text] shows (the splash and network take time). */
    fun waitFor(text: String, timeoutMs: Long = 20_000) = waitUntil(timeoutMs, text) {
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    fun waitUntil(timeoutMs: Long = 20_000, what: String = "condition", condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out waiting for $what; the screen shows ${screenTexts()}" }
            // Each round moves the Compose clock 200 ms and runs the looper's queued work, so
            // delays pass far faster than in real time. The short sleep lets other threads, such
            // as the server's, catch up.
            compose.mainClock.advanceTimeBy(200)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** Lets the app run for a while (real and app time) when a test checks that nothing shows. */
    fun settle(ms: Long = 1_000) {
        val end = System.currentTimeMillis() + ms
        // The timeout gets five seconds of slack, so the real-time condition ends the wait rather
        // than the deadline check.
        waitUntil(ms + 5_000, "the app to settle") { System.currentTimeMillis() >= end }
    }

    fun screenTexts(): List<String> = compose.onAllNodes(isRoot()).fetchSemanticsNodes().flatMap { root ->
        fun texts(n: SemanticsNode): List<String> =
            n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + n.children.flatMap(::texts)
        texts(root)
    }

    val isDropdown = SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.DropdownList)

    /** Clicks the one node showing [text] (as accessibility does, so below the fold too), once a screen change has left just one. */
    fun click(text: String) {
        // The wait is for exactly one match, because onNodeWithText fails on zero or several.
        // Several can show while an old and a new screen briefly both display that text.
        waitUntil(what = "one \"$text\"") { compose.onAllNodesWithText(text).fetchSemanticsNodes().size == 1 }
        // The semantic click needs no on-screen position, unlike a touch-based performClick.
        compose.onNodeWithText(text).performSemanticsAction(SemanticsActions.OnClick)
    }
}
