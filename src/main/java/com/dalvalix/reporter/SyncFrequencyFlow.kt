/*
 * Re-emits each upstream preferences snapshot as the stored sync frequency string. When
 * SYNC_FREQUENCY_KEY is missing, it falls back to "4 Hours" so collectors never see null.
 */
package com.dalvalix.reporter

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class SyncFrequencyFlow(private val upstream: Flow<Preferences>) : Flow<String> {
    override suspend fun collect(collector: FlowCollector<String>) {
        upstream.collect { prefs ->
            collector.emit(prefs[SYNC_FREQUENCY_KEY] ?: "4 Hours")
        }
    }
}
