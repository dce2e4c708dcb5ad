/*
 * Persists the hide-global-hint preference as true through UserPreferences, so the hint stays
 * hidden.
 */
package com.dalvalix.reporter

import android.content.Context

suspend fun hideGlobalHint(context: Context) {
    UserPreferences.saveHideGlobalHint(context, true)
}
