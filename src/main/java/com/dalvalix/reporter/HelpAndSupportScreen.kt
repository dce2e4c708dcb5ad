/*
 * Renders a static help screen with contact, usage, FAQ and notice sections, and ends the
 * scrolling area with the user's subscription expiry, fetched once from the server. A one-time
 * LaunchedEffect reads the stored ID and the first selected country, calls the subscription
 * endpoint, and writes the parsed expiry date and a non-negative day count into two remembered
 * state holders. Composition reads those holders to choose between the subscription details and a
 * red fallback message. The layout splits into a weighted scrolling column and a fixed button area
 * beneath it, so the navigation buttons stay visible whatever the scroll position.
 */
package com.dalvalix.reporter

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.dalvalix.reporter.ui.theme.appFontFamily
import com.dalvalix.reporter.ui.theme.goldText
import java.time.LocalDate
import java.time.temporal.ChronoUnit
import kotlinx.coroutines.flow.firstOrNull

@Composable
fun HelpAndSupportScreen(navController: NavController) {
    TemplateScreen {
        // The scroll state is remembered across recompositions, so the reading position in the
        // long text holds when the subscription state updates and triggers a recomposition.
        val scrollState = rememberScrollState()
        val context = LocalContext.current
        // Starts null and stays null unless the fetch fully succeeds. Plain remember does not
        // survive a configuration change, so a rotation recreates the composition, resets this to
        // null and runs the effect again.
        val expiryDate = remember { mutableStateOf<LocalDate?>(null) }
        // Days left until expiry, written right after expiryDate in the same success path.
        val remainingDays = remember { mutableStateOf<Int?>(null) }

        // Φόρτωση δεδομένων συνδρομής
        LaunchedEffect(Unit) {
            // With no stored ID the effect ends quietly and the screen keeps the fallback message.
            val unikID = UserPreferences.getUnikID(context) ?: return@LaunchedEffect
            // firstOrNull takes only the first value of the country flow and stops collecting, so
            // a country change made later does not trigger a new fetch from this screen. An empty
            // flow or a null first value also ends the effect.
            val country = UserPreferences.getSelectedCountry(context).firstOrNull() ?: return@LaunchedEffect
            try {
                // A new service proxy is built from the shared client on each run of the effect.
                val api = RetrofitClient.client.create(ApiService::class.java)
                val status = api.getSubscriptionStatus(unikID, country)
                // A null expiry leaves both states untouched, so the fallback text stays.
                val expiryStr = status.subscriptionExpiry
                if (expiryStr != null) {
                    // LocalDate.parse expects an ISO year-month-day string. Any other format
                    // throws here, before any state is written, and lands in the catch.
                    val expiry = LocalDate.parse(expiryStr)
                    expiryDate.value = expiry
                    val today = LocalDate.now()
                    // Counts whole days from today to expiry. An expiry ten days ahead gives 10.
                    // One three days past gives -3, which coerceAtLeast turns into 0, so an
                    // expired subscription shows 0 rather than a negative count.
                    remainingDays.value = ChronoUnit.DAYS.between(today, expiry).toInt().coerceAtLeast(0)
                }
            } catch (e: Exception) {
                // Network, HTTP and parse failures all end here. The error is only printed, and
                // the user sees the fallback message with no retry on this screen.
                e.printStackTrace()
            }
        }

        // The outer column fills the screen. The inner column's weight(1f) takes whatever height
        // the button box below leaves, so the buttons stay pinned while only the text above
        // scrolls.
        Column(modifier = Modifier.fillMaxSize().padding(horizontal = 24.dp)) {
            // Scrollable content
            Column(modifier = Modifier.weight(1f).verticalScroll(scrollState)) {
                Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                    // The title is centred by its full-width Box, while the section headings below
                    // stay left-aligned.
                    Text("Help and Support", color = goldText, fontSize = 42.sp, fontWeight = FontWeight.Bold, fontFamily = appFontFamily, letterSpacing = 3.sp)
                }
                Spacer(Modifier.height(36.dp))

                Text("Contact Us", color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Normal, lineHeight = 32.sp)
                Spacer(Modifier.height(12.dp))
                Text(
                    text = "If you need support or have questions, contact us at the email below.",
                    color = goldText,
                    fontSize = 18.sp,
                    lineHeight = 22.sp
                )
                Spacer(Modifier.height(12.dp))
                // The address text itself is the tap target that opens an email composer.
                Text(
                    text = "support@helpdesk.example",
                    color = Color.White,
                    fontSize = 20.sp,
                    lineHeight = 24.sp,
                    modifier = Modifier.clickable {
                        // ACTION_SENDTO with a mailto URI limits matching apps to those that
                        // handle mail addressing, and the subject extra pre-fills the message.
                        val intent = Intent(Intent.ACTION_SENDTO).apply {
                            data = Uri.parse("mailto:support@helpdesk.example")
                            putExtra(Intent.EXTRA_SUBJECT, "Sample App Support")
                        }
                        // Wrapping the intent in a chooser makes the system ask which mail app to
                        // use each time instead of going straight to a saved default.
                        context.startActivity(Intent.createChooser(intent, "Send email"))
                    }
                )
                Spacer(Modifier.height(40.dp))

                Text("How to Use the App", color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Normal, lineHeight = 32.sp)
                Spacer(Modifier.height(12.dp))
                // Static usage guide in one Text. The double newlines leave a blank line between
                // bullets, so no separate composables are needed.
                Text(
                    text =
                        "• Download or update database from the Notifications screen. This keeps your device synced with the most recent reports for your country.\n\n" +
                                "• Use Database Tools to manually check any phone number. All lookups are instant and fully offline — no data ever leaves your device.\n\n" +
                                "• Use Number Check to verify SMS sender numbers. If the sender appears in the database, the result is shown immediately.\n\n" +
                                "• Review all your previously submitted reports in the Show Reported Numbers section. This gives you a clear overview of everything stored locally.\n\n" +
                                "• Incoming call detection works automatically once the required permissions are granted. During a call, the app checks the number in real time using your local database.\n\n" +
                                "• To avoid unnecessary warnings, saved contacts always have priority. If a number is stored in your phonebook, the app will not display alerts for it — even if it appears in the database. This prevents misuse and ensures the feature cannot be used against known contacts.\n\n" +
                                "• To report a number, open the Report Number section and enter the phone number exactly as it appears on your device. Select the appropriate report type and add a short note before submitting.\n\n" +
                                "• When submitting a report, notes must remain factual and respectful. Offensive, abusive, or defamatory content is not tolerated and may result in restricted access.\n\n" +
                                "• You can edit or remove only the reports you have personally submitted. Reports created by other users cannot be modified.\n\n" +
                                "• Each phone number can be reported only once per user. This rule prevents duplicate submissions and helps maintain data quality.",
                    color = goldText,
                    fontSize = 16.sp,
                    lineHeight = 26.sp
                )
                Spacer(Modifier.height(40.dp))

                Text("Frequently Asked Questions", color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Normal, lineHeight = 32.sp)
                Spacer(Modifier.height(12.dp))
                // Each FAQ entry puts the question and its answer on consecutive lines with a
                // single newline, and entries are separated by a blank line.
                Text(
                    text =
                        "• Why do I need the local database?\nThe app works offline and checks numbers instantly, so the local database is required.\n\n" +
                                "• Why does Number Check say \"No match\"?\nIt simply means the number has not been reported in your country’s database.\n\n" +
                                "• Why do notifications not show on Xiaomi devices?\nXiaomi requires additional manual permissions. Use Advanced Settings to configure them.\n\n" +
                                "• Does the app store my phone number or contacts?\nNo. The app stores no personal numbers or contacts. It only saves your hashed Unique ID and the read-only lookup database used for offline detection.\n\n" +
                                "• What is the Unique ID used for?\nIt’s an anonymous identifier that links your subscription to your device.\n\n" +
                                "• Why doesn’t my report appear immediately?\nReports go through a short verification and synchronization process before appearing in the database.\n\n" +
                                "• Why am I not warned about a number saved in my contacts?\nSaved contacts always have priority to avoid false alerts and misuse.",
                    color = goldText,
                    fontSize = 16.sp,
                    lineHeight = 26.sp
                )
                Spacer(Modifier.height(40.dp))

                Text("Additional information", color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.Normal, lineHeight = 32.sp)
                Spacer(Modifier.height(12.dp))
                Text(
                    text =
                        "• The app works in offline mode once the database is downloaded. Most features remain fully functional without an active internet connection.\n\n" +
                                "• Database updates occur only when new data is available. If no changes are detected, no download is performed to save bandwidth.\n\n" +
                                "• All checks and reports are country-specific. Numbers are matched only against the database of the selected country.\n\n" +
                                "• The app never uploads your contacts, call history, or SMS content. Only the reported number and selected report details are processed.\n\n" +
                                "• An active subscription is required to ensure the app works as intended and to access continuously updated databases.",
                    color = goldText,
                    fontSize = 16.sp,
                    lineHeight = 26.sp
                )
                Spacer(Modifier.height(40.dp))

                Text(
                    "Usage & Data Integrity Notice",
                    color = Color.White,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Normal,
                    lineHeight = 32.sp
                )

                Spacer(Modifier.height(12.dp))
                Text(
                    "• Newly submitted reports may not appear immediately in the database. A short verification and synchronization process is applied before publication.\n\n" +
                            "• Users are responsible for the accuracy of their reports. Intentionally false or abusive submissions may result in restricted access.\n\n" +
                            "• Only report numbers that have contacted you directly. All reports are linked to your anonymous identifier and help improve the accuracy of the database for other users.\n\n" +
                            "• Some features may rely on country-level databases. Global visibility, if available, is provided separately.",
                    color = goldText,
                    fontSize = 16.sp,
                    lineHeight = 26.sp
                )
                Spacer(Modifier.height(40.dp))

                Text(
                    "Dealing With a Potential Scam Call",
                    color = Color.White,
                    fontSize = 24.sp,
                    fontWeight = FontWeight.Normal,
                    lineHeight = 32.sp
                )
                Spacer(Modifier.height(12.dp))
                // Unlike the earlier lists, these bullets use single newlines, so they render with
                // no blank lines between them.
                Text(
                    "• Do not share any personal or sensitive information.\n" +
                            "• Check the phone number in the app immediately.\n" +
                            "• Block the caller if necessary.\n" +
                            "• Report the number in the app so other users are informed.\n" +
                            "• If needed, report the incident to your mobile provider or local authorities.",
                    color = goldText,
                    fontSize = 16.sp,
                    lineHeight = 26.sp
                )
                Spacer(Modifier.height(40.dp))

                // Subscription Section
                Text("Your Subscription", color = goldText, fontSize = 20.sp, fontWeight = FontWeight.Normal, lineHeight = 32.sp)
                Spacer(Modifier.height(12.dp))
                // Both states are set together after a successful fetch, so this branch shows only
                // then. Before the fetch finishes, and after any early return or failure, the red
                // fallback shows instead, which means it also appears briefly while loading.
                if (expiryDate.value != null && remainingDays.value != null) {
                    Text("Days remaining: ${remainingDays.value}", color = Color.White, fontSize = 18.sp, lineHeight = 26.sp)
                    Spacer(Modifier.height(6.dp))
                    // LocalDate's toString prints the ISO year-month-day form, the same form the
                    // server value was parsed from.
                    Text("Renewal date: ${expiryDate.value}", color = Color.White, fontSize = 20.sp, lineHeight = 26.sp)
                } else {
                    Text("Subscription info not available.", color = Color(0xFFE04A4A), fontSize = 24.sp, lineHeight = 24.sp)
                }
                // The trailing space keeps the last line clear of the fixed button area when
                // scrolled to the end.
                Spacer(Modifier.height(30.dp))
            }

            // Fixed bottom buttons
            Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    // This gap separates the scrolled content from the first button.
                    Spacer(Modifier.height(20.dp))
                    // MAIN MENU pushes a new destination; BACK pops this screen.
                    GoldButton("MAIN MENU") { navController.navigate("main") }
                    Spacer(Modifier.height(50.dp))
                    // Returns to the screen that opened this one (settings).
                    GoldButton("BACK") { navController.popBackStack() }
                }
            }
        }
    }
}
