/*
 * Writes the last status check timestamp as a Long under an inline key named "lastStatusCheckTs".
 */
package com.dalvalix.reporter

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.longPreferencesKey

internal fun MutablePreferences.setLastStatusCheckTimestamp(ts: Long) {
        set(longPreferencesKey("lastStatusCheckTs"), ts)
    }
