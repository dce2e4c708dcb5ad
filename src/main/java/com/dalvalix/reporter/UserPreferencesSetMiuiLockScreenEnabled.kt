/*
 * Stores the flag under the boolean preference key "miui_lock_screen_enabled", overwriting any
 * earlier value.
 */
package com.dalvalix.reporter

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.booleanPreferencesKey

suspend fun MutablePreferences.setMiuiLockScreenEnabled(value: Boolean) {
    val key = booleanPreferencesKey("miui_lock_screen_enabled")
    this[key] = value
}
