/*
 * Shows a fixed terms-of-service page inside TemplateScreen. The page has a scrollable text area
 * and a footer with two GoldButton actions that stays in place below it. The text area holds a
 * centered heading, an update notice in gray, eleven numbered title and body sections built from
 * one list, and a closing agreement line. A single remembered scroll state drives only the text
 * area, and its weight gives it whatever height the footer leaves, so the buttons stay on screen
 * while the text scrolls. Both buttons act on the NavController passed in: one navigates to the
 * "main" route and the other pops the back stack.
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
 * The screen has no state of its own apart from the scroll position, and its only dependency is
 * the NavController that the caller supplies.
 */
@Composable
fun TermsOfServiceScreen(navController: NavController) {
    TemplateScreen {
        // rememberScrollState keeps the scroll offset across recompositions, so redrawing does not
        // jump back to the top; only the Box below reads it.
        val scrollState = rememberScrollState()

        // The 24dp horizontal padding is set on this outer column, so it applies to both the
        // scroll area and the footer.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Column measures the unweighted footer first, and weight(1f) then gives this Box the
            // height that is left. Without the weight, long text could push the buttons off the
            // screen. verticalScroll comes after weight, so the scroll container has a bounded
            // height while its content can be taller.
            Box(modifier = Modifier
                .weight(1f)
                .verticalScroll(scrollState),
                contentAlignment = Alignment.TopStart
            ) {
                // Inside verticalScroll this column is measured with unbounded height, so the
                // total height of its children sets how far the user can scroll.
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // The Text inside also uses fillMaxWidth, so the visible centering comes from
                    // its TextAlign.Center rather than from this Box's contentAlignment.
                    Box(
                        modifier = Modifier.fillMaxWidth(),
                        contentAlignment = Alignment.Center
                    ) {
                        // The "\n\n" puts the app name and the heading in one Text with a blank
                        // line between them, so both share the same style.
                        Text(
                            "NORTHWIND REPORTER LIVE!\n\n" +
                                    "TERMS OF SERVICE",
                            modifier = Modifier.fillMaxWidth(),
                            color = goldText,
                            fontSize = 24.sp,
                            fontWeight = FontWeight.Bold,
                            letterSpacing = 2.sp,
                            textAlign = TextAlign.Center
                        )
                    }

                    // The spacers step up from 16dp to 32dp, which keeps the update notice closer
                    // to the heading than to the first section.
                    Spacer(Modifier.height(16.dp))
                    // Gray sets this notice apart from the gold used for all other text on the
                    // page.
                    Text(
                        text = "Last updated: December 31, 2025",
                        color = Color.Gray,
                        fontSize = 14.sp
                    )
                    Spacer(Modifier.height(32.dp))

                    // Each entry is a Pair made with `to`, the title first and the body second.
                    // List order is the order shown on screen. Bodies use "\n" to break
                    // sub-clauses onto their own lines. A new section needs only one more pair
                    // here. The list is rebuilt on each recomposition.
                    val sections = listOf(
                        "1. About the App" to
                                "Northwind Reporter LIVE (\"the App\") allows users to report suspicious, unwanted, or harmful phone calls " +
                                "and to receive warnings during incoming calls. The App relies on user-reported data and local databases " +
                                "and does not guarantee complete accuracy. The App does not replace carrier-level blocking, emergency " +
                                "services, or law enforcement systems. Each user is represented solely by a service-generated anonymous " +
                                "identifier, which does not directly identify you and cannot be used to derive personal information.",

                        "2. User Obligations" to
                                "2.1. You may only report phone numbers that have contacted you personally.\n" +
                                "2.2. You must not knowingly submit false, misleading, or malicious reports.\n" +
                                "2.3. Submitted notes must not contain threats, hate speech, unlawful content, or personal data.\n" +
                                "2.4. You must not attempt to bypass, disable, interfere with, or misuse the App’s security mechanisms, " +
                                "access controls, or usage limits.",

                        "3. How Reports Are Used" to
                                "3.1. Submitted reports are processed and aggregated to help users identify spam, scam, and harmful calling behavior.\n" +
                                "3.2. You retain ownership of any text you submit, but you grant Northwind a non-exclusive, royalty-free license " +
                                "to store, analyze, and present aggregated and anonymized results within the App.\n" +
                                "3.3. Reports are associated only with an anonymous identifier used for abuse prevention and to display " +
                                "reports submitted by you.",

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
                                "6.1. The App processes only the minimum data required for functionality, including reported phone numbers, " +
                                "call type, optional notes, country selection, and an anonymous identifier.\n" +
                                "6.2. The App does not store personal data such as names, email addresses, contact lists, or device identifiers.\n" +
                                "6.3. For full details on data processing and user rights, please refer to the Privacy Policy.",

                        "7. Intellectual Property" to
                                "All branding, design elements, names, logos, software systems, and database structures are the exclusive property of Northwind Labs. " +
                                "You may not copy, reproduce, distribute, or modify any part of the App without prior written permission.",

                        "8. Disclaimer" to
                                "The App is provided \"as is\" and \"as available.\" Northwind does not guarantee the completeness, accuracy, " +
                                "or reliability of user-submitted reports or uninterrupted availability of the service. Use of the App and " +
                                "reliance on its information is at your own risk.",

                        "9. Limitation of Liability" to
                                "To the maximum extent permitted by law, Northwind shall not be liable for any damages arising from the use of, " +
                                "or inability to use, the App, including inaccurate reports or service interruptions.",

                        "10. Abuse, Misuse & Restrictions" to
                                "We reserve the right to temporarily or permanently restrict access to the App if abuse, misuse, or attempts to " +
                                "interfere with the service are detected. Restrictions may be applied automatically and without prior notice.",

                        "11. Changes to These Terms" to
                                "These Terms may be updated periodically. The most current version will always be available within the App."
                    )

                    // Each Pair is destructured into title and body, and each section draws a
                    // title, an 8dp gap, the body and a 24dp gap. With eleven sections that is 11
                    // × 32 = 352dp of spacing, and the last section's 24dp also separates it from
                    // the closing line.
                    sections.forEach { (title, body) ->
                        Text(
                            title,
                            color = goldText,
                            fontSize = 18.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                        Spacer(Modifier.height(8.dp))
                        Text(
                            text = body,
                            color = goldText,
                            fontSize = 15.sp
                        )
                        Spacer(Modifier.height(24.dp))
                    }

                    // This line sits inside the scrolled column, so it only appears once the user
                    // scrolls to the end of the sections.
                    Text(
                        text = "By using the App, you agree to these Terms.",
                        color = goldText,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            }
            // This spacer is outside the scroll area. It counts as part of the footer height that
            // is taken away before the weighted Box gets its space.
            Spacer(Modifier.height(20.dp))

            // The full-width Box centers the button column horizontally inside the padded area.
            Box(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.Center
            ) {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // No popUpTo or other options are passed, so this screen stays on the back
                    // stack under the main destination.
                    GoldButton(title = "MAIN MENU" ) {
                        navController.navigate("main")
                    }

                    // A 50dp gap keeps the two buttons well apart, which makes a wrong tap less
                    // likely.
                    Spacer(Modifier.height(50.dp))
                    // This pops this screen, returning to settings.
                    GoldButton(title = "BACK" ) {
                        // The Boolean from popBackStack is ignored; if this screen is the only
                        // entry on the stack, nothing is popped and the screen stays shown.
                        navController.popBackStack()
                    }
                }
            }
        }
    }
}
