/*
 * Reports whether system notifications are enabled for each preferences snapshot. A missing
 * SYSTEM_NOTIFICATION_KEY is treated as false, so the flow never emits null.
 */
package com.dalvalix.reporter

class SystemNotificationEnabledFlow(
    private val upstream: kotlinx.coroutines.flow.Flow<androidx.datastore.preferences.core.Preferences>,
) : kotlinx.coroutines.flow.Flow<Boolean> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<Boolean>) {
        upstream.collect { prefs ->
            collector.emit(prefs[UserPreferences.SYSTEM_NOTIFICATION_KEY] ?: false)
        }
    }
}
