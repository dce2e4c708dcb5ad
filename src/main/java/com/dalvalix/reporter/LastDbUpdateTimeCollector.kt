/*
 * Forwards the last_db_update string from each Preferences snapshot downstream; a missing key
 * yields an empty string instead of null.
 */
package com.dalvalix.reporter

import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey

class LastDbUpdateTimeCollector(private val collector: FlowCollector<String>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[stringPreferencesKey("last_db_update")] ?: "")
    }
}
