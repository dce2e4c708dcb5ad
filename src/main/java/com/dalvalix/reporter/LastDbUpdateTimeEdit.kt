/*
 * Stores the time text as given under the last_db_update string key; no parsing or format check
 * happens here.
 */
package com.dalvalix.reporter

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.stringPreferencesKey

internal class LastDbUpdateTimeEdit(private val time: String) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[stringPreferencesKey("last_db_update")] = time
    }
}
