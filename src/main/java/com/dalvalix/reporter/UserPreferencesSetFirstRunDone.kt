/*
 * Marks the first run as done by storing false, not true, under FIRST_RUN_KEY.
 */
package com.dalvalix.reporter

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setFirstRunDone() { this[UserPreferences.FIRST_RUN_KEY] = false }
