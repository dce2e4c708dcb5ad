/*
 * Shows a settings screen with two sliders that adjust the shared text-size and spacing scale
 * factors. Each new value is written both to the state from UiScaleHolder and to UserPreferences,
 * so it takes effect at once and is stored. Both values are read through floatValue during
 * composition, so each drag recomposes the screen. This recolors a slider once it passes its
 * threshold and resizes the preview text and gap. Buttons at the bottom either go to the main
 * route or pop back.
 */
package com.dalvalix.reporter

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.dalvalix.reporter.ui.theme.appFontFamily
import com.dalvalix.reporter.ui.theme.goldText
import com.dalvalix.reporter.util.UiScaleHolder

@Composable
fun AdvancedDisplayScreen(
    navController: NavController
) {
    // The context is read here because the slider callbacks run outside composition and need it to
    // save preferences.
    val context = LocalContext.current

    // remember keeps the same holder state object across recompositions, so slider writes land in
    // UiScaleHolder rather than in state local to this screen.
    val textScale = remember { UiScaleHolder.textScale }
    val spacingScale = remember { UiScaleHolder.spacingScale }

    TemplateScreen {

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            // ================= HEADER =================
            Text(
                text = "Advanced Display Settings",
                color = goldText,
                fontSize = 30.sp,
                fontFamily = appFontFamily,
                letterSpacing = 1.8.sp
            )


            Spacer(modifier = Modifier.height(8.dp))

            Text(
                text = "Manual control over text size and spacing.",
                color = Color.Gray,
                fontSize = 16.sp
            )
            Text(
                text = "Recommended for advanced users.",
                color = Color.Gray,
                fontSize = 16.sp
            )
            Spacer(modifier = Modifier.height(50.dp))

            // ================= TEXT SIZE =================
            Text("Text Size", color = goldText, fontSize = 18.sp)

            // Above 1.75 the thumb and active ticks turn red; because this reads floatValue, the
            // color changes as soon as the slider crosses the threshold.
            val isTextUnsafe = textScale.floatValue > 1.75f

            // With steps = 20 the slider snaps to 22 values, so each stop moves the scale by (2.0
            // - 0.6) / 21 ≈ 0.067; every stop reached while dragging is saved at once.
            Slider(
                value = textScale.floatValue,
                onValueChange = {
                    textScale.floatValue = it
                    UserPreferences.saveUiTextScale(context, it)
                },
                valueRange = 0.6f..2.0f,
                steps = 20,
                colors = SliderDefaults.colors(
                    thumbColor = if (isTextUnsafe) Color.Red else goldText,
                    activeTrackColor = Color.Black,
                    activeTickColor = if (isTextUnsafe) Color.Red else goldText,
                    inactiveTrackColor = Color.Black,
                    inactiveTickColor = Color.Black
                )
            )

            Spacer(modifier = Modifier.height(30.dp))

            // ================= SPACING =================
            Text("Spacing", color = goldText, fontSize = 18.sp)

            // Spacing warns earlier, past 1.30, and in a darker red than the text slider.
            val isSpacingUnsafe = spacingScale.floatValue > 1.30f

            // It uses the same 22-stop layout over 0.5..1.6, giving stops about 0.052 apart.
            Slider(
                value = spacingScale.floatValue,
                onValueChange = {
                    spacingScale.floatValue = it
                    UserPreferences.saveUiSpacingScale(context, it)
                },
                valueRange = 0.5f..1.6f,
                steps = 20,
                colors = SliderDefaults.colors(
                    thumbColor = if (isSpacingUnsafe) Color(0xFFB71818) else goldText,
                    activeTrackColor = Color.Black,
                    activeTickColor = if (isSpacingUnsafe) Color(0xFFB71818) else goldText,
                    inactiveTrackColor = Color.Black,
                    inactiveTickColor = Color.Black
                )
            )

            Spacer(modifier = Modifier.height(30.dp))

            // ================= LIVE PREVIEW =================
            Text("Live preview", color = goldText, fontSize = 18.sp * textScale.floatValue)

            // The preview gap scales from an 18 dp base, so spacing 0.5 gives 9 dp; the preview
            // texts use 18 sp times the text scale, so 1.5 gives 27 sp.
            Spacer(modifier = Modifier.height(18.dp * spacingScale.floatValue).fillMaxWidth())
            Text(
                "This text updates in real time to preview text size and spacing.",
                color = goldText,
                fontSize = 18.sp * textScale.floatValue
            )
            // weight takes the leftover column height, pushing the buttons toward the bottom.
            Spacer(modifier = Modifier.weight(1f))

            // MAIN MENU pushes the main route, while BACK below pops this screen instead.
            GoldButton("MAIN MENU") {
                navController.navigate("main")
            }

            Spacer(modifier = Modifier.height(50.dp))

            GoldButton("BACK") {
                navController.popBackStack()
            }
        }
    }
}
