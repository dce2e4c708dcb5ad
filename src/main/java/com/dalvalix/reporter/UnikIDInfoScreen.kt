/*
 * Shows a progress spinner for 1.5 seconds and then reveals the user's ID, an explanatory note and
 * a continue button, all inside TemplateScreen. A remembered isLoading flag drives the switch: it
 * starts true, and a one-shot effect clears it after the delay, which recomposes the screen into
 * the ID view. The ID is shown only as its last 20 characters, and the button hands control back
 * through the onNextClicked callback.
 */
package com.dalvalix.reporter

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalvalix.reporter.ui.theme.goldText
import kotlinx.coroutines.delay

@Composable
fun UnikIDInfoScreen(
    unikID: String,
    onNextClicked: () -> Unit
) {

    // The flag is remembered so recompositions keep its value, and it starts true so the first
    // frame shows the spinner.
    var isLoading by remember { mutableStateOf(true) }

    // Keyed on Unit, this runs once per entry into composition. If the screen leaves composition
    // before 1500 ms, the coroutine is cancelled and the flag stays true. Re-entering starts a
    // fresh delay.
    LaunchedEffect(Unit) {
        delay(1500L)
        isLoading = false
    }

    TemplateScreen {

        // Center the content
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {

            // Setting isLoading to false is what causes the recomposition that swaps the spinner
            // for the Column.
            if (isLoading) {

                CircularProgressIndicator(
                    modifier = Modifier.size(40.dp),
                    strokeWidth = 3.dp,
                    color = goldText
                )

            } else {

                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 32.dp)
                        .wrapContentHeight(),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {

                    Text(
                        text = "Your unique ID:",
                        color = goldText,
                        fontSize = 30.sp,
                        fontFamily = FontFamily(Font(R.font.engravers_gothic)),
                        letterSpacing = 5.sp,
                        style = MaterialTheme.typography.titleMedium,
                    )

                    // Only show the last 20 characters
                    val displayID = unikID.takeLast(20)

                    // Because of takeLast(20), a 32-character ID shows only its characters 13 to
                    // 32. An ID of 20 characters or fewer is shown whole, and an empty one shows
                    // an empty line.
                    Text(
                        text = displayID,
                        color = Color(0xFF45A049),
                        fontSize = 28.sp,
                        fontWeight = FontWeight.Bold,
                        letterSpacing = 3.sp,
                        style = MaterialTheme.typography.bodyLarge
                    )

                    // spacedBy also puts 16 dp on each side of this Spacer, so the ID and the note
                    // end up 16 + 10 + 16 = 42 dp apart.
                    Spacer(modifier = Modifier.height(10.dp))

                    Text(
                        text = "Your ID has been successfully generated.\n\n" +
                                "The app saves it automatically \u2014 you don't need to write it down.\n" +
                                "If you reinstall, switch devices, or reset your phone, " +
                                "just enter the same details you used the first time.",
                        color = Color.White,
                        fontSize = 18.sp,
                        textAlign = TextAlign.Left,
                        style = MaterialTheme.typography.bodyMedium
                    )

                    // Likewise, the gap before the button is 16 + 50 + 16 = 82 dp.
                    Spacer(modifier = Modifier.height(50.dp))

                    // The callback is passed on unchanged, so this screen does no navigation
                    // itself.
                    GoldButton(
                        "CONTINUE",
                        onNextClicked
                    )
                }
            }
        }
    }
}
