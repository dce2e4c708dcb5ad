/*
 * Records whether system notifications are enabled, overwriting the flag stored under
 * SYSTEM_NOTIFICATION_KEY.
 */
package com.dalvalix.reporter

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.saveSystemNotificationEnabled(enabled: Boolean) { this[UserPreferences.SYSTEM_NOTIFICATION_KEY] = enabled }
