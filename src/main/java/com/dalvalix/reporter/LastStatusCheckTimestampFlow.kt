/*
 * Turns Preferences into a Flow<Long> of status-check timestamps; every collect call collects
 * upstream through a new adapter collector.
 */
package com.dalvalix.reporter

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class LastStatusCheckTimestampFlow(
    private val upstream: Flow<Preferences>
) : Flow<Long> {
    override suspend fun collect(collector: FlowCollector<Long>) {
        upstream.collect(LastStatusCheckTimestampCollector(collector))
    }
}
