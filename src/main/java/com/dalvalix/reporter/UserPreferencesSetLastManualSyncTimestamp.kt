/*
 * Writes the last manual sync timestamp, a Long, under UserPreferences.lastManualSyncTs.
 */
package com.dalvalix.reporter

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setLastManualSyncTimestamp(value: Long) {
        set(UserPreferences.lastManualSyncTs, value)
    }
