package com.dalvalix.reporter

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.PreferencesKeys

/**
 * The key name here must match the long key the reader uses.
 */
internal fun MutablePreferences.setLastStatusCheckTimestamp(ts: Long) {
        set(PreferencesKeys.longKey("lastStatusCheckTs"), ts)
    }
