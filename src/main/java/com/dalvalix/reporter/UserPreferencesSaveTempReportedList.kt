/*
 * Stores the temp reported list as one raw string, exactly as passed, replacing earlier contents.
 */
package com.dalvalix.reporter

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.saveTempReportedList(raw: String) { this[UserPreferences.TEMP_REPORTED_LIST_KEY] = raw }
