/*
 * Saves the unik ID string under UNIK_ID_KEY, replacing any existing value.
 */
package com.dalvalix.reporter

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.saveUnikID(unikId: String) { this[UNIK_ID_KEY] = unikId }
