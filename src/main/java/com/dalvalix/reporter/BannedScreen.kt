/*
 * Shows a full-screen access-denied notice along with the user's stored registration details, so
 * the user can screenshot it and send it in. A launched effect reads a unique ID and the selected
 * country from UserPreferences once and stores them in remembered state. Recomposition then shows
 * each value only after it has loaded and only if it is non-empty. Two weighted spacers share the
 * leftover height, one below the header and one above the exit button. The only action is the exit
 * button, which calls onExit.
 */
package com.dalvalix.reporter

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalvalix.reporter.ui.theme.appFontFamily
import com.dalvalix.reporter.ui.theme.goldText
import kotlinx.coroutines.flow.first
import kotlin.system.exitProcess

@Composable
fun BannedScreen(onExit: () -> Unit = { exitProcess(0) }) {
    val context = LocalContext.current
    // Both values start as null, so the first frame draws without the ID and country lines.
    // remember keeps them across recompositions but not across a configuration change, which
    // reruns the effect below.
    var unikId by remember { mutableStateOf<String?>(null) }
    var country by remember { mutableStateOf<String?>(null) }

    // The effect is keyed on Unit, so it runs once when the screen enters composition, not on
    // every recomposition. The ID is assigned before the country lookup starts, so the ID line can
    // appear before the country line. first() takes one value from the country flow and stops
    // collecting, so a later change to the selected country is not shown here.
    LaunchedEffect(Unit) {
        unikId = UserPreferences.getUnikID(context)
        country = UserPreferences.getSelectedCountry(context).first()
    }

    TemplateScreen {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Logo + headers
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Image(
                    painter = painterResource(id = R.drawable.dalvalix_logo),
                    contentDescription = "Brightwave Logo",
                    modifier = Modifier.fillMaxWidth()
                )
                Spacer(Modifier.height(20.dp))
                Text(
                    text = "Brightwave Reporter LIVE!",
                    color = goldText,
                    fontSize = 32.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = appFontFamily,
                    letterSpacing = 2.sp
                )
                Spacer(Modifier.height(8.dp))
                Text(
                    text = "Your report helps protect others",
                    color = goldText,
                    fontSize = 26.sp,
                    fontFamily = appFontFamily,
                    letterSpacing = 2.sp
                )
            }

            // weight(1f) is available because this spacer sits inside a Column. Together with
            // fillMaxSize on that column, it splits the spare height equally with the spacer above
            // the button: 300dp of spare height gives 150dp to each.
            Spacer(modifier = Modifier.weight(1f))

            // Ban information
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(
                    text = "ACCESS DENIED",
                    color = Color(0xFFE92020),
                    fontSize = 40.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = appFontFamily,
                    letterSpacing = 5.sp
                )
                Spacer(Modifier.height(20.dp))
                Text(
                    text = "Your device has been banned from the Brightwave network.",
                    color = goldText,
                    fontSize = 20.sp,
                    letterSpacing = 1.5.sp,
                    textAlign = TextAlign.Center,
                    lineHeight = 28.sp

                )
                Spacer(Modifier.height(22.dp))
                Text(
                    text = "If you believe this is a mistake, please contact us at support@brightwave.example.",
                    color = goldText,
                    fontSize = 20.sp,
                    letterSpacing = 1.5.sp,
                    textAlign = TextAlign.Center,
                    lineHeight = 28.sp
                )
                Spacer(Modifier.height(26.dp))
                Text(
                    text = "Information linked to your initial registration:",
                    color = goldText,
                    fontSize = 20.sp,
                    letterSpacing = 1.sp,
                    textAlign = TextAlign.Center
                )
                Spacer(Modifier.height(26.dp))
                // isNullOrEmpty hides the line both while the value is still loading (null) and
                // when nothing was stored (empty).
                if (!unikId.isNullOrEmpty()) {
                    Text(
                        text = "Unique ID: $unikId",
                        color = Color.White,
                        fontSize = 18.sp,
                        letterSpacing = 2.sp,
                        textAlign = TextAlign.Center
                    )
                }
                // The 6dp spacer sits inside the check, so no gap is left when the country is
                // missing. When only the country shows, it still has that 6dp above it.
                if (!country.isNullOrEmpty()) {
                    Spacer(Modifier.height(6.dp))
                    Text(
                        text = "Country: $country",
                        color = Color.White,
                        fontSize = 18.sp,
                        letterSpacing = 2.sp,
                        textAlign = TextAlign.Center
                    )
                }
            }

            Spacer(Modifier.height(20.dp))

            // Footer note
            Text(
                text = "You can take a screenshot of this screen and send it to us. This helps us resolve your issue faster.",
                color = goldText.copy(alpha = 0.8f),
                fontSize = 18.sp,
                letterSpacing = 2.sp,
                textAlign = TextAlign.Center,
                lineHeight = 20.sp
            )

            Spacer(modifier = Modifier.weight(1f))

            // Buttons
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                // The button passes the click straight to onExit, so with the default argument,
                // pressing it terminates the app.
                GoldButton("EXIT", onExit)
            }
        }
    }
}
