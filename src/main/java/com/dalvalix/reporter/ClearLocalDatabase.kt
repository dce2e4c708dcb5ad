package com.dalvalix.reporter

import android.content.Context
import kotlinx.coroutines.flow.first

/**
 * Deletes the selected country's local database file, which the manual update then downloads
 * again. Nothing is deleted while no country is selected.
 */
suspend fun clearLocalDatabase(context: Context) {
    val country = UserPreferences.getSelectedCountry(context).first() ?: return
    context.getDatabasePath("$country.db").delete()
}
