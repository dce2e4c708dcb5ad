/*
 * Shows a settings screen where three switches each pick one UiMode: large (STANDARD), medium
 * (MEDIUM) or small (COMPACT). A tap stores the chosen mode in the shared UiModeHolder, saves it
 * through UserPreferences and then recreates the hosting activity so the whole UI is rebuilt under
 * the new mode. Below the switches, buttons lead to the advanced display settings, back to the
 * main menu, or one step back.
 */
package com.dalvalix.reporter

import android.app.Activity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Switch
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
import com.dalvalix.reporter.ui.utils.UiMode
import com.dalvalix.reporter.ui.utils.UiModeHolder

/**
 * Takes the NavController only to move between destinations; the display mode itself goes through
 * UiModeHolder and UserPreferences, not through navigation.
 */
@Composable
fun DisplaySettingsScreen(navController: NavController) {
    TemplateScreen {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 24.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            val context = LocalContext.current
            // The safe cast gives null when the composition's context is not an Activity. In that
            // case the mode is still stored and saved, but no recreate happens.
            val activity = context as? Activity

            Spacer(modifier = Modifier.height(20.dp))
            Text("Display Settings", color = goldText, fontSize = 42.sp, fontFamily = appFontFamily, letterSpacing = 5.sp)

            Spacer(modifier = Modifier.height(30.dp))

            // Large Screen
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text("Large Screen Size", modifier = Modifier.weight(1f), color = goldText, fontSize = 18.sp)
                // A switch shows as checked only when the held mode equals its constant, so at
                // most one of the three is on at a time. The callback ignores the new Boolean, so
                // a tap can never turn a switch off. Tapping the switch that is already on sets
                // the same mode again and still recreates the activity.
                Switch(
                    checked = UiModeHolder.mode == UiMode.STANDARD,
                    onCheckedChange = remember(context, activity) {
                        { _: Boolean ->
                            UiModeHolder.mode = UiMode.STANDARD
                            // The in-memory holder is updated first and the saved preference
                            // second, so both hold the new mode before recreate() starts the
                            // rebuild.
                            UserPreferences.saveUiMode(context, UiMode.STANDARD)
                            // Recreating the activity tears down and rebuilds the whole UI, so
                            // every screen picks up the new mode, not just this one.
                            activity?.recreate()
                        }
                    },
                    colors = SwitchDefaults.colors(
                        checkedThumbColor = Color(0xFF3FAF6C),
                        checkedTrackColor = Color.Black,
                        checkedBorderColor = goldText,
                        uncheckedThumbColor = Color(0xFFE04A4A),
                        uncheckedTrackColor = Color.Black,
                        uncheckedBorderColor = goldText
                    )
                )
            }

            Spacer(modifier = Modifier.height(12.dp))

            // Medium Screen
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text("Medium Screen Size", modifier = Modifier.weight(1f), color = goldText, fontSize = 18.sp)
                Switch(
                    checked = UiModeHolder.mode == UiMode.MEDIUM,
                    onCheckedChange = remember(context, activity) {
                        { _: Boolean ->
                            UiModeHolder.mode = UiMode.MEDIUM
                            // Same order of steps as the large switch: set the holder, save the
                            // mode, then recreate.
                            UserPreferences.saveUiMode(context, UiMode.MEDIUM)
                            activity?.recreate()
                        }
                    },
                    colors = SwitchDefaults.colors(
                        checkedThumbColor = Color(0xFF3FAF6C),
                        checkedTrackColor = Color.Black,
                        checkedBorderColor = goldText,
                        uncheckedThumbColor = Color(0xFFE04A4A),
                        uncheckedTrackColor = Color.Black,
                        uncheckedBorderColor = goldText
                    )
                )
            }

            Spacer(modifier = Modifier.height(12.dp))

            // Small Screen
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text("Small Screen Size", modifier = Modifier.weight(1f), color = goldText, fontSize = 18.sp)
                Switch(
                    checked = UiModeHolder.mode == UiMode.COMPACT,
                    onCheckedChange = remember(context, activity) {
                        { _: Boolean ->
                            UiModeHolder.mode = UiMode.COMPACT
                            // Same order again for the compact mode.
                            UserPreferences.saveUiMode(context, UiMode.COMPACT)
                            activity?.recreate()
                        }
                    },
                    colors = SwitchDefaults.colors(
                        checkedThumbColor = Color(0xFF3FAF6C),
                        checkedTrackColor = Color.Black,
                        checkedBorderColor = goldText,
                        uncheckedThumbColor = Color(0xFFE04A4A),
                        uncheckedTrackColor = Color.Black,
                        uncheckedBorderColor = goldText
                    )
                )
            }

            Spacer(modifier = Modifier.height(20.dp))
            Text("Advanced Display Settings", color = goldText, fontSize = 32.sp, fontFamily = appFontFamily, letterSpacing = 2.sp)
            Spacer(modifier = Modifier.height(12.dp))
            Text("For experienced users only.", color = Color.Gray, fontSize = 16.sp)
            Text("Changes affect the entire app.", color = Color.Gray, fontSize = 16.sp)

            Spacer(modifier = Modifier.height(24.dp))
            // The route string has to match a destination registered in the navigation graph, or
            // navigate fails at runtime.
            GoldButton("Adv. Disp. Settings", { navController.navigate("advanced_display_settings") })

            // A weighted spacer inside the full-height column takes up all the space left over,
            // which pushes the last two buttons toward the bottom of the screen.
            Spacer(modifier = Modifier.weight(1f))
            // This pushes "main" as a new entry on top of the back stack; it does not pop back to
            // an earlier main entry.
            GoldButton("MAIN MENU", { navController.navigate("main") })
            Spacer(modifier = Modifier.height(50.dp))
            // Pops the current entry, which returns to whichever destination opened this screen.
            GoldButton("BACK", { navController.popBackStack() })
        }
    }
}
