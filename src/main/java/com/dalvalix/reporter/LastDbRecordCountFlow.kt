/*
 * Maps an upstream Preferences flow to an Int flow of the last record count, wrapping each
 * collector in LastDbRecordCountCollector.
 */
package com.dalvalix.reporter

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class LastDbRecordCountFlow(private val upstream: Flow<Preferences>) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        upstream.collect(LastDbRecordCountCollector(collector))
    }
}
