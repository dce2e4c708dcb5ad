/*
 * Writes the message as is under UserPreferences.SERVICE_NOTICE_MESSAGE; an empty string is stored
 * like any other.
 */
package com.dalvalix.reporter

import androidx.datastore.preferences.core.MutablePreferences

internal class ServiceNoticeMessageEdit(private val msg: String) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(preferences: MutablePreferences) {
        preferences[UserPreferences.SERVICE_NOTICE_MESSAGE] = msg
    }
}
