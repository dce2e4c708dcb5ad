/*
 * Writes the auto-start flag to a key built inline by name, so readers must use
 * "auto_start_enabled" exactly.
 */
package com.dalvalix.reporter

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.booleanPreferencesKey

internal fun MutablePreferences.setAutoStartEnabled(value: Boolean) {
        set(booleanPreferencesKey("auto_start_enabled"), value)
    }
