/*
 * Shows the app's terms of service as a first-run page that cannot be skipped past by scrolling.
 * The page is a column with two parts: a scrollable text region that fills most of the height, and
 * a fixed BACK button at the bottom. The legal text is kept in a local list of title and body
 * pairs and drawn in order with uniform spacing. Navigation is the only outside effect. Pressing
 * the button sends the NavController to the "firstrun" route.
 */
package com.dalvalix.reporter

import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

import com.dalvalix.reporter.ui.theme.goldText

/**
 * Composable entry point that the navigation graph reaches with its NavController. It keeps no
 * state of its own except the scroll position. The only way it leaves this screen is through the
 * BACK button's callback.
 */
@Composable
fun TermsOfServiceFirstRunScreen(navController: NavController) {
    // All content is handed to TemplateScreen as a trailing lambda. Any shared framing it applies
    // wraps this whole layout.
    TemplateScreen {
        // The scroll state is remembered, so the reading position survives recompositions of this
        // screen. It is created inside the TemplateScreen lambda because the scrollable Box below
        // is the only place that reads it.
        val scrollState = rememberScrollState()

        // The column uses 24dp of horizontal padding and no vertical padding. Its three children
        // are the weighted scroll Box, a 30dp spacer, and the button Box.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 24.dp, vertical = 0.dp),
            verticalArrangement = Arrangement.SpaceBetween,
            horizontalAlignment = Alignment.Start
        ) {
            // weight(1f) gives this Box all the height left after the spacer and button are
            // measured. That keeps the button pinned at the bottom however long the text is.
            // verticalScroll then lets the overflowing text scroll inside that fixed height.
            // Without the weight, the text would push the button off screen.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .verticalScroll(scrollState),
                contentAlignment = Alignment.TopStart
            ) {
                // The inner column has no height modifier. Inside verticalScroll it can grow as
                // tall as the text needs, and the scroll region clips it to the weighted height.
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // The heading sits in a full-width Box with a full-width Text, so
                    // TextAlign.Center can center each line. The "\n\n" in the string leaves a
                    // blank line between the app name and the "TERMS OF SERVICE" line.
                    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                        Text(
                            text = "BRIGHTLINE REPORTER LIVE!\n\nTERMS OF SERVICE",
                            color = goldText,
                            fontSize = 24.sp,
                            fontWeight = FontWeight.Bold,
                            letterSpacing = 2.sp,
                            textAlign = TextAlign.Center,
                            modifier = Modifier.fillMaxWidth()
                        )
                    }

                    // A 16dp gap separates the heading from the revision line.
                    Spacer(modifier = Modifier.height(16.dp))

                    // The revision line is fixed text drawn in gray. It is not read from any data
                    // source, so it must be edited by hand whenever the terms change.
                    Text(
                        text = "Last updated: December 31, 2025",
                        color = Color.Gray,
                        fontSize = 14.sp
                    )

                    // A 32dp gap separates the revision line from the first numbered section.
                    Spacer(modifier = Modifier.height(32.dp))

                    // Section titles paired with their body text
                    val sections = listOf(
                        "1. About the App" to
                            "Brightline Reporter LIVE (\"the App\") allows users to report " +
                            "suspicious, unwanted, or harmful phone calls and to receive " +
                            "warnings during incoming calls. The App relies on user-reported " +
                            "data and local databases and does not guarantee complete accuracy. " +
                            "The App does not replace carrier-level blocking, emergency services, " +
                            "or law enforcement systems. Each user is represented solely by a " +
                            "service-generated anonymous identifier, which does not directly " +
                            "identify you and cannot be used to derive personal information.",

                        "2. User Obligations" to
                            "2.1. You may only report phone numbers that have contacted you personally.\n" +
                            "2.2. You must not knowingly submit false, misleading, or malicious reports.\n" +
                            "2.3. Submitted notes must not contain threats, hate speech, unlawful content, or personal data.\n" +
                            "2.4. You must not attempt to bypass, disable, interfere with, or misuse the App’s security mechanisms, access controls, or usage limits.",

                        "3. How Reports Are Used" to
                            "3.1. Submitted reports are processed and aggregated to help users identify spam, scam, and harmful calling behavior.\n" +
                            "3.2. You retain ownership of any text you submit, but you grant Brightline a non-exclusive, royalty-free license to store, analyze, and present aggregated and anonymized results within the App.\n" +
                            "3.3. Reports are associated only with an anonymous identifier used for abuse prevention and to display reports submitted by you.",

                        "4. Subscription & Access" to
                            "4.1. Free trials and paid subscriptions are handled exclusively through Google Play Billing.\n" +
                            "4.2. Subscription status is linked only to an anonymous user identifier for validation purposes.\n" +
                            "4.3. Access to the App may be limited or suspended if misuse, abuse, or fraudulent activity is detected.",

                        "5. Prohibited Use" to
                            "You may not:\n" +
                            "• use automated tools, scripts, or bots to generate reports;\n" +
                            "• submit false, manipulated, or mass-generated data;\n" +
                            "• attempt to access, analyze, or reverse-engineer the App or its communication mechanisms;\n" +
                            "• submit personal data relating to third parties;\n" +
                            "• use the App for harassment, abuse, or unlawful purposes.",

                        "6. Privacy & Data Protection" to
                            "6.1. The App processes only the minimum data required for functionality, including reported phone numbers, call type, optional notes, country selection, and an anonymous identifier.\n" +
                            "6.2. The App does not store personal data such as names, email addresses, contact lists, or device identifiers.\n" +
                            "6.3. For full details on data processing and user rights, please refer to the Privacy Policy.",

                        "7. Intellectual Property" to
                            "All branding, design elements, names, logos, software systems, and database " +
                            "structures are the exclusive property of Brightline Software. " +
                            "You may not copy, reproduce, distribute, or modify any part of the App " +
                            "without prior written permission.",

                        "8. Disclaimer" to
                            "The App is provided \"as is\" and \"as available.\" Brightline does not guarantee " +
                            "the completeness, accuracy, or reliability of user-submitted reports or " +
                            "uninterrupted availability of the service. Use of the App and reliance on " +
                            "its information is at your own risk.",

                        "9. Limitation of Liability" to
                            "To the maximum extent permitted by law, Brightline shall not be liable for any " +
                            "damages arising from the use of, or inability to use, the App, including " +
                            "inaccurate reports or service interruptions.",

                        "10. Abuse, Misuse & Restrictions" to
                            "We reserve the right to temporarily or permanently restrict access to the " +
                            "App if abuse, misuse, or attempts to interfere with the service are detected. " +
                            "Restrictions may be applied automatically and without prior notice.",

                        "11. Changes to These Terms" to
                            "These Terms may be updated periodically. The most current version will always " +
                            "be available within the App."
                    )

                    // Each Pair is split into title and content, and the list order is the display
                    // order. Sections are numbered inside the strings, so inserting one means
                    // renumbering the titles by hand. Body strings use "\n" to put each sub-clause
                    // or bullet on its own line.
                    sections.forEach { (title, content) ->
                        Text(
                            text = title,
                            color = goldText,
                            fontSize = 18.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                        // An 8dp gap separates a section title from its body.
                        Spacer(modifier = Modifier.height(8.dp))
                        // Body text is 15sp, against 18sp for titles. Weight and size are the only
                        // visual differences, since both use goldText.
                        Text(
                            text = content,
                            color = goldText,
                            fontSize = 15.sp
                        )
                        // The trailing 24dp gap is added after every section, including the last
                        // one. That gap also serves as the space before the acceptance note, so
                        // the note needs no spacer of its own.
                        Spacer(modifier = Modifier.height(24.dp))
                    }

                    // Final acceptance note
                    Text(
                        text = "By using the App, you agree to these Terms.",
                        color = goldText,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            }

            // This spacer sits outside the scroll region, so the 30dp gap above the button stays
            // visible at every scroll position.
            Spacer(modifier = Modifier.height(30.dp))

            // The Box fills the width so that BottomCenter can center the button horizontally
            // under the text.
            Box(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.BottomCenter
            ) {
                // GoldButton receives the label and the click lambda positionally, in that order.
                GoldButton(
                    "BACK",
                    {
                        // This navigates forward to the "firstrun" route instead of popping this
                        // entry from the back stack. The route must be registered in the
                        // NavController's graph, or the call fails when the button is pressed.
                        navController.navigate("firstrun")
                    }
                )
            }
        }
    }
}
