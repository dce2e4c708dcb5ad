package com.dalvalix.reporter

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.PreferencesKeys

/**
 * The key is built from its name here, so readers must match it exactly.
 */
internal fun MutablePreferences.setAutoStartEnabled(value: Boolean) {
        set(PreferencesKeys.booleanKey("auto_start_enabled"), value)
    }
