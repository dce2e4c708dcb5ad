/*
 * Maps every preferences snapshot from upstream to the country stored under COUNTRY_KEY, emitting
 * null while no country has been saved.
 */
package com.dalvalix.reporter

class SelectedCountryValueFlow(
    private val upstream: kotlinx.coroutines.flow.Flow<androidx.datastore.preferences.core.Preferences>,
) : kotlinx.coroutines.flow.Flow<String?> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<String?>) {
        upstream.collect { prefs -> collector.emit(prefs[UserPreferences.COUNTRY_KEY]) }
    }
}
