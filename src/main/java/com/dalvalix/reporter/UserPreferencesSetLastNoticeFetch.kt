/*
 * Records the time of the last notice fetch as a Long under LAST_NOTICE_FETCH.
 */
package com.dalvalix.reporter

import androidx.datastore.preferences.core.MutablePreferences

internal fun MutablePreferences.setLastNoticeFetch(time: Long) { this[UserPreferences.LAST_NOTICE_FETCH] = time }
