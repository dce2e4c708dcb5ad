/*
 * The frequency is saved first so that rescheduling reads the new value from preferences.
 */
package com.dalvalix.reporter

import android.content.Context

suspend fun saveSyncFrequencyAndApply(context: Context, option: String) {
    UserPreferences.saveSyncFrequency(context, option)
    applyScheduledSyncFromPreferences(context)
}
