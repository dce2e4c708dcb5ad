/*
 * Outlines a five-pointed star centred in the given size and scaled to its smaller side.
 */
package com.dalvalix.reporter.ui.components

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection

object StarShape : Shape {
    override fun createOutline(
        size: Size,
        layoutDirection: LayoutDirection,
        density: Density
    ): Outline {
        val path = Path()
        val sides = 10
        val cx = size.width / 2
        val cy = size.height / 2
        val outerRadius = size.minDimension / 2
        // Notches sit at half the tip radius; a larger factor flattens the star toward a decagon.
        val innerRadius = outerRadius * 0.5f
        // Each step turns 2π/10, i.e. 36 degrees.
        val angle = (Math.PI * 2 / sides)

        for (i in 0 until sides) {
            // Even indices are tips and odd ones notches, so ten vertices give five points.
            val radius = if (i % 2 == 0) outerRadius else innerRadius
            // Subtracting π/2 starts at the top: for i=0, cos is 0 and sin is -1, giving (cx, cy -
            // outerRadius).
            val x = (Math.cos(i * angle - Math.PI / 2) * radius).toFloat() + cx
            val y = (Math.sin(i * angle - Math.PI / 2) * radius).toFloat() + cy
            if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
        }
        path.close()
        return Outline.Generic(path)
    }
}
