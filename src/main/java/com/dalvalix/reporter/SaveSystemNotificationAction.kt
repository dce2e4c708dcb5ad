/*
 * Saves the system notification on/off choice through UserPreferences as a suspend action; the
 * CoroutineScope receiver is unused.
 */
package com.dalvalix.reporter

import android.content.Context
import kotlinx.coroutines.CoroutineScope

internal class SaveSystemNotificationAction(private val context: Context, private val enabled: Boolean) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(receiver: CoroutineScope) {
        UserPreferences.saveSystemNotificationEnabled(context, enabled)
    }
}
