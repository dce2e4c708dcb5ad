package com.dalvalix.reporter

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

/**
 * Utility for showing local notifications.
 * Uses Android's standard notification system via NotificationCompat.
 */
object NotificationHelper {
    private const val CHANNEL_ID    = "sync_channel"
    private const val CHANNEL_NAME  = "Database Sync Notifications"
    /**
     * A fixed id means each new notification replaces the previous one instead of stacking.
     */
    private const val NOTIFICATION_ID = 1

    /**
     * Shows a basic text notification.
     @param context Used to access system services
     @param title Notification headline
     @param message Notification body text
     */
    fun showNotification(context: Context, title: String, message: String) {
        // Make sure the channel is registered
        val ch = NotificationChannel(
            CHANNEL_ID,
            CHANNEL_NAME,
            NotificationManager.IMPORTANCE_DEFAULT
        ).apply {
            description = "Shows notifications when database updates."
        }
        val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Re-registering an existing channel only updates its name and description, so calling
        // this on every notification is fine.
        nm.createNotificationChannel(ch)

        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_dialog_info) // replace with app icon if desired
            .setContentTitle(title)
            .setContentText(message)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)

        with(NotificationManagerCompat.from(context)) {
            // On Android 13 and later, nothing is shown unless POST_NOTIFICATIONS has been
            // granted.
            notify(NOTIFICATION_ID, builder.build())
        }
    }
}
