/*
 * An immutable value pairing a country's name, formatted text and code.
 */
package com.dalvalix.reporter.util

data class CountryEntry(
    val name: String,
    val formatted: String,
    val code: String
)
