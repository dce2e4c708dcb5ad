/*
 * Maps an upstream Preferences flow to a Long flow of the last manual sync timestamp, wrapping
 * each collector in LastManualSyncTimestampCollector.
 */
package com.dalvalix.reporter

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class LastManualSyncTimestampFlow(private val upstream: Flow<Preferences>) : Flow<Long> {
    override suspend fun collect(collector: FlowCollector<Long>) {
        upstream.collect(LastManualSyncTimestampCollector(collector))
    }
}
