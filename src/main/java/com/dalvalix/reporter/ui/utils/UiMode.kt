/*
 * Three layout size modes, from COMPACT through MEDIUM to STANDARD.
 */
package com.dalvalix.reporter.ui.utils

enum class UiMode { COMPACT, MEDIUM, STANDARD }
