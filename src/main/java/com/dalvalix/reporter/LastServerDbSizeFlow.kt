/*
 * Maps an upstream Preferences flow to a Double flow of the last server database size, wrapping
 * each collector in LastServerDbSizeCollector.
 */
package com.dalvalix.reporter

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class LastServerDbSizeFlow(private val upstream: Flow<Preferences>) : Flow<Double> {
    override suspend fun collect(collector: FlowCollector<Double>) {
        upstream.collect(LastServerDbSizeCollector(collector))
    }
}
