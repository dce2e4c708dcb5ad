package com.dalvalix.reporter.ui.util

import androidx.compose.runtime.Composable

/** STANDARD mode: scaled from a phone's width, so a common phone keeps nearly full size. */
@Composable
fun ResponsiveUi(content: @Composable () -> Unit) =
    ResponsiveUiMedium(baselineWidthDp = 411, min = 0.90f, max = 1.00f, content = content)

/** COMPACT mode: scaled from a wider baseline, so everything comes out at the low end of the bounds. */
@Composable
fun ResponsiveUiCompact(content: @Composable () -> Unit) =
    ResponsiveUiMedium(baselineWidthDp = 540, min = 0.80f, max = 0.85f, content = content)
