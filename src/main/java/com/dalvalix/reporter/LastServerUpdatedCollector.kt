/*
 * Maps each Preferences snapshot to the stored last-updated string and forwards it downstream.
 */
package com.dalvalix.reporter

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.FlowCollector

class LastServerUpdatedCollector(
    private val downstream: FlowCollector<String>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // A missing key emits the placeholder "-" instead of null.
        downstream.emit(value[stringPreferencesKey("lastServerUpdated")] ?: "-")
    }
}
