/*
 * Maps each preferences snapshot to the first-run flag: collecting it collects the upstream flow
 * and passes each value through IsFirstRunMapCollector.
 */
package com.dalvalix.reporter

import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class IsFirstRunMapFlow(private val upstream: Flow<Preferences>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>): Unit =
        upstream.collect(IsFirstRunMapCollector(collector))
}
