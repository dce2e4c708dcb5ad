/*
 * A composition local carrying a UI scale factor, which defaults to 1 when nothing provides it.
 */
package com.dalvalix.reporter.ui.utils

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.staticCompositionLocalOf

val LocalUiScale: ProvidableCompositionLocal<Float> = staticCompositionLocalOf { 1f }
