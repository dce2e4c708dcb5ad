/*
 * Shows a success screen after a phone-number report is added, edited or removed. A when
 * expression turns the action and call type into the message, and the screen height sets the size
 * of two gaps. The content sits inside TemplateScreen, and the OK button goes to the "main" route
 * through the given NavController.
 */
package com.dalvalix.reporter

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

import com.dalvalix.reporter.ui.theme.appFontFamily
import com.dalvalix.reporter.ui.theme.goldText

/**
 * Takes the action as a plain string, so only the exact values "new", "edit" and "remove" get
 * their own message.
 */
@Composable
fun ConfirmationScreen(navController: NavController, action: String, callType: String) {
    // The two spacers are sized from the screen height in dp. On an 800 dp tall screen each spacer
    // is 80 dp, so the gaps scale with the device.
    val configuration = LocalConfiguration.current
    val height = configuration.screenHeightDp.dp

    // callType is used only for "new". For example, "new" with callType "Spam" gives "The phone
    // number has been reported as Spam." Any other action value gives "Action completed."
    val message = when (action) {
        "new" -> "The phone number has been reported as $callType."
        "edit" -> "The phone number has been updated."
        "remove" -> "The phone number has been removed."
        else -> "Action completed."
    }

    TemplateScreen {
        // The weighted spacer near the end takes whatever height is left, which keeps the OK
        // button at the bottom.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 24.dp, vertical = 0.dp),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Top gap of 10% of the screen height
            Spacer(modifier = Modifier.height(height * 0.1f))

            // Green checkmark in circle
            Icon(
                imageVector = Icons.Default.CheckCircle,
                contentDescription = "Success",
                modifier = Modifier.size(200.dp),
                tint = Color(0xFF45A049)
            )

            // Gap below the icon, also 10% of the screen height
            Spacer(modifier = Modifier.height(height * 0.1f))

            // This heading is the same for every action. Only the message below it changes.
            Text(
                text = "Report Submitted",
                color = goldText,
                fontSize = 30.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = appFontFamily,
                modifier = Modifier.padding(top = 16.dp)
            )

            Text(
                text = message,
                color = goldText,
                fontSize = 20.sp,
                fontFamily = appFontFamily,
                modifier = Modifier.padding(top = 24.dp),
                textAlign = TextAlign.Center,
                lineHeight = 28.sp
            )

            Text(
                text = "Your report helps protect others.",
                color = goldText,
                fontSize = 20.sp,
                fontWeight = FontWeight.SemiBold,
                fontFamily = appFontFamily,
                modifier = Modifier.padding(top = 40.dp),
                textAlign = TextAlign.Center
            )

            // Drawn at 85% alpha, lighter than the texts above.
            Text(
                text = "Thank you for your report.",
                color = goldText.copy(alpha = 0.85f),
                fontSize = 18.sp,
                fontFamily = appFontFamily,
                modifier = Modifier.padding(top = 24.dp),
                textAlign = TextAlign.Center
            )

            // Spacer to push button to bottom
            Spacer(modifier = Modifier.weight(1f))

            // OK button
            GoldButton(
                "OK",
                {
                    // Navigates by route name, so "main" must match a destination in the
                    // navigation graph, or navigate throws.
                    navController.navigate("main")
                }
            )
        }
    }
}
