/*
 * Exposes a Flow<String> of last-updated values; each collect call collects upstream through a new
 * adapter collector wrapping the caller's.
 */
package com.dalvalix.reporter

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class LastServerUpdatedFlow(
    private val upstream: Flow<Preferences>
) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(LastServerUpdatedCollector(collector))
    }
}
