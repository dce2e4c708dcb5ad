/*
 * Copies the server's database status (record count, last update time and size) into user
 * preferences.
 */
package com.dalvalix.reporter

import android.content.Context

suspend fun saveDbStatus(context: Context, status: DbStatusResponse) {
    UserPreferences.setLastServerRecordCount(context, status.recordCount)
    UserPreferences.setLastServerUpdated(context, status.lastUpdated)
    UserPreferences.setLastServerDbSize(context, status.databaseSizeMb)
}
