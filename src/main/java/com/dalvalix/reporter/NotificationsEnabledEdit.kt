package com.dalvalix.reporter

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.booleanPreferencesKey

internal class NotificationsEnabledEdit(private val enabled: Boolean) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(it: MutablePreferences) {
        // The key is built inline, so any reader needs booleanPreferencesKey with the same name.
        it[booleanPreferencesKey("notifications_enabled")] = enabled
    }
}
