/*
 * Stores the enabled value under UserPreferences.GLOBAL_DB_KEY when run on the mutable preferences
 * of an edit.
 */
package com.dalvalix.reporter

import androidx.datastore.preferences.core.MutablePreferences

internal class GlobalDbEnabledEdit(private val enabled: Boolean) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[UserPreferences.GLOBAL_DB_KEY] = enabled
    }
}
