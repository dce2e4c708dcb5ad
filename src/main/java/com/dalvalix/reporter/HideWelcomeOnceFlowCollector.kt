package com.dalvalix.reporter

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collecteur final qui extrait et émet la valeur booléenne depuis l'objet Preferences.
 * Il retourne faux si la valeur n'existe pas.
 */
class HideWelcomeOnceFlowCollector(private val downstream: FlowCollector<Boolean>) : FlowCollector<Preferences> {
    // Extrait explicitement la clé KEY_HIDE_WELCOME_ONCE du Datastore et émet le résultat.
    override suspend fun emit(value: Preferences) {
        // A missing KEY_HIDE_WELCOME_ONCE entry emits false, never null.
        downstream.emit(value[UserPreferences.KEY_HIDE_WELCOME_ONCE] ?: false)
    }
}
