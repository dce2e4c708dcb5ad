/*
 * Posts fake dialer notifications to CallNotificationListener and checks how it starts and stops
 * FallbackOverlayService for a caller found in the local country database. dialer builds a
 * StatusBarNotification from the dialer package, with only the title and text varying. The
 * listener's reactions are read from the shadow Application's queues of started and stopped
 * services. The overlay's views are read from the shadow WindowManager. The global database is
 * switched off in both tests so the lookup reads Germany.db.
 */
package com.dalvalix.reporter

import android.app.Application
import android.app.Notification
import android.content.Intent
import android.os.Process
import android.service.notification.StatusBarNotification
import android.view.WindowManager
import android.widget.TextView
import androidx.core.app.NotificationCompat
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWindowManagerImpl

class IncomingCallTest : AppHost() {
    private fun dialer(text: String, title: String = "Incoming call"): StatusBarNotification {
        // Every notification uses the same package, id 1 and post time 0, so only the title and
        // text tell the listener what happened.
        val n: Notification = NotificationCompat.Builder(context, "calls").setContentTitle(title).setContentText(text).build()
        return StatusBarNotification("com.android.dialer", "com.android.dialer", 1, null, 0, 0, n, Process.myUserHandle(), null, 0L)
    }

    @Test
    fun aReportedCallerGetsTheOverlayAndCallEndedClosesIt() {
        register()
        // With the global flag off, the lookup reads the country database Germany.db instead of
        // Global.db, as RulesTest shows.
        runBlocking { UserPreferences.saveGlobalDbEnabled(context, false) }
        // Both rows reduce to the digits 49170555. The expected count is therefore 2, the number
        // extra is digits only, and the type is SPAM, from the first row.
        localDb("Germany.db", Triple("+49 170 555", "SPAM", "a"), Triple("49170555", "SCAM", "b"))
        val app = shadowOf(context as Application)
        val listener = Robolectric.buildService(CallNotificationListener::class.java).create().get()

        listener.onNotificationPosted(dialer("+49 170 555"))
        var started: Intent? = null
        // nextStartedService removes the intent from the queue it reads, so `also` keeps it: a
        // second call would return the next one or null.
        waitUntil(what = "the overlay service start") { app.nextStartedService?.also { started = it } != null }
        val intent = started!!
        assertEquals(FallbackOverlayService::class.java.name, intent.component!!.className)
        assertEquals("49170555", intent.getStringExtra("number"))
        assertEquals("SPAM", intent.getStringExtra("type"))
        assertEquals(2, intent.getIntExtra("count", 0))

        // startCommand(0, 1) hands the captured intent to the service the way the system would,
        // with flags 0 and start id 1.
        Robolectric.buildService(FallbackOverlayService::class.java, intent).create().startCommand(0, 1)
        // single asserts the service added exactly one view to the window manager.
        val overlay = Shadow.extract<ShadowWindowManagerImpl>(context.getSystemService(WindowManager::class.java)).views.single()
        fun text(id: Int) = overlay.findViewById<TextView>(id).text.toString()
        assertEquals("INCOMING SPAM CALL", text(R.id.scamType))
        assertEquals("Reported 2 times", text(R.id.reportedCount))
        assertEquals("49170555", text(R.id.scamNumber))

        // Text that starts with "Call ended" stops the overlay, even though it still contains the
        // reported number.
        listener.onNotificationPosted(dialer("Call ended +49 170 555"))
        assertEquals(FallbackOverlayService::class.java.name, app.nextStoppedService.component!!.className)
        // A "Missed call" title also stops the overlay, even with the plain number as its text.
        listener.onNotificationPosted(dialer("+49 170 555", title = "Missed call"))
        assertEquals(FallbackOverlayService::class.java.name, app.nextStoppedService.component!!.className)
        settle(500)
        // After settling, nothing is queued to start, so neither end notification was taken for a
        // new incoming call.
        assertTrue(app.nextStartedService == null)
    }

    @Test
    fun anUnreportedCallerGetsNoOverlay() {
        register()
        runBlocking { UserPreferences.saveGlobalDbEnabled(context, false) }
        localDb("Germany.db", Triple("+49 170 555", "SPAM", "a"))
        val listener = Robolectric.buildService(CallNotificationListener::class.java).create().get()
        // The digits 49170999 differ from the stored 49170555, so the lookup finds nothing and no
        // service start is queued.
        listener.onNotificationPosted(dialer("+49 170 999"))
        settle(500)
        assertTrue(shadowOf(context as Application).nextStartedService == null)
    }
}
