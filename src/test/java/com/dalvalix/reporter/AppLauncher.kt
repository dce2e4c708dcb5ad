/*
 * Runs the app end to end under Robolectric for a person to read the result. The rule chain
 * initialises WorkManager outside the compose rule, so it is ready before the compose rule
 * launches MainActivity. start then advances the clock until no splash status line remains and
 * prints every text on the final screen.
 */
package com.dalvalix.reporter

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ApplicationProvider
import androidx.work.testing.WorkManagerTestInitHelper
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TestRule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Starts the app as a phone would, with Robolectric as the host: WorkManager is initialized (App
 * Startup's part on a device), MainActivity is launched, the splash runs its course against the
 * server that -Dreporter.server names, and the texts of the screen it lands on are printed.
 * Not a test: the README's start command selects it by name.
 */
@RunWith(RobolectricTestRunner::class)
class AppLauncher {
    // Effects resume on the main thread, as on a device's main dispatcher.
    @OptIn(ExperimentalTestApi::class)
    private val compose = createAndroidComposeRule<MainActivity>(StandardTestDispatcher())

    /**
     * The outer rule does its initialisation while the chain is applied and returns base
     * unchanged, so its only effect is to run before the compose rule's statement.
     */
    @get:Rule
    val rules: TestRule = RuleChain.outerRule { base, _ ->
        WorkManagerTestInitHelper.initializeTestWorkManager(ApplicationProvider.getApplicationContext())
        base
    }.around(compose)

    @Test
    fun start() {
        // The splash shows one status line at a time until it navigates away.
        val splashStatus = Regex("…$|^Access denied by server\\.$|^Unexpected error\\.$")
        // The loop stops once no text matches the pattern, or after 60 seconds of real time. Being
        // a do-while, it always runs at least once, so a screen already past the splash still gets
        // 500 ms of app time.
        val deadline = System.currentTimeMillis() + 60_000
        do {
            compose.mainClock.advanceTimeBy(500)
            Thread.sleep(50)
        } while (texts().any { splashStatus.containsMatchIn(it) } && System.currentTimeMillis() < deadline)
        // Two more seconds of app time let the navigation and the new screen's first content
        // settle before anything is printed.
        compose.mainClock.advanceTimeBy(2_000)
        println("=== The app shows:")
        texts().forEach { println("  $it") }
    }

    private fun texts(): List<String> =
        compose.onRoot(useUnmergedTree = true).fetchSemanticsNode().let { root ->
            val out = mutableListOf<String>()
            fun walk(n: androidx.compose.ui.semantics.SemanticsNode) {
                n.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }
                n.children.forEach(::walk)
            }
            walk(root); out
        }
}
