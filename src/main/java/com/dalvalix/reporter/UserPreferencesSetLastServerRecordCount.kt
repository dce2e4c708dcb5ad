/*
 * Saves the last server record count as an Int under an inline key named "lastServerRecordCount".
 */
package com.dalvalix.reporter

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.intPreferencesKey

internal fun MutablePreferences.setLastServerRecordCount(value: Int) {
        set(intPreferencesKey("lastServerRecordCount"), value)
    }
