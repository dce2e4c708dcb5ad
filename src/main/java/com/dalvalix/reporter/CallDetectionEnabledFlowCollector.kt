package com.dalvalix.reporter

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collecteur final qui extrait et émet la valeur booléenne depuis l'objet Preferences.
 * Il retourne faux si la valeur n'existe pas.
 */
class CallDetectionEnabledFlowCollector(private val downstream: FlowCollector<Boolean>) : FlowCollector<Preferences> {
    // Extrait explicitement la clé CALL_DETECTION_KEY du Datastore et émet le résultat.
    override suspend fun emit(value: Preferences) {
        // A missing CALL_DETECTION_KEY entry emits false, never null.
        downstream.emit(value[UserPreferences.CALL_DETECTION_KEY] ?: false)
    }
}
