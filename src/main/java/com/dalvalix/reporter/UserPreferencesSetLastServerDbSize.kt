/*
 * Stores the last server database size as a Double under a key created inline from
 * "lastServerDbSize".
 */
package com.dalvalix.reporter

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.doublePreferencesKey

internal fun MutablePreferences.setLastServerDbSize(value: Double) {
        set(doublePreferencesKey("lastServerDbSize"), value)
    }
