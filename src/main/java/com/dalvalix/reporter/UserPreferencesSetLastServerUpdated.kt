/*
 * Saves the last server update value as a string under an inline key named "lastServerUpdated".
 */
package com.dalvalix.reporter

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.stringPreferencesKey

internal fun MutablePreferences.setLastServerUpdated(value: String) {
        set(stringPreferencesKey("lastServerUpdated"), value)
    }
