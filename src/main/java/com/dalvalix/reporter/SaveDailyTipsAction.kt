/*
 * Saves the daily tips on/off choice through UserPreferences as a suspend action; the
 * CoroutineScope receiver is unused.
 */
package com.dalvalix.reporter

import android.content.Context
import kotlinx.coroutines.CoroutineScope

internal class SaveDailyTipsAction(private val context: Context, private val enabled: Boolean) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(receiver: CoroutineScope) {
        UserPreferences.saveDailyTipsEnabled(context, enabled)
    }
}
