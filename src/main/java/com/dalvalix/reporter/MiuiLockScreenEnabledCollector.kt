/*
 * Maps each Preferences snapshot to the "miui_lock_screen_enabled" flag and forwards it
 * downstream.
 */
package com.dalvalix.reporter

import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import kotlinx.coroutines.flow.FlowCollector

class MiuiLockScreenEnabledCollector(
    private val downstream: FlowCollector<Boolean>
) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        // An unset key counts as disabled, so downstream sees false until true is stored.
        downstream.emit(value[booleanPreferencesKey("miui_lock_screen_enabled")] ?: false)
    }
}
