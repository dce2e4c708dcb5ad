/*
 * Shows a locked screen with the app logo, a gold headline and tagline, a red "Subscription
 * Inactive" notice, and two buttons for renewing or exiting. Everything sits in one top-aligned
 * column inside TemplateScreen. The column holds a fixed-height header group, then two equal
 * weight spacers that centre the notice in the remaining height, then the buttons. No state is
 * kept: both button actions come from the caller as callbacks.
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
import com.dalvalix.reporter.ui.theme.appFontFamily
import com.dalvalix.reporter.ui.theme.goldText
import kotlin.system.exitProcess

/**
 * The renew action must always be supplied. The default exit action calls exitProcess(0), which
 * ends the whole process, so callers that only want to close a screen, or that run in tests,
 * should pass their own onExit.
 */
@Composable
fun LockedScreen(
    onRenewClick: () -> Unit,
    onExit: () -> Unit = { exitProcess(0) }
) {
    TemplateScreen {
        // The column fills the whole screen so that the weight spacers below have free height to
        // divide.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            // לוגו ואותיות זהב
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                // With fillMaxWidth, the logo is scaled to the column width less the 24dp of
                // padding on each side.
                Image(
                    painter = painterResource(id = R.drawable.dalvalix_logo),
                    contentDescription = "DalvaLix Logo",
                    modifier = Modifier.fillMaxWidth()
                )

                Spacer(modifier = Modifier.height(20.dp))

                Text(
                    text = "DalvaLix Reporter LIVE!",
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

            // This spacer and the one before the buttons both have weight 1f, so they split the
            // leftover height equally. For example, 300dp of free space gives 150dp each, which
            // keeps the notice midway between the header and the buttons.
            Spacer(modifier = Modifier.weight(1f)) // דוחף את הכותרת והתיאור לאמצע

            // כותרת מנוי
            Text(
                text = "Subscription Inactive",
                color = Color(0xFFE92020),
                fontSize = 40.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = appFontFamily,
                letterSpacing = 3.sp
            )

            Spacer(modifier = Modifier.height(20.dp))

            // No fontFamily is set here, so this text uses the font from the ambient text style
            // rather than appFontFamily.
            Text(
                text = "Please renew your subscription to continue using DalvaLix Reporter LIVE!",
                color = goldText,
                fontSize = 20.sp,
                letterSpacing = 1.5.sp,
                textAlign = TextAlign.Center,
                lineHeight = 28.sp
            )

            Spacer(modifier = Modifier.weight(1f)) // דוחף את הכפתורים לתחתית

            GoldButton(
                text = "Renew Subscription",
                onClick = onRenewClick,
            )

            // A fixed 50dp gap keeps the exit button well apart from the renew button.
            Spacer(modifier = Modifier.height(50.dp))

            GoldButton(
                text = "EXIT",
                onClick = onExit
            )
        }
    }
}
