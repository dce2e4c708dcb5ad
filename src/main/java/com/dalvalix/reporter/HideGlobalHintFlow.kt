package com.dalvalix.reporter

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Flux qui extrait le paramètre "hide_global_hint" depuis les préférences Datastore.
 * Cette classe transforme les préférences brutes en un booléen indiquant si l'indice global
 * doit être caché. Elle applique un mapping sur la source pour isoler la valeur.
 */
class HideGlobalHintFlow(private val upstream: Flow<Preferences>) : Flow<Boolean> {
    // Collecte les préférences, applique le collecteur intermédiaire et émet la valeur booléenne.
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        // Each Preferences snapshot from upstream yields exactly one Boolean, even when only other
        // keys changed, so equal values can repeat downstream.
        upstream.collect(HideGlobalHintFlowCollector(collector))
    }
}
