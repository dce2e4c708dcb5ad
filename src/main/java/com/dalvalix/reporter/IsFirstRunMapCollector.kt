package com.dalvalix.reporter

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

class IsFirstRunMapCollector(private val collector: FlowCollector<Boolean>) : FlowCollector<Preferences> {
    /**
     * Forwards every snapshot downstream, so equal consecutive flags are not filtered out.
     */
    override suspend fun emit(value: Preferences) {
        // An unset flag counts as a first run.
        collector.emit(value[UserPreferences.FIRST_RUN_KEY] ?: true)
    }
}
