/*
 * Builds the Database Tools screen, which links to manual number checking and to browsing a
 * locally stored database file, lets the user choose between the global and country database,
 * deletes the local Global.db file after confirmation, and shows status figures reported by the
 * server. On first composition, a LaunchedEffect reads the selected country and the unik ID from
 * UserPreferences and starts an asynchronous Retrofit request. The callback writes into remembered
 * state, which recomposes the status texts. The global flag comes from a preference Flow collected
 * as state, so both switches and the database name chosen for browsing follow the stored value
 * rather than the local switch taps.
 */
package com.dalvalix.reporter

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.dalvalix.reporter.ui.theme.appFontFamily
import com.dalvalix.reporter.ui.theme.goldText
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Navigation route for the Database Tools screen.
 */
const val routeDatabaseTools = "database_tools"

/**
 * Uses navController for every screen change: "number_check", "database_browser/{fileName}",
 * "main", and popping back.
 */
@Composable
fun DatabaseToolsScreen(navController: NavController) {
    TemplateScreen {
        // vertical column layout for the management panel
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Retrieve current context for preferences and coroutine scope
            val context = LocalContext.current
            // This scope is tied to this composition, so preference saves launched from the
            // switches are cancelled if the screen leaves composition before they finish.
            val scope = rememberCoroutineScope()

            // Keep track of global DB preference from the user preferences
            val isGlobalEnabled by UserPreferences.getGlobalDbEnabled(context)
                .collectAsState(initial = false)

            // --- LOCAL STATE VARS ---
            // Controls whether confirmation dialog should be shown
            val showDeleteDialog = remember { mutableStateOf(false) }
            // API-driven status aggregated from the backend
            val serverRecordCount = remember { mutableStateOf(0) }
            // Holds the raw text from the server, which is cleaned only when displayed further
            // down; it stays at this initial value until a response with a body arrives.
            val serverLastUpdated = remember { mutableStateOf("—") }
            // Size in megabytes, shown unformatted, so 0.0 appears until the server answers.
            val serverDbSize = remember { mutableStateOf(0.0) }
            // Cached country from preference store
            val countryHolder = remember { mutableStateOf("") }

            // On first composition, fetch country and ask backend for DB meta
            LaunchedEffect(Unit) {
                // Kotlin Flow call → first country string
                val country = UserPreferences.getSelectedCountry(context).first() ?: return@LaunchedEffect
                // The country is stored before the unik ID is checked, so browsing can still build
                // the country file name even if no ID exists. If the first emitted country is null
                // the effect returns here, countryHolder stays "" and the country file name
                // becomes ".db".
                countryHolder.value = country
                // Read the stored unik ID
                val unik = UserPreferences.getUnikID(context) ?: return@LaunchedEffect

                // Use Retrofit to call getGlobalDbStatus with contextual params
                val api = RetrofitClient.client.create(ApiService::class.java)
                // enqueue returns immediately and the request runs in the background. Because the
                // effect is keyed on Unit, the status is fetched once per entry into composition
                // and is not refreshed when the switches change.
                api.getGlobalDbStatus(unik, country).enqueue(object : Callback<DbStatusResponse> {
                    override fun onResponse(
                        call: Call<DbStatusResponse>,
                        response: Response<DbStatusResponse>
                    ) {
                        // Retrofit calls onResponse for HTTP error codes too, and those give a
                        // null body, so error replies leave all three values unchanged.
                        response.body()?.let {
                            // Map server-side numbers into local state
                            serverRecordCount.value = it.recordCount
                            // Stored exactly as received; values such as "null" or blank are
                            // mapped to a friendly label at display time.
                            serverLastUpdated.value = it.lastUpdated
                            serverDbSize.value = it.databaseSizeMb
                        }
                    }

                    // Reached only when the request could not complete, for example with no
                    // network; count and size keep 0 and 0.0 and only the label changes.
                    override fun onFailure(call: Call<DbStatusResponse>, t: Throwable) {
                        // Simple fallback when server unreachable
                        serverLastUpdated.value = "Unavailable"
                    }
                })
            }

            // --- TITLE ---
            // Big themed title for the screen in gold app font
            Text(
                text = "Database Tools",
                color = goldText,
                fontSize = 42.sp,
                fontFamily = appFontFamily,
                letterSpacing = 5.sp
            )

            Spacer(modifier = Modifier.height(20.dp))

            // Description paragraph describing tool usage
            Text(
                text = "This tool lets you manually verify phone numbers against stored reports and view records saved on your device. " +
                        "You can also check phone numbers from SMS messages and get instant results if a match exists.",
                color = goldText,
                fontSize = 18.sp,
                lineHeight = 28.sp
            )

            Spacer(modifier = Modifier.height(30.dp))

            // --- NAVIGATION BUTTONS ---
            // MANUAL CHECK → open number_check route (manual input)
            GoldButton("Number Check") {
                navController.navigate("number_check")
            }

            Spacer(modifier = Modifier.height(40.dp))

            // SHOW REPORTED NUMBERS → open database_browser route for the selected local database
            GoldButton("Show Reported Numbers") {
                // The flag is read at tap time, so it reflects the latest stored preference. For
                // example, with global off and country "France", the name is "France.db"; with
                // global on, it is always "Global.db".
                val dbName = if (isGlobalEnabled) "Global.db" else "${countryHolder.value}.db"
                // The check only asks whether the file exists in the app's databases directory;
                // the browser screen receives just the file name in its route.
                if (context.getDatabasePath(dbName).exists()) {
                    navController.navigate("database_browser/$dbName")
                } else {
                    Toast.makeText(
                        context,
                        "Please download the database first.",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            // --- SWITCH SELECTION ---
            // Visual divider between navigation buttons and global/country switch
            HorizontalDivider(
                modifier = Modifier
                    .fillMaxWidth(0.8f)
                    .padding(top = 30.dp, bottom = 15.dp),
                thickness = 2.dp,
                color = goldText.copy(alpha = 0.8f)
            )

            // Row for "Global Database" toggleable switch
            Row(
                modifier = Modifier
                    .fillMaxWidth(0.8f),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Label for the global toggle
                Text(
                    text = "Global database",
                    color = goldText,
                    fontSize = 16.sp
                )

                // The weighted spacer takes all the free width in the row, which pushes the switch
                // to the right end.
                Spacer(modifier = Modifier.weight(1f))

                // checked is driven only by the stored flag, so the thumb moves after the save
                // finishes and the preference Flow emits the new value.
                Switch(
                    checked = isGlobalEnabled,
                    // When switched, persist preference via coroutine scope
                    onCheckedChange = { newValue ->
                        scope.launch {
                            UserPreferences.saveGlobalDbEnabled(context, newValue)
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

            // Row for "Country Database" which is simply inverse of global
            Row(
                modifier = Modifier
                    .fillMaxWidth(0.8f),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                // The country row shares the same single stored flag as the global row; it has no
                // preference of its own.
                Text(
                    text = "Country database",
                    color = goldText,
                    fontSize = 16.sp
                )

                Spacer(modifier = Modifier.weight(1f))

                // Example: when global is on, this switch shows off; turning it on passes newValue
                // true, which saves global = false, and then both switches flip together.
                Switch(
                    // Country toggle reflects the inverse of global flag
                    checked = !isGlobalEnabled,
                    onCheckedChange = { newValue ->
                        // inverse mapping: if country toggled true → global false
                        scope.launch {
                            UserPreferences.saveGlobalDbEnabled(context, !newValue)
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

            // Spacer before delete button and dialog
            Spacer(modifier = Modifier.height(20.dp))

            // DELETE GLOBAL DATABASE BUTTON — opens the confirmation dialog when tapped
            GoldButton("Delete Global Database") {
                // Nothing is deleted here; deletion happens only through the dialog's DELETE
                // button.
                showDeleteDialog.value = true // shows modal confirmation
            }

            Spacer(modifier = Modifier.height(20.dp))

            // --- INFO SECTION ---
            // Normalize the displayed lastUpdated string to avoid showing "null" text
            val rawLastUpdated = serverLastUpdated.value
            // Sanitized label text for display purposes
            val displayedLastUpdated = when {
                // Maps empty text, the literal "null" in any case, and a single hyphen to the same
                // label; any other string, such as a timestamp, is shown unchanged.
                rawLastUpdated.isNullOrBlank() -> "No reports yet"
                rawLastUpdated.equals("null", ignoreCase = true) -> "No reports yet"
                rawLastUpdated == "-" -> "No reports yet"
                else -> rawLastUpdated
            }

            Spacer(modifier = Modifier.height(20.dp))

            // Centered title for the status panel
            Text(
                text = "Live Global Database Status",
                color = goldText,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )

            Spacer(Modifier.height(8.dp))

            // Display last updated from server (sanitized)
            Text(
                text = "Last updated: $displayedLastUpdated",
                color = goldText,
                fontSize = 16.sp
            )

            // Display number of records reported
            Text(
                text = "Numbers in database: ${serverRecordCount.value}",
                color = goldText,
                fontSize = 16.sp
            )

            // Display DB size in MB returned by server
            Text(
                text = "Database size: ${serverDbSize.value} MB",
                color = goldText,
                fontSize = 16.sp
            )

            // --- DELETE DIALOG ---
            // If showDeleteDialog is true, show a confirmation AlertDialog with two buttons
            if (showDeleteDialog.value) {
                // Dismissing by tapping outside or pressing back only closes the dialog and never
                // deletes anything.
                AlertDialog(
                    onDismissRequest = { showDeleteDialog.value = false }, // dismiss on outside click
                    confirmButton = {
                        SmallGoldButton(
                            "DELETE",
                            onClick = {
                                showDeleteDialog.value = false
                                val dbPath = context.getDatabasePath("Global.db")
                                if (dbPath.exists()) {
                                    try {
                                        // Only Global.db is targeted, whatever the switch shows; a
                                        // country database file is never removed by this screen.
                                        dbPath.delete()
                                        Toast.makeText(
                                            context,
                                            "Global database deleted",
                                            Toast.LENGTH_SHORT
                                        ).show()
                                    } catch (e: Exception) {
                                        Toast.makeText(
                                            context,
                                            "Failed to delete Global database",
                                            Toast.LENGTH_SHORT
                                        ).show()
                                    }
                                } else {
                                    // Reached when the file was never downloaded or was already
                                    // deleted; the dialog has already been closed before this
                                    // message appears.
                                    Toast.makeText(
                                        context,
                                        "Global database not found",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            }
                        )
                    },
                    dismissButton = {
                        SmallGoldButton("CANCEL", onClick = { showDeleteDialog.value = false })
                    },
                    title = {
                        Text(
                            text = "⚠️ PERMANENT ACTION",
                            color = goldText,
                            style = MaterialTheme.typography.titleLarge,
                            textAlign = TextAlign.Center
                        )
                    },
                    text = {
                        Text(
                            text = "This will permanently delete the global database.\n\n" +
                                    "Are you sure you want to continue?",
                            color = goldText
                        )
                    },
                    containerColor = Color(0xFF202020),
                )
            }

            // The weighted spacer takes whatever vertical space is left in the Column, so MAIN
            // MENU and BACK sit at the bottom when there is room to spare.
            Spacer(modifier = Modifier.weight(1f))

            // --- BOTTOM NAVIGATION ---

            GoldButton("MAIN MENU") {
                // navigate adds "main" on top of the back stack instead of returning to an
                // existing entry.
                navController.navigate("main")
            }

            Spacer(modifier = Modifier.height(50.dp))

            GoldButton("BACK") {
                // Returns to whichever screen opened this one; the Boolean result is ignored.
                navController.popBackStack()
            }
        }
    }
}
