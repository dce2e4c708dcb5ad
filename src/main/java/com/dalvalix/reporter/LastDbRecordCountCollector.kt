/*
 * Forwards the last_db_record_count integer from each DataStore Preferences snapshot downstream,
 * emitting 0 when the key is absent.
 */
package com.dalvalix.reporter

import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.intPreferencesKey

class LastDbRecordCountCollector(private val collector: FlowCollector<Int>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[intPreferencesKey("last_db_record_count")] ?: 0)
    }
}
