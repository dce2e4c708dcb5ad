package com.dalvalix.reporter.ui.util

import androidx.compose.runtime.Composable

/** STANDARD mode: full size, only the user's text and spacing scales apply. */
@Composable
fun ResponsiveUi(content: @Composable () -> Unit) =
    ResponsiveUiMedium(min = 1.00f, max = 1.00f, scaleDp = false, scaleSp = false, content = content)

/** COMPACT mode: scaled from a wider baseline, so everything comes out at the low end of the bounds. */
@Composable
fun ResponsiveUiCompact(content: @Composable () -> Unit) =
    ResponsiveUiMedium(baselineWidthDp = 540, min = 0.80f, max = 0.85f, content = content)
