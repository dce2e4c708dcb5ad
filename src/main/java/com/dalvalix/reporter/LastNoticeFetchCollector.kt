/*
 * Forwards the Long stored under UserPreferences.LAST_NOTICE_FETCH from each Preferences snapshot
 * downstream, substituting 0 when the key is absent.
 */
package com.dalvalix.reporter

import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class LastNoticeFetchCollector(private val collector: FlowCollector<Long>) : FlowCollector<Preferences> {
    override suspend fun emit(value: Preferences) {
        collector.emit(value[UserPreferences.LAST_NOTICE_FETCH] ?: 0L)
    }
}
