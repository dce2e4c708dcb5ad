/*
 * Maps each Preferences snapshot to the stored Long status-check timestamp and forwards it
 * downstream.
 */
package com.dalvalix.reporter

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.longPreferencesKey
import kotlinx.coroutines.flow.FlowCollector

class LastStatusCheckTimestampCollector(
    private val downstream: FlowCollector<Long>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing key emits 0L, never null.
        downstream.emit(value[longPreferencesKey("lastStatusCheckTs")] ?: 0L)
    }
}
