/*
 * Maps each incoming Preferences snapshot to its stored record count and forwards it downstream.
 */
package com.dalvalix.reporter

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.intPreferencesKey
import kotlinx.coroutines.flow.FlowCollector

class LastServerRecordCountCollector(
    private val downstream: FlowCollector<Int>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing key emits 0, which looks the same as a stored zero.
        downstream.emit(value[intPreferencesKey("lastServerRecordCount")] ?: 0)
    }
}
