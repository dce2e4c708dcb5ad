/*
 * Emits the stored service notice text for each preferences snapshot, substituting an empty string
 * when the key is absent, so collectors never see null.
 */
package com.dalvalix.reporter

class ServiceNoticeMessageFlow(
    private val upstream: kotlinx.coroutines.flow.Flow<androidx.datastore.preferences.core.Preferences>,
) : kotlinx.coroutines.flow.Flow<String> {
    override suspend fun collect(collector: kotlinx.coroutines.flow.FlowCollector<String>) {
        upstream.collect { prefs ->
            collector.emit(prefs[UserPreferences.SERVICE_NOTICE_MESSAGE] ?: "")
        }
    }
}
