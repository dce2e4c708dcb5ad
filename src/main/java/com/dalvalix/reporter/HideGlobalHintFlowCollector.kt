package com.dalvalix.reporter

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collecteur qui extrait la clé "hide_global_hint" de l'objet Preferences.
 * Il retourne faux si la valeur n'est pas définie.
 */
class HideGlobalHintFlowCollector<T>(private val downstream: FlowCollector<Boolean>) : FlowCollector<T> {
    // Récupère explicitement la valeur du Datastore en lisant la clé spécifique du bloc préférence.
    override suspend fun emit(value: T) {
        // Upstream must emit Preferences or the cast throws. A freshly built key matches the
        // stored one by name, and a missing entry emits false.
        downstream.emit((value as Preferences)[booleanPreferencesKey("hide_global_hint")] ?: false)
    }
}
