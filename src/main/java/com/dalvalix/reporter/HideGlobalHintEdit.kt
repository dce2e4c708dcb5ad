/*
 * Sets the hide_global_hint flag; the key is built inline, so any reader must use
 * booleanPreferencesKey with the same name.
 */
package com.dalvalix.reporter

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.booleanPreferencesKey

internal class HideGlobalHintEdit(private val hide: Boolean) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(it: MutablePreferences) {
        it[booleanPreferencesKey("hide_global_hint")] = hide
    }
}
