package com.dalvalix.reporter

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flux qui extrait la clé UserPreferences.GLOBAL_DB_KEY depuis les préférences Datastore.
 * Cette classe transforme les préférences brutes en un booléen indiquant si la base de données
 * globale est activée. Elle applique un mapping sur la source pour isoler la valeur.
 */
class GlobalDbEnabledFlow(private val upstream: Flow<Preferences>) : Flow<Boolean> {
    // Collecte les préférences, applique le collecteur intermédiaire et émet la valeur booléenne.
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Each Preferences snapshot from upstream yields exactly one Boolean, even when only other
        // keys changed, so equal values can repeat downstream.
        upstream.collect(GlobalDbEnabledFlowCollector(collector))
    }
}
