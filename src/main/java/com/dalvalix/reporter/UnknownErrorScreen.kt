/*
 * Shows a full-screen error page for a failed request: a header with logo and taglines, a red
 * heading with fixed help text, optional error details, and two buttons at the bottom. The
 * NavController is used only to leave for the "main" route. The onExit callback defaults to ending
 * the whole process with exitProcess(0), so a caller that passes its own onExit replaces that
 * termination.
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

import com.dalvalix.reporter.ui.theme.appFontFamily
import com.dalvalix.reporter.ui.theme.goldText

/**
 * errorCode and errorMessage are independent and both optional; when both are null the details
 * block is left out entirely.
 */
@Composable
fun UnknownErrorScreen(
    navController: NavController,
    errorCode: Int? = null,
    errorMessage: String? = null,
    onExit: () -> Unit = { kotlin.system.exitProcess(0) }
) {
    // All of the page content is passed to TemplateScreen as its trailing lambda.
    TemplateScreen {

        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The header sits in its own column so it stays together at the top, while the
            // weighted spacers below move only the error block and the buttons.
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Image(
                    painter = painterResource(id = R.drawable.dalvalix_logo),
                    contentDescription = "Lumora Logo",
                    modifier = Modifier.fillMaxWidth()
                )

                Spacer(modifier = Modifier.height(20.dp))

                Text(
                    text = "Lumora Reporter LIVE!",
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

            // This spacer and the one after the details share leftover height equally because both
            // have weight 1f, which centres the error block between header and buttons; on a short
            // screen both shrink to zero.
            Spacer(modifier = Modifier.weight(1f))

            Text(
                text = "Unexpected Error",
                color = Color(0xFFB71818),
                fontSize = 36.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = appFontFamily,
                letterSpacing = 2.sp
            )

            Spacer(modifier = Modifier.height(20.dp))

            // trimIndent strips the shared indent and the blank first and last lines, but keeps
            // the two inner blank lines as a gap before the contact line.
            Text(
                text = """
                    Something went wrong while processing your request.
                    Our servers might be temporarily under maintenance.
                    You may also be offline or experiencing unstable connectivity.
                    You can try to continue using the app in offline mode.


                    If the issue persists, please contact us at support@lumora.example.
                """.trimIndent(),
                color = goldText,
                fontSize = 18.sp,
                textAlign = TextAlign.Center,
                lineHeight = 26.sp
            )

            Spacer(modifier = Modifier.height(16.dp))

            // The block appears when at least one of the two values is present.
            if (errorCode != null || errorMessage != null) {
                Text(
                    text = buildString {
                        append("Error details:\n")
                        // The code line ends with a newline so the message lands below it; code
                        // 503 with message "Timeout" gives "Error details:\nCode: 503\nMessage:
                        // Timeout", while a message alone gives "Error details:\nMessage:
                        // Timeout".
                        errorCode?.let { append("Code: $it\n") }
                        errorMessage?.let { append("Message: $it") }
                    },
                    color = Color.White,
                    fontSize = 18.sp,
                    textAlign = TextAlign.Center
                )
            }

            Spacer(modifier = Modifier.weight(1f))

            // No NavOptions are passed, so this screen stays on the back stack beneath "main".
            GoldButton(
                "CONTINUE OFFLINE",
                { navController.navigate("main") }
            )

            Spacer(modifier = Modifier.height(50.dp))

            // With the default onExit the process ends at once with status 0, and this screen does
            // no navigation or cleanup first.
            GoldButton(
                "EXIT",
                onExit
            )
        }
    }
}
