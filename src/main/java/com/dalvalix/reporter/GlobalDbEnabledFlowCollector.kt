package com.dalvalix.reporter

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collecteur qui extrait la clé GLOBAL_DB_KEY de l'objet Preferences.
 * Il retourne faux si la valeur n'est pas définie.
 */
class GlobalDbEnabledFlowCollector(private val downstream: FlowCollector<Boolean>) : FlowCollector<Preferences> {
    // Récupère explicitement la valeur du Datastore, faux si la préférence n'existe pas.
    override suspend fun emit(value: Preferences) {
        // A missing GLOBAL_DB_KEY entry emits false.
        downstream.emit(value[UserPreferences.GLOBAL_DB_KEY] ?: false)
    }
}
