/*
 * Renders a first-run form that collects an email address, a country and acceptance of the terms,
 * and passes them to registerAndContinue once all three checks pass. Every value lives in a
 * remembered MutableState holder inside the composable, so each edit triggers recomposition, which
 * recomputes the email error flag, the Next button's enabled state and the dropdown's displayed
 * text. A LaunchedEffect loop polls checkServerHealth in the background and writes the result to
 * serverAvailable, which shows or hides a red notice. Navigation goes through the given
 * NavController: to "terms_firstrun" from the terms link, and through registerAndContinue after a
 * valid submit.
 */
package com.dalvalix.reporter

import android.util.Patterns
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuAnchorType
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.dalvalix.reporter.ui.theme.appFontFamily
import com.dalvalix.reporter.ui.theme.goldText
import com.dalvalix.reporter.util.CountryList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The opt-in is required because ExposedDropdownMenuBox, its menuAnchor modifier and
 * ExposedDropdownMenuAnchorType are experimental Material3 APIs used further down.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun FirstRunSplashScreen(navController: NavController) {
    // The Context is read here, in composable scope, because LocalContext cannot be read inside
    // the launched coroutine that later hands it to registerAndContinue.
    val context = LocalContext.current
    // Coroutines started from this scope belong to the composition, so they are cancelled once the
    // screen leaves it.
    val scope = rememberCoroutineScope()
    // Starts empty, so the email pattern check fails and the Next button stays disabled until a
    // matching address is typed.
    val email = remember { mutableStateOf("") }
    // Null means no country has been chosen yet; once a menu item is picked, it holds the value
    // from CountryList.getFormatted rather than the display name shown in the menu.
    val selectedCountry = remember { mutableStateOf<String?>(null) }
    // Flipped by the dropdown box's onExpandedChange and reset to false by a dismiss or an item
    // click.
    val dropdownExpanded = remember { mutableStateOf(false) }
    val acceptedTerms = remember { mutableStateOf(false) }
    // Set to true on each Next press and never reset here, so the email error outline can only
    // appear after the first submit attempt.
    val submitted = remember { mutableStateOf(false) }
    // Only read in this composable, to swap the button label for a spinner; nothing in this file
    // sets it.
    val isLoading = remember { mutableStateOf(false) }
    // Starts true, so the red notice stays hidden until a health check actually returns false or
    // throws.
    val serverAvailable = remember { mutableStateOf(true) }

    // Read on every recomposition; the order of this list is the order of the menu items.
    val countryList = CountryList.displayNames

    // Periodic server-availability check (non-blocking). Runs in background and updates UI state.
    // If the server stops responding, the big red notice will appear.
    LaunchedEffect(Unit) {
        // The loop has no exit of its own: it stops only when the effect's coroutine is cancelled,
        // and the Unit key means it starts once and is not restarted by recomposition.
        while (true) {
            val ok = try {
                // checkServerHealth runs on the IO dispatcher so a slow or blocking check never
                // stalls the UI thread. Any Exception it throws counts as "server down" instead of
                // ending the loop.
                withContext(Dispatchers.IO) { checkServerHealth() }
            } catch (_: Exception) {
                // A cancellation thrown during the check is also caught here, but the following
                // delay rethrows it because the job is already cancelled, so the loop still stops.
                false
            }
            // mutableStateOf compares by equality by default, so writing the same result again
            // triggers no recomposition; only a change between up and down redraws the notice.
            serverAvailable.value = ok
            // The wait starts after the check returns, so checks are six seconds plus the check's
            // own duration apart.
            delay(6000)
        }
    }

    // Everything below is the content lambda passed to TemplateScreen: a fixed header column
    // followed by a scrollable form.
    TemplateScreen {
        // Logo/title state: keep logo, title and slogan at top
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Header - logo + title + slogan
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Header - Logo
                Image(
                    painter = painterResource(id = R.drawable.dalvalix_logo),
                    contentDescription = "DalvaLix Logo",
                    modifier = Modifier
                        .fillMaxWidth()
                )
                // Spacers like this one set the fixed vertical gaps between the logo, title and
                // slogan.
                Spacer(modifier = Modifier.height(20.dp))

                Text(
                    text = "Dalvalix Reporter LIVE!",
                    color = goldText,
                    fontSize = 32.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = appFontFamily,
                    letterSpacing = 2.sp,
                )
                Spacer(modifier = Modifier.height(10.dp))
                Text(
                    text = "Your report helps protect others",
                    color = goldText,
                    fontSize = 22.sp,
                    fontFamily = appFontFamily,
                    letterSpacing = 2.sp,
                )
            }
        }

        // State: Container
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.TopStart
        ) {

            // verticalScroll is applied before padding, so the horizontal padding scrolls together
            // with the form content.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = 24.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // These fixed gaps keep the spacing stable whether or not the server notice below
                // is showing.
                Spacer(modifier = Modifier.height(10.dp))

                // Empty status area
                Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                }

                Spacer(modifier = Modifier.height(10.dp))

                // Server notice: show large red message if server unreachable
                if (!serverAvailable.value) {
                    Text(
                        text = "NO COMMUNICATION TO SERVER",
                        modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                        color = Color.Red,
                        fontSize = 30.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = appFontFamily,
                        textAlign = TextAlign.Center
                    )
                }

                Spacer(modifier = Modifier.height(50.dp))

                // State: Provide your email to initiate secure access
                Text(
                    text = "Provide your email to initiate secure access",
                    color = goldText,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = appFontFamily
                )
                Spacer(modifier = Modifier.height(10.dp))
                OutlinedTextField(
                    value = email.value,
                    onValueChange = { email.value = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("Email") },
                    isError = submitted.value && !Patterns.EMAIL_ADDRESS.matcher(email.value).matches(),
                    singleLine = true,
                    shape = RoundedCornerShape(20.dp),
                    colors = TextFieldDefaults.colors(
                        focusedTextColor = Color.White,
                        unfocusedTextColor = goldText,
                        focusedContainerColor = Color.Transparent,
                        unfocusedContainerColor = Color.Transparent,
                        disabledContainerColor = Color.Transparent,
                        focusedIndicatorColor = goldText, // Color when the field is active
                        unfocusedIndicatorColor = goldText, // Color when the field is not active
                    )
                )

                // State: Select your country
                Spacer(modifier = Modifier.height(30.dp))
                Text(
                    text = "Select your country",
                    color = goldText,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = appFontFamily
                )
                Spacer(modifier = Modifier.height(10.dp))

                // State: Country drop-down menu
                ExposedDropdownMenuBox(
                    expanded = dropdownExpanded.value,
                    onExpandedChange = { dropdownExpanded.value = !dropdownExpanded.value }
                ) {
                    // Display the selected country with proper formatting
                    val displayValue = CountryList.getDisplay(selectedCountry.value ?: "") ?: ""

                    // The field is readOnly and its onValueChange ignores input; the
                    // PrimaryNotEditable anchor type makes a tap open the menu instead of a
                    // keyboard.
                    OutlinedTextField(
                        value = displayValue,
                        onValueChange = {},
                        modifier = Modifier
                            .menuAnchor(ExposedDropdownMenuAnchorType.PrimaryNotEditable)
                            .fillMaxWidth(),
                        readOnly = true,
                        trailingIcon = {
                            ExposedDropdownMenuDefaults.TrailingIcon(expanded = dropdownExpanded.value)
                        },
                        shape = RoundedCornerShape(20.dp),
                        colors = TextFieldDefaults.colors(
                            focusedTextColor = Color.White,
                            unfocusedTextColor = goldText,
                            focusedContainerColor = Color.Transparent,
                            unfocusedContainerColor = Color.Transparent,
                            disabledContainerColor = Color.Transparent,
                            focusedIndicatorColor = goldText, // Color when the field is active
                            unfocusedIndicatorColor = goldText, // Color when the field is not active
                        )
                    )

                    // State Menu
                    ExposedDropdownMenu(
                        expanded = dropdownExpanded.value,
                        onDismissRequest = { dropdownExpanded.value = false },
                        modifier = Modifier
                            .border(2.dp, goldText, RoundedCornerShape(20.dp))
                            .background(Color(0xFF202020))
                            .clip(RoundedCornerShape(20.dp))
                    ) {
                        // One menu item per display name. On click, the item stores getFormatted's
                        // result and closes the menu; if that result were null, the selection
                        // would still count as not made and Next would stay disabled.
                        countryList.forEach { country ->
                            DropdownMenuItem(
                                text = { Text(country, color = goldText) },
                                onClick = {
                                    val countryCode = CountryList.getFormatted(country)
                                    selectedCountry.value = countryCode
                                    dropdownExpanded.value = false
                                }
                            )
                        }
                    }
                }

                // Accept ToS
                Spacer(modifier = Modifier.height(30.dp))
                // The text is static and changes no state; only the checkbox below records
                // acceptance.
                Text(
                    text = "DISCLAIMER:\n\nYour email is used only once to generate your secure access ID.\nIt is never stored on our servers and cannot be traced back to you.\nCommunication with the server is protected and designed to ensure full privacy.\nNo personal profile, logs, or identifying data are kept.\n\nPlease review the Terms of Service before continuing.",
                    color = Color.LightGray, // Set text color
                    fontSize = 18.sp, // Adjust font size
                    fontFamily = appFontFamily, // Apply your custom font
                    lineHeight = 20.sp, // Add spacing between lines
                )

                // These gaps between the form sections are fixed and take no part in the layout
                // logic.
                Spacer(modifier = Modifier.height(30.dp))

                // State Checkbox (Accept Terms)
                Row(
                    modifier = Modifier.fillMaxWidth().padding(start = 4.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Only the checkbox writes acceptedTerms; the label next to it does not toggle
                    // it.
                    Checkbox(
                        checked = acceptedTerms.value,
                        onCheckedChange = { acceptedTerms.value = it },
                        modifier = Modifier
                            .size(20.dp),
                        colors = CheckboxDefaults.colors(
                            checkedColor = goldText, // Background color when checked
                            uncheckedColor = goldText, // Border color when unchecked
                            checkmarkColor = Color.Black // Checkmark color
                        )
                    )
                    Text(
                        text = buildAnnotatedString {
                            append("I accept the ")
                            withStyle(
                                style = SpanStyle(
                                    color = goldText,
                                    fontWeight = FontWeight.Bold
                                )
                            ) {
                                append("Terms of Service")
                            }
                        },
                        modifier = Modifier
                            .clickable {
                                // The route string must match a destination registered in the
                                // app's nav graph, or navigate throws at runtime.
                                navController.navigate("terms_firstrun")
                            }
                            .padding(start = 6.dp),
                        color = goldText,
                        fontSize = 18.sp
                    )
                }
                // This gap separates the checkbox row from the Next button.
                Spacer(modifier = Modifier.height(40.dp))

                // Next button
                Button(
                    onClick = {
                        submitted.value = true
                        val isEmailValid = Patterns.EMAIL_ADDRESS.matcher(email.value).matches()
                        if (isEmailValid && acceptedTerms.value && selectedCountry.value != null) {
                            // onClick repeats the three checks that also drive enabled: a valid
                            // email, accepted terms and a chosen country. registerAndContinue gets the
                            // state holders themselves, so it can read the current email and
                            // country and change isLoading. The coroutine uses the composition
                            // scope, so it is cancelled if this screen leaves composition.
                            scope.launch {
                                // Submit email
                                registerAndContinue(context, navController, isLoading, email, selectedCountry)
                            }
                        }
                    },
                    modifier = Modifier
                        .fillMaxWidth(0.8f)
                        .height(40.dp)
                        .border(
                            BorderStroke(2.dp, goldText),
                            RoundedCornerShape(20.dp)
                        ),
                    enabled = acceptedTerms.value &&
                            selectedCountry.value != null &&
                            Patterns.EMAIL_ADDRESS.matcher(email.value).matches(),
                    shape = RoundedCornerShape(20.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color.Transparent,
                        contentColor = goldText
                    )
                ) {
                    // The spinner replaces the label while isLoading is true; the button's enabled
                    // state does not depend on isLoading.
                    if (isLoading.value) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(24.dp),
                            color = Color.Black,
                            strokeWidth = 2.dp
                        )
                    } else {
                        // Shown whenever no load is in progress, including while the button is
                        // disabled for incomplete input.
                        Text(
                            "Next",
                            fontSize = 16.sp,
                            fontWeight = FontWeight.Medium,
                            letterSpacing = 1.1.sp
                        )
                    }
                }
            }
        }
    }
}
