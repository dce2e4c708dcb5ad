/*
 * Builds the permission page only from what the caller passes in. The two flags decide both the
 * status text and whether each request button can be pressed. The screen holds no state of its
 * own, and pressing a request button does not change either flag here. A new status appears only
 * after the caller recomposes the screen with changed values.
 */
package com.dalvalix.reporter

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.dalvalix.reporter.ui.theme.appFontFamily
import com.dalvalix.reporter.ui.theme.goldText

/**
 * Shows whether call-log and contacts access is granted; each button asks for its permission
 * through the callback that MainActivity hands in.
 */
@Composable
fun AdvancedSettingsScreen(
    navController: NavController,
    callLogGranted: Boolean,
    contactsGranted: Boolean,
    onRequestCallLog: () -> Unit,
    onRequestContacts: () -> Unit
) {
    TemplateScreen {
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text("Advanced Settings", color = goldText, fontSize = 36.sp, fontFamily = appFontFamily, letterSpacing = 3.sp)
            Spacer(modifier = Modifier.height(30.dp))
            Text("Call log access: ${if (callLogGranted) "Granted" else "Not granted"}", color = goldText, fontSize = 18.sp)
            Spacer(modifier = Modifier.height(10.dp))
            // The button is disabled once the permission is granted, so a granted permission
            // cannot be requested again from this page. While callLogGranted is false, the button
            // can be pressed any number of times.
            GoldButton("ALLOW CALL LOG", onRequestCallLog, enabled = !callLogGranted)
            Spacer(modifier = Modifier.height(30.dp))
            Text("Contacts access: ${if (contactsGranted) "Granted" else "Not granted"}", color = goldText, fontSize = 18.sp)
            Spacer(modifier = Modifier.height(10.dp))
            GoldButton("ALLOW CONTACTS", onRequestContacts, enabled = !contactsGranted)
            // As on the other menu pages, the weighted spacer pushes the navigation buttons to the
            // bottom of the column.
            Spacer(modifier = Modifier.weight(1f))
            GoldButton("MAIN MENU") { navController.navigate("main") }
            Spacer(modifier = Modifier.height(50.dp))
            GoldButton("BACK") { navController.popBackStack() }
        }
    }
}
