/*
 * Forwards the Double stored under lastServerDbSize from each Preferences snapshot downstream,
 * emitting 0.0 when the key has never been written.
 */
package com.dalvalix.reporter

import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.doublePreferencesKey

class LastServerDbSizeCollector(private val collector: FlowCollector<Double>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[doublePreferencesKey("lastServerDbSize")] ?: 0.0)
    }
}
