/*
 * Draws a Material 3 button with a transparent fill and a gold outline, holding an optional icon
 * followed by bold text, all tinted with the theme's goldText. The second overload takes the label
 * as title and keeps the defaults: caller modifier empty, enabled, no icon.
 */
package com.dalvalix.reporter

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalvalix.reporter.ui.theme.goldText

@Composable
fun GoldButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier, enabled: Boolean = true, icon: ImageVector? = null) {

    // The caller's modifier comes first, so the 80% width, the 40.dp height and the border are
    // added after it. The border uses the same 20.dp corner radius as the shape so the outline
    // follows the rounded edge.
    Button(
        onClick = onClick,
        modifier = modifier
            .fillMaxWidth(0.8f)
            .height(40.dp)
            .border(
                BorderStroke(2.dp, goldText),
                RoundedCornerShape(20.dp)
            ),
        enabled = enabled,
        shape = RoundedCornerShape(20.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = Color.Transparent,
            contentColor = goldText
        )
        ) {
            // Optional icon
            icon?.let {
                // With a null contentDescription, screen readers announce only the text. The 8.dp
                // end padding separates the icon from the text.
                Icon(
                    imageVector = it,
                    contentDescription = null,
                    modifier = Modifier.padding(end = 8.dp),
                    tint = goldText
                )
            }

            // The colour is set here directly, so the text stays goldText even when enabled is
            // false.
            Text(
                text = text,
                color = goldText,
                fontSize = 16.sp,
                fontWeight = FontWeight.Bold
            )

    }

}

/** The same gold button, called as GoldButton("BACK") { ... } or GoldButton(title = "MAIN MENU") { ... }. */
@Composable
fun GoldButton(title: String, onClick: () -> Unit) = GoldButton(text = title, onClick = onClick)
