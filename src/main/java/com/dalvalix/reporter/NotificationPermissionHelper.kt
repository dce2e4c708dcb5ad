/*
 * Checks and requests POST_NOTIFICATIONS through a caller-supplied ActivityResultLauncher.
 */
package com.dalvalix.reporter

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.result.ActivityResultLauncher
import androidx.core.content.ContextCompat

/**
 * Helper object for handling the notification permission.
 */
object NotificationPermissionHelper {

    fun hasNotificationPermission(context: Context): Boolean {
        return ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.POST_NOTIFICATIONS
        ) == PackageManager.PERMISSION_GRANTED
    }

    fun requestNotificationPermission(context: Context, launcher: ActivityResultLauncher<String>) {
        // A non-Activity context or an existing grant means nothing is launched. The user's answer
        // arrives only in the launcher's own callback.
        if (context is Activity && !hasNotificationPermission(context)) {
            launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
        }
    }
}
