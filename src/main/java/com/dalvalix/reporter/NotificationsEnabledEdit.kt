package com.dalvalix.reporter

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.PreferencesKeys

internal class NotificationsEnabledEdit(private val enabled: Boolean) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(it: MutablePreferences) {
        // The key is built inline, so any reader needs booleanKey with the same name.
        it[PreferencesKeys.booleanKey("notifications_enabled")] = enabled
    }
}
