package com.dalvalix.reporter

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collecteur qui extrait la clé GLOBAL_DB_KEY de l'objet Preferences.
 * Il retourne faux si la valeur n'est pas définie.
 */
class GlobalDbEnabledFlowCollector<T>(private val downstream: FlowCollector<Boolean>) : FlowCollector<T> {
    // Récupère explicitement la valeur du Datastore, faux si la préférence n'existe pas.
    override suspend fun emit(value: T) {
        // Upstream must emit Preferences or the cast throws. A missing GLOBAL_DB_KEY entry emits
        // false.
        downstream.emit((value as Preferences)[UserPreferences.GLOBAL_DB_KEY] ?: false)
    }
}
