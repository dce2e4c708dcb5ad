/*
 * Writes the country under UserPreferences.COUNTRY_KEY, replacing any earlier stored value.
 */
package com.dalvalix.reporter

import androidx.datastore.preferences.core.MutablePreferences

suspend fun MutablePreferences.setSelectedCountry(country: String) {
    this[UserPreferences.COUNTRY_KEY] = country
}
