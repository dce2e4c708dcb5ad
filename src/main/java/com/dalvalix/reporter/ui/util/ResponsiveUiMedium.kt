/*
 * Scales Compose density for its content by comparing the screen width with a baseline width, then
 * provides the adjusted Density and the clamped factor as composition locals.
 */
package com.dalvalix.reporter.ui.util

import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import com.dalvalix.reporter.ui.utils.LocalUiScale
import com.dalvalix.reporter.util.UiScaleHolder
import kotlin.ranges.coerceIn

@Composable
fun ResponsiveUiMedium(
    baselineWidthDp: Int = 450,
    min: Float = 0.80f,
    max: Float = 1.00f,
    scaleDp: Boolean = true,
    scaleSp: Boolean = true,
    content: @Composable () -> Unit
) {
    val cfg = LocalConfiguration.current
    val widthDp = cfg.screenWidthDp
    val raw = widthDp.toFloat() / baselineWidthDp
    // coerceIn throws if min exceeds max; for example, 360dp over the 450 baseline gives 0.8.
    val factor = raw.coerceIn(min, max)

    val base = LocalDensity.current
    // These clamps are narrower than min..max, so even at factor 1.0, text gets 0.9 and dp gets
    // 0.98.
    val spFactor = if (scaleSp) factor.coerceIn(0.80f, 0.90f) else 1f
    val dpFactor = if (scaleDp) factor.coerceIn(0.80f, 0.98f) else 1f

    // The UiScaleHolder multipliers are applied on top of the width-based factors.
    val mergedDensity = Density(
        density = base.density * (dpFactor * UiScaleHolder.spacingScale.floatValue),
        fontScale = base.fontScale * (spFactor * UiScaleHolder.textScale.floatValue)
    )

    CompositionLocalProvider(
        LocalUiScale provides factor,
        LocalDensity provides mergedDensity,
        content = content
    )
}
