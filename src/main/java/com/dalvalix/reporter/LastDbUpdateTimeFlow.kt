/*
 * Maps an upstream Preferences flow to a String flow of the last update time, wrapping each
 * collector in LastDbUpdateTimeCollector.
 */
package com.dalvalix.reporter

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class LastDbUpdateTimeFlow(private val upstream: Flow<Preferences>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect(LastDbUpdateTimeCollector(collector))
    }
}
