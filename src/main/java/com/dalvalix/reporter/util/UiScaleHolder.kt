/*
 * Holds two app-wide scale factors as Compose float state, so composables reading them recompose
 * when either changes; both start at 1.0.
 */
package com.dalvalix.reporter.util

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.mutableFloatStateOf

// Global composable-accessible scaling holders
object UiScaleHolder {
    var textScale: MutableFloatState = mutableFloatStateOf(1.0f)
    var spacingScale: MutableFloatState = mutableFloatStateOf(1.0f)
}
