/*
 * Shows an endless loading indicator of five gold stars in a row. One infinite transition drives
 * five float animations, each swinging between 0.3 and 1 opacity. Every recomposition reads those
 * values to colour a star-shaped box, so the stars pulse one after another.
 */
package com.dalvalix.reporter.ui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.dalvalix.reporter.ui.theme.goldText

@Composable
fun GoldStarsLoader() {
    // The transition is remembered, so the animations keep running instead of restarting whenever
    // the loader recomposes.
    val infiniteTransition = rememberInfiniteTransition()

    // One animation per star. Each starts 180 ms after the previous one, so the glow moves left to
    // right; the fifth star starts at 720 ms.
    val alphas = List(5) { index ->
        infiniteTransition.animateFloat(
            initialValue = 0.3f,
            targetValue = 1f,
            animationSpec = infiniteRepeatable(
                animation = tween(
                    durationMillis = 700,
                    delayMillis = index * 180,
                    easing = LinearEasing
                ),
                repeatMode = RepeatMode.Reverse
            )
        )
    }

    Row(
        horizontalArrangement = Arrangement.spacedBy(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Must not exceed the five alphas created above, or alphas[i] throws.
        for (i in 0 until 5) {
            // Each 18dp box is filled with gold at its star's current alpha, and StarShape limits
            // the fill to a star. Because the lowest value is 0.3, a star is dimmed but never
            // hidden.
            Box(
                modifier = Modifier
                    .size(18.dp)
                    .background(
                        color = goldText.copy(alpha = alphas[i].value),
                        shape = StarShape
                    )
            )
        }
    }
}
