/*
 * Exposes the lock-screen flag as a Flow<Boolean>; collecting it collects upstream, converting
 * each snapshot through a new adapter collector.
 */
package com.dalvalix.reporter

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

class MiuiLockScreenEnabledFlow(
    private val upstream: Flow<Preferences>
) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        upstream.collect(MiuiLockScreenEnabledCollector(collector))
    }
}
