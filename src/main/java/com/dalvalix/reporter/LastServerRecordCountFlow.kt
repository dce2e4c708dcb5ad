package com.dalvalix.reporter

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import androidx.datastore.preferences.core.Preferences

// يحوّل التفضيلات إلى عدد سجلات الخادم الأخير، أو 0 إن لم يُحفظ
class LastServerRecordCountFlow(
    private val upstream: Flow<Preferences>
) : Flow<Int> {
    override suspend fun collect(collector: FlowCollector<Int>) {
        // Each upstream Preferences emission yields one count, so unrelated preference changes
        // re-emit the same value.
        upstream.collect(LastServerRecordCountCollector(collector))
    }
}
