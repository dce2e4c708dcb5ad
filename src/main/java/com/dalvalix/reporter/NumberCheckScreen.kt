/*
 * Defines a Compose screen that checks a typed phone number against a database lookup and shows
 * the outcome as text. The phone and result values live in remembered state, so each keystroke or
 * finished lookup redraws the screen. Tapping the check button starts a coroutine that calls
 * DatabaseLookupUtil with the current input and writes its answer into the result state. Two
 * buttons at the bottom leave the screen, either to the "main" route or back one step.
 */
package com.dalvalix.reporter

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

import com.dalvalix.reporter.ui.theme.appFontFamily
import com.dalvalix.reporter.ui.theme.goldText
import com.dalvalix.reporter.util.DatabaseLookupUtil

import kotlinx.coroutines.launch

const val routeNumberCheck = "number_check"

@Composable fun NumberCheckScreen(navController: NavController) { TemplateScreen {
    val context = LocalContext.current
    // Holds exactly what the user typed, with no trimming or formatting.
    var phone by remember { mutableStateOf("") }
    // Shows an ellipsis until the first check finishes.
    var result by remember { mutableStateOf("…") }
    // Lookups run in this scope, so they are cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()
    Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Text("Number Check", color = goldText, fontSize = 42.sp, fontFamily = appFontFamily, letterSpacing = 5.sp)
        Spacer(modifier = Modifier.height(30.dp))
        OutlinedTextField(value = phone, onValueChange = { phone = it }, modifier = Modifier.fillMaxWidth(), textStyle = LocalTextStyle.current.copy(color = goldText), label = { Text("Phone number") }, colors = OutlinedTextFieldDefaults.colors(cursorColor = goldText, focusedBorderColor = goldText, unfocusedBorderColor = goldText.copy(alpha = 0.5f)))
        Spacer(modifier = Modifier.height(25.dp))
        // A non-null match with first "A" and second "B" shows "FOUND: A | B", and null shows "NO
        // MATCH". Each tap starts its own lookup, and the last one to finish sets the text.
        GoldButton(text = "CHECK NUMBER", onClick = { scope.launch { val match = DatabaseLookupUtil.findEntryInDatabase(context, phone); result = match?.let { "FOUND: ${it.first} | ${it.second}" } ?: "NO MATCH" } })
        Spacer(modifier = Modifier.height(35.dp))
        Text("Result: $result", color = goldText, fontSize = 20.sp, letterSpacing = 1.5.sp)
        // Takes up the leftover height, which pushes the two buttons to the bottom.
        Spacer(modifier = Modifier.weight(1f))
        // Puts "main" on top of the back stack rather than popping back to it.
        GoldButton(text = "MAIN MENU", onClick = { navController.navigate("main") })
        Spacer(modifier = Modifier.height(50.dp))
        GoldButton(text = "BACK", onClick = { navController.popBackStack() })
    }
} }
