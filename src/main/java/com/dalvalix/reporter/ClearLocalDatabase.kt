/*
 * Builds the file name from the stored country name plus ".db" and deletes that file under the
 * context's database path.
 */
package com.dalvalix.reporter

import android.content.Context

/**
 * Deletes the selected country's local database file, which the manual update then downloads
 * again. Nothing is deleted while no country is selected.
 */
suspend fun clearLocalDatabase(context: Context) {
    val country = UserPreferences.getSelectedCountryValue(context) ?: return
    context.getDatabasePath("$country.db").delete()
}
