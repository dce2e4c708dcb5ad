/*
 * Writes the daily tips flag to the private SharedPreferences file, not DataStore; apply() queues
 * the disk write without waiting, and the scope argument goes unused.
 */
package com.dalvalix.reporter

import android.content.Context
import kotlinx.coroutines.CoroutineScope

internal class DailyTipsEnabledEdit(private val context: Context, private val enabled: Boolean) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        context.getSharedPreferences("DalvaLixReporter", Context.MODE_PRIVATE).edit().putBoolean("daily_tips_enabled", enabled).apply()
    }
}
