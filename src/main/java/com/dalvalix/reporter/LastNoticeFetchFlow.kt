/*
 * Maps an upstream Preferences flow to a Long flow of the last notice fetch, wrapping each
 * collector in LastNoticeFetchCollector.
 */
package com.dalvalix.reporter

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class LastNoticeFetchFlow(private val upstream: Flow<Preferences>) : Flow<Long> {
    override suspend fun collect(collector: FlowCollector<Long>) {
        upstream.collect(LastNoticeFetchCollector(collector))
    }
}
