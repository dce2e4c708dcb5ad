package com.dalvalix.reporter

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.PreferencesKeys

/**
 * Stored verbatim as text, with no date parsing or format check.
 */
internal fun MutablePreferences.setLastServerUpdated(value: String) {
        set(PreferencesKeys.stringKey("lastServerUpdated"), value)
    }
