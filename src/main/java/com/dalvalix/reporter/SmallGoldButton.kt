/*
 * Draws a compact outlined button. The caller's nullable enabled flag is folded into one boolean,
 * which sets both the Button's enabled state and a single content colour that tints the label and
 * the optional icon alike. The gold outline comes from a border modifier rather than from Button's
 * own border parameter, so it looks the same in both states. The container is transparent in both
 * states. The font family is passed straight to the label.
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
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalvalix.reporter.ui.theme.goldText

/**
 * This Composable function provides a reusable Button component styled as an outlined button 
 * with transparent background, handling enabled/disabled states and providing optional leading icon 
 * and font family customization.
 */
@Composable
fun SmallGoldButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    enabled: Boolean? = null,
    fontFamily: FontFamily? = null,
) {
    // A missing value counts as enabled
    val isEnabled = enabled ?: true

    // Text and icon are tinted with this value directly, so it must follow isEnabled itself; the
    // disabled branch matches disabledContentColor below.
    val contentColor = if (isEnabled) {
        // Enabled content is drawn in the shared theme gold.
        goldText
    } else {
        // With enabled = false, the label and the icon both turn gray at half opacity. For
        // example, SmallGoldButton("X", {}, enabled = false) draws a gold outline around a gray
        // label.
        Color.Gray.copy(alpha = 0.5f)
    }

    // The gold border is drawn in both states, so a disabled button keeps its outline and only its
    // content dims. The caller's modifier comes first, and the width is then 40% of whatever space
    // it leaves.
    Button(
        onClick = onClick,
        modifier = modifier
            .fillMaxWidth(0.4f)
            .height(40.dp)
            .border(
                border = BorderStroke(2.dp, goldText),
                shape = RoundedCornerShape(20.dp)
            ),
        enabled = isEnabled,
        shape = RoundedCornerShape(20.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = Color.Transparent,
            contentColor = contentColor,
            disabledContainerColor = Color.Transparent,
            disabledContentColor = Color.Gray.copy(alpha = 0.5f)
        )
    ) {
        // The icon is decorative because contentDescription is null, so the text is all that
        // accessibility services read.
        if (icon != null) {
            // The 8dp end padding keeps the icon apart from the label in the button's row.
            Icon(
                imageVector = icon,
                contentDescription = null,
                modifier = Modifier.padding(end = 8.dp),
                tint = contentColor
            )
        }
        // A fontFamily of null falls back to the family of the surrounding text style, so callers
        // that pass nothing get that default.
        Text(
            text = text,
            color = contentColor,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = fontFamily,
        )
    }
}
