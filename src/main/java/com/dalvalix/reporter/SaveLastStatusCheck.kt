/*
 * Persists the given timestamp as the last status-check time.
 */
package com.dalvalix.reporter

import android.content.Context

suspend fun saveLastStatusCheck(context: Context, now: Long) {
    UserPreferences.setLastStatusCheckTimestamp(context, now)
}
