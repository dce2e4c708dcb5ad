/*
 * Writes the sync frequency string into the edited preferences, replacing any earlier value.
 */
package com.dalvalix.reporter

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.saveSyncFrequency(frequency: String) { this[SYNC_FREQUENCY_KEY] = frequency }
