/*
 * Stores the hide value under UserPreferences.KEY_HIDE_WELCOME_ONCE in the preferences being
 * edited.
 */
package com.dalvalix.reporter

import androidx.datastore.preferences.core.MutablePreferences

internal class HideWelcomeOnceEdit(private val hide: Boolean) : suspend (MutablePreferences) -> Unit {
    override suspend fun invoke(it: MutablePreferences) {
        it[UserPreferences.KEY_HIDE_WELCOME_ONCE] = hide
    }
}
