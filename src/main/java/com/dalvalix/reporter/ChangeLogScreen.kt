/*
 * Shows the Change Log page inside TemplateScreen: a title and the current version from
 * AppVersion.getAppVer(), centred in one column, with MAIN MENU and BACK at its foot.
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

@Composable
fun ChangeLogScreen(navController: NavController) {
    TemplateScreen {
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text("Change Log", color = goldText, fontSize = 42.sp, fontFamily = appFontFamily, letterSpacing = 5.sp)
            Spacer(modifier = Modifier.height(30.dp))
            Text("Current version: ${AppVersion.getAppVer()}", color = goldText, fontSize = 20.sp)
            // Takes the height left in the column, so the buttons sit at the bottom however short
            // the text above them is.
            Spacer(modifier = Modifier.weight(1f))
            // Navigating to "main" pushes that route onto the back stack, while BACK pops only
            // this page.
            GoldButton("MAIN MENU") { navController.navigate("main") }
            Spacer(modifier = Modifier.height(50.dp))
            GoldButton("BACK") { navController.popBackStack() }
        }
    }
}
