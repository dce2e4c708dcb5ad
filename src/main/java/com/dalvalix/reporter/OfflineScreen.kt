/*
 * Builds the full-screen notice shown when there is no connection: a header with logo, title and
 * tagline, a centered error message, and one exit button at the bottom. The outer column stacks
 * three inner columns, and two equal-weight spacers share the leftover height so the message sits
 * midway between the header and the button. The whole layout is placed as content inside
 * TemplateScreen.
 */
package com.dalvalix.reporter

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.dalvalix.reporter.ui.theme.appFontFamily
import com.dalvalix.reporter.ui.theme.goldText
import kotlin.system.exitProcess

/**
 * onExit defaults to exitProcess(0), which ends the whole process with status 0 rather than just
 * leaving this screen, so pass another lambda to keep the app running.
 */
@Composable
fun OfflineScreen(
    onExit: () -> Unit = { exitProcess(0) },
    onContinue: () -> Unit
) {
    TemplateScreen {

        // fillMaxSize gives the column a bounded height, which the weighted spacers below need in
        // order to split the spare space, and the 24 dp horizontal padding keeps the text off the
        // screen edges.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 24.dp, vertical = 0.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Image(
                    painter = painterResource(id = R.drawable.dalvalix_logo),
                    contentDescription = "ExampleCo Logo",
                    modifier = Modifier.fillMaxWidth()
                )

                Spacer(modifier = Modifier.height(20.dp))

                Text(
                    text = "ExampleCo Reporter LIVE!",
                    color = goldText,
                    fontSize = 32.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = appFontFamily,
                    letterSpacing = 2.sp
                )

                Spacer(modifier = Modifier.height(8.dp))

                Text(
                    text = "Your report helps protect others",
                    color = goldText,
                    fontSize = 26.sp,
                    fontFamily = appFontFamily,
                    letterSpacing = 2.sp
                )
            }

            // Both weighted spacers use 1f, so each gets half of the height the three blocks leave
            // free; for example, 200 dp spare becomes 100 dp above and 100 dp below the message.
            Spacer(modifier = Modifier.weight(1f))

            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Text(
                    text = "NO CONNECTION",
                    color = Color(0xFFE92020),
                    fontSize = 40.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = appFontFamily,
                    letterSpacing = 5.sp
                )

                Spacer(modifier = Modifier.height(20.dp))

                // Center alignment and a 28 sp line height on 20 sp text keep wrapped lines evenly
                // spaced, and the next paragraph repeats these values so the two match.
                Text(
                    text = "Your device currently doesn’t have an active internet connection. Or our servers might be temporarily under maintenance.",
                    color = goldText,
                    fontSize = 20.sp,
                    letterSpacing = 1.5.sp,
                    textAlign = TextAlign.Center,
                    lineHeight = 28.sp
                )

                Spacer(modifier = Modifier.height(22.dp))

                Text(
                    text = "Please check your internet connection or try again later.\n" +
                            "\n" +
                            "If the issue persists, please contact us at support@exampleco.example.",
                    color = goldText,
                    fontSize = 20.sp,
                    letterSpacing = 1.5.sp,
                    textAlign = TextAlign.Center,
                    lineHeight = 28.sp
                )
            }

            Spacer(modifier = Modifier.weight(1f))

            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                // Tapping EXIT calls onExit, which by default terminates the process.
                GoldButton("EXIT", onExit)
            }
        }
    }
}
