package com.dalvalix.reporter

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collecteur qui extrait la clé "hide_global_hint" de l'objet Preferences.
 * Il retourne faux si la valeur n'est pas définie.
 */
class HideGlobalHintFlowCollector(private val downstream: FlowCollector<Boolean>) : FlowCollector<Preferences> {
    // Récupère explicitement la valeur du Datastore en lisant la clé spécifique du bloc préférence.
    override suspend fun emit(value: Preferences) {
        // A freshly built key matches the stored one by name, and a missing entry emits false.
        downstream.emit(value[booleanPreferencesKey("hide_global_hint")] ?: false)
    }
}
