/*
 * Turns each preferences snapshot from upstream into the stored country value, emitting null when
 * unset; every collect starts a fresh upstream collection.
 */
package com.dalvalix.reporter

class SelectedCountryFlow(
    private val upstream: kotlinx.coroutines.flow.Flow<androidx.datastore.preferences.core.Preferences>,
) : kotlinx.coroutines.flow.Flow<String?> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<String?>) {
        upstream.collect { prefs -> collector.emit(prefs[UserPreferences.COUNTRY_KEY]) }
    }
}
