/*
 * Maps each Preferences snapshot to the "notifications_enabled" flag and forwards it downstream.
 */
package com.dalvalix.reporter

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import kotlinx.coroutines.flow.FlowCollector

class NotificationsEnabledCollector(
    private val downstream: FlowCollector<Boolean>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An unset key counts as disabled: downstream receives false until true is stored.
        downstream.emit(value[booleanPreferencesKey("notifications_enabled")] ?: false)
    }
}
