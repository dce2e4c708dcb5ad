/*
 * Records the count under last_db_record_count; the key is built inline, so readers need
 * intPreferencesKey with that exact name.
 */
package com.dalvalix.reporter

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.intPreferencesKey

internal class LastDbRecordCountEdit(private val count: Int) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[intPreferencesKey("last_db_record_count")] = count
    }
}
