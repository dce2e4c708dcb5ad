/*
 * Defines the shared gold colour and font, and wraps content in a Material 3 dark scheme whose
 * primary colour is that gold, so Material components default to it.
 */
package com.dalvalix.reporter.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import com.dalvalix.reporter.R

/** The gold that the screens draw their titles, text and outlines in. */
val goldText = Color(0xFFDFBD69)

/** The app font, as UnikIDInfoScreen loads it. */
val appFontFamily = FontFamily(Font(R.font.engravers_gothic))

/** The screens draw gold and white text over a dark wallpaper, so the scheme is dark. */
@Composable
fun DalvaLixReporterTheme(content: @Composable () -> Unit) {
    // Only primary is overridden, and every other colour role keeps the darkColorScheme default.
    MaterialTheme(colorScheme = darkColorScheme(primary = goldText), content = content)
}
