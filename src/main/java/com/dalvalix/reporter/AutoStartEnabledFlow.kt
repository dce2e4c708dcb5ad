package com.dalvalix.reporter

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flux qui extrait le paramètre "auto_start_enabled" depuis les préférences Datastore.
 * Cette classe transforme les préférences brutes en un booléen indiquant si le démarrage
 * automatique est activé. Elle applique un mapping sur la source pour isoler la valeur.
 */
class AutoStartEnabledFlow(private val upstream: Flow<Preferences>) : Flow<Boolean> {
    // Collecte les préférences, applique le collecteur intermédiaire et émet la valeur booléenne.
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Each Preferences snapshot from upstream yields exactly one Boolean, even when only other
        // keys changed, so equal values can repeat downstream.
        upstream.collect(AutoStartEnabledFlowCollector(collector))
    }
}
