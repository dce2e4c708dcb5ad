/*
 * Forwards the Long stored under UserPreferences.lastManualSyncTs from each Preferences snapshot
 * downstream, or 0 when that key is unset.
 */
package com.dalvalix.reporter

import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class LastManualSyncTimestampCollector(private val collector: FlowCollector<Long>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[UserPreferences.lastManualSyncTs] ?: 0L)
    }
}
