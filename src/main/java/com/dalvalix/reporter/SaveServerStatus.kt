/*
 * Persists a server status response's record count, last-updated value and database size to user
 * preferences, one call after another.
 */
package com.dalvalix.reporter

import android.content.Context

suspend fun saveServerStatus(context: Context, status: DbStatusResponse) {
    UserPreferences.setLastServerRecordCount(context, status.recordCount)
    UserPreferences.setLastServerUpdated(context, status.lastUpdated)
    UserPreferences.setLastServerDbSize(context, status.databaseSizeMb)
}
