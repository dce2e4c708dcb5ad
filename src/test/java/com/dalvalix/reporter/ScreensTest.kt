/*
 * Walks the settings menu and the side routes out of the splash screen. The first test opens each
 * settings item, checks a line only that screen shows, and returns with BACK. It then takes the
 * call-log permission through a denial, a second tap that opens the app details page, and a
 * contacts grant picked up after the activity resumes. The second test switches connectivity and
 * the subscription reply to reach the offline, error and locked screens; use closes each launch
 * before the next.
 */
package com.dalvalix.reporter

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import android.provider.Settings
import androidx.lifecycle.Lifecycle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ScreensTest : AppHost() {
    @Test
    fun settingsOpensEachScreenAndItsButtonsGoWhereTheCodeSays() {
        register()
        activeSubscription()
        val scenario = launch()
        click("SETTINGS")
        listOf(
            "Notifications" to "Live database status",
            "Database Tools" to "Live Global Database Status",
            "Display Settings" to "Small Screen Size",
            "Help and Support" to "Contact Us",
            "About" to "Version 0.8.1",
            "Change Log" to "Current version: 0.8.1",
            "Terms of Service" to "By using the App, you agree to these Terms."
        ).forEach { (item, shows) ->
            click(item)
            waitFor(shows)
            click("BACK")
            // Waiting for the menu item confirms BACK landed on the settings list before the next
            // item is clicked.
            waitFor("Advanced Settings")
        }

        click("Advanced Settings")
        waitFor("Call log access: Not granted")
        click("ALLOW CALL LOG")
        scenario.onActivity {
            val request = shadowOf(it).lastRequestedPermission
            assertTrue(Manifest.permission.READ_CALL_LOG in request.requestedPermissions)
            // The test delivers the denial itself by passing it to onRequestPermissionsResult with
            // the recorded request code.
            it.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
            // Clearing started activities leaves the check below seeing only what the second tap
            // starts.
            shadowOf(it).clearNextStartedActivities()
        }
        click("ALLOW CALL LOG") // denied for good: no rationale left, so the app's settings page opens
        scenario.onActivity { assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(it).nextStartedActivity?.action) }
        shadowOf(context as Application).grantPermissions(Manifest.permission.READ_CONTACTS)
        // Pausing and resuming the activity lets the screen re-read permissions and show the
        // contacts grant.
        scenario.moveToState(Lifecycle.State.STARTED).moveToState(Lifecycle.State.RESUMED)
        waitFor("Contacts access: Granted")
        click("MAIN MENU")
        waitFor("REPORT A NUMBER")
    }

    @Test
    fun offlineErrorAndLockedScreensOpenFromTheSplash() {
        register()
        online(false)
        // With the network off, the splash goes to the offline screen.
        launch().use { waitFor("NO CONNECTION") }

        online(true)
        // A JSON array instead of an object ends on the unexpected-error screen. From there,
        // continuing offline still reaches the main menu.
        TestServer.serve(mapOf("/subscription_status" to { TestServer.json("[]") }))
        launch().use {
            waitFor("Unexpected Error")
            click("CONTINUE OFFLINE")
            waitFor("REPORT A NUMBER")
        }

        TestServer.serve(mapOf("/subscription_status" to { TestServer.json("""{"subscription_active": false}""") }))
        launch().use {
            click("Renew Subscription")
            // The tap on Renew Subscription is given time to run. The lock screen is then expected
            // to still be showing.
            settle(300)
            waitFor("Subscription Inactive")
        }
    }
}
