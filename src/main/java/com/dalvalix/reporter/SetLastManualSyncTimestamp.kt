/*
 * Records the current wall-clock time in epoch milliseconds as the last manual sync.
 */
package com.dalvalix.reporter

import android.content.Context

private suspend fun setLastManualSyncTimestamp(context: Context) {
    UserPreferences.setLastManualSyncTimestamp(context, System.currentTimeMillis())
}
