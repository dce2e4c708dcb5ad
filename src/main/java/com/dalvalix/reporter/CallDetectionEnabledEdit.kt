/*
 * Sets the call detection flag in the preferences being edited; its shape matches the transform
 * that DataStore edit takes.
 */
package com.dalvalix.reporter

import androidx.datastore.preferences.core.MutablePreferences

internal class CallDetectionEnabledEdit(private val enabled: Boolean) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[UserPreferences.CALL_DETECTION_KEY] = enabled
    }
}
