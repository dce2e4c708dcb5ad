/*
 * Builds the report form from remembered Compose state and submits it through sendReport, which
 * receives the state holders themselves so it can read current values and clear isSubmitting.
 * sendReport first checks the local cooldown for new reports. It then asks the country's local
 * SQLite database, off the main thread, whether this unik ID already reported the number, and
 * rejects actions that contradict that answer. Otherwise it posts a ReportRequest through
 * RetrofitClient, updates the cooldown and navigates to a confirmation route, while failures end
 * in a toast. isSubmitting keeps the button disabled from the click until sendReport clears it on
 * whichever path it takes.
 */
package com.dalvalix.reporter

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.widget.Toast
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.dalvalix.reporter.ui.theme.appFontFamily
import com.dalvalix.reporter.ui.theme.goldText
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.HttpException

/**
 * The report form: an action (new, edit or remove), the number, its call type and a description,
 * sent for the country saved at registration.
 */
@Composable
fun ReportScreen(navController: NavController) {
    TemplateScreen {
        val context = LocalContext.current
        val scope = rememberCoroutineScope()
        // The action strings must stay the exact lowercase values that sendReport compares
        // against; ReportChoices uppercases them only for display.
        val selectedAction = remember { mutableStateOf("new") }
        val phoneNumber = remember { mutableStateOf("") }
        // Null means no call type has been picked, which keeps SUBMIT disabled unless the action
        // is remove.
        val selectedCallType = remember { mutableStateOf<String?>(null) }
        val description = remember { mutableStateOf("") }
        // Stays empty until the LaunchedEffect loads it; it names the local database file and
        // fills the request's country.
        val savedCountry = remember { mutableStateOf("") }
        val isSubmitting = remember { mutableStateOf(false) }
        // Recomputed on every recomposition; it hides the call-type and description fields, and
        // sendReport uses it to send fixed values instead of them.
        val isRemove = selectedAction.value == "remove"

        // The Unit key runs the load once while the screen stays composed; a null preference
        // becomes an empty string.
        LaunchedEffect(Unit) {
            savedCountry.value = UserPreferences.getSelectedCountryValue(context) ?: ""
        }

        val fieldColors = OutlinedTextFieldDefaults.colors(cursorColor = goldText, focusedBorderColor = goldText, unfocusedBorderColor = goldText.copy(alpha = 0.5f))
        Column(
            modifier = Modifier.fillMaxSize().padding(horizontal = 24.dp).verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text("Report a Number", color = goldText, fontSize = 36.sp, fontFamily = appFontFamily, letterSpacing = 3.sp)
            Spacer(modifier = Modifier.height(20.dp))
            ReportChoices(listOf("new", "edit", "remove"), selectedAction.value) { selectedAction.value = it }
            Spacer(modifier = Modifier.height(15.dp))
            OutlinedTextField(value = phoneNumber.value, onValueChange = { phoneNumber.value = it }, modifier = Modifier.fillMaxWidth(), textStyle = LocalTextStyle.current.copy(color = goldText), label = { Text("Phone number") }, singleLine = true, colors = fieldColors)
            if (!isRemove) {
                Spacer(modifier = Modifier.height(15.dp))
                // Both rows share one state, and selection is an equality test, so picking
                // COMMERCIAL deselects SCAM and only one of the four options shows as chosen.
                ReportChoices(listOf("SCAM", "SPAM"), selectedCallType.value) { selectedCallType.value = it }
                ReportChoices(listOf("COMMERCIAL", "PUBLICITY"), selectedCallType.value) { selectedCallType.value = it }
                Spacer(modifier = Modifier.height(15.dp))
                OutlinedTextField(value = description.value, onValueChange = { description.value = it }, modifier = Modifier.fillMaxWidth(), textStyle = LocalTextStyle.current.copy(color = goldText), label = { Text("Description") }, colors = fieldColors)
            }
            Spacer(modifier = Modifier.height(25.dp))
            // Enabled only while not submitting, with a non-blank number, and with a call type
            // picked unless removing; for example, edit with SPAM and a number typed enables it.
            GoldButton(
                text = if (isSubmitting.value) "SENDING…" else "SUBMIT",
                onClick = {
                    isSubmitting.value = true
                    scope.launch {
                        // isRemove is the value captured at the last composition, while the
                        // MutableState arguments are read live inside sendReport.
                        sendReport(context, isRemove, navController, selectedAction, phoneNumber, isSubmitting, savedCountry, selectedCallType, description)
                    }
                },
                enabled = !isSubmitting.value && phoneNumber.value.isNotBlank() && (isRemove || selectedCallType.value != null)
            )
            Spacer(modifier = Modifier.height(40.dp))
            GoldButton("MAIN MENU") { navController.navigate("main") }
            Spacer(modifier = Modifier.height(30.dp))
            GoldButton("BACK") { navController.popBackStack() }
        }
    }
}

/** One row of gold radio choices; the selected one is the option equal to [selected]. */
@Composable
private fun ReportChoices(options: List<String>, selected: String?, onSelect: (String) -> Unit) {
    // Each option takes weight 1f, so a two-option row splits the width in half.
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        options.forEach { option ->
            Row(
                modifier = Modifier.weight(1f).selectable(selected = option == selected, onClick = { onSelect(option) }),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // onClick is null so that taps are handled by the row's selectable, and the button
                // only shows the state.
                RadioButton(selected = option == selected, onClick = null, colors = RadioButtonDefaults.colors(selectedColor = goldText, unselectedColor = goldText))
                Text(option.uppercase(), color = goldText, fontSize = 16.sp)
            }
        }
    }
}

/**
 * Whether this unik ID has already reported this number, as the country's local database holds
 * it; false when the file is missing or can't be read.
 */
private fun alreadyReported(context: Context, country: String, phone: String, unikId: String): Boolean {
    // The file is named after the saved country value plus ".db" in the app's database directory.
    val dbFile = context.getDatabasePath("$country.db")
    if (!dbFile.exists()) return false
    // runCatching turns any open or query failure, such as a missing table, into false.
    return runCatching {
        SQLiteDatabase.openDatabase(dbFile.path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            db.rawQuery(
                "SELECT COUNT(*) FROM reported_numbers WHERE reported_phone_number = ? AND unik_id = ?",
                arrayOf(phone, unikId)
            ).use { c -> c.moveToFirst() && c.getInt(0) > 0 }
        }
    }.getOrDefault(false)
}

/**
 * Every early return and the catch branch set isSubmitting back to false, and the success path
 * does so before navigating, so the button re-enables.
 */
private suspend fun sendReport(
    context: Context,
    isRemove: Boolean,
    navController: NavController,
    selectedAction: MutableState<String>,
    phoneNumber: MutableState<String>,
    isSubmitting: MutableState<Boolean>,
    savedCountry: MutableState<String>,
    selectedCallType: MutableState<String?>,
    description: MutableState<String>
) {
    // Check local cooldown for "new"
    if (selectedAction.value == "new" && UserPreferences.isTempReported(context, phoneNumber.value)) {
        // This cooldown check runs before the database lookup and applies only to "new".
        Toast.makeText(context, "Already reported recently", Toast.LENGTH_SHORT).show()
        isSubmitting.value = false
        return
    }

    // A missing ID becomes an empty string, which is used in both the lookup and the request.
    val uid = UserPreferences.getUnikID(context).orEmpty()

    // The database read runs on the IO dispatcher, and the result comes back to the calling
    // context, where the toasts and state writes happen.
    val alreadyReported = withContext(Dispatchers.IO) {
        alreadyReported(context, savedCountry.value, phoneNumber.value, uid)
    }

    // Edit and remove require an existing local record, and new requires none; any other action
    // skips these checks.
    when (selectedAction.value) {
        "edit" -> if (!alreadyReported) {
            Toast.makeText(context, "You cannot edit a number you haven't reported", Toast.LENGTH_SHORT).show()
            isSubmitting.value = false
            return
        }
        "new" -> if (alreadyReported) {
            Toast.makeText(context, "You already reported this number", Toast.LENGTH_SHORT).show()
            isSubmitting.value = false
            return
        }
        "remove" -> if (!alreadyReported) {
            Toast.makeText(context, "You cannot remove a number you haven't reported", Toast.LENGTH_SHORT).show()
            isSubmitting.value = false
            return
        }
    }

    // For remove, callType and description are fixed to "SCAM" and "remove" whatever the form
    // holds; otherwise a missing type is sent as "".
    val request = ReportRequest(
        unikId        = uid,
        phoneNumber   = phoneNumber.value,
        country       = savedCountry.value,
        callType      = if (isRemove) "SCAM" else (selectedCallType.value ?: ""),
        description   = if (isRemove) "remove" else description.value,
        action        = selectedAction.value
    )

    try {
        // Reaching the next line means the call returned; any thrown exception, including an
        // HttpException for a non-2xx response, goes to the catch.
        RetrofitClient.api.submitReport(request)
        Toast.makeText(context, "Report sent!", Toast.LENGTH_SHORT).show()

        // Cache cooldown for "new", and clear it after remove
        if (selectedAction.value == "new") {
            UserPreferences.markTempReported(context, phoneNumber.value)
        }
        if (selectedAction.value == "remove") {
            UserPreferences.unmarkTempReported(context, phoneNumber.value)
        }

        isSubmitting.value = false
        val finalType = if (isRemove) "SCAM" else selectedCallType.value
        // The route embeds the action and type, e.g. edit with SPAM gives confirmation/edit/SPAM,
        // and remove gives confirmation/remove/SCAM.
        navController.navigate("confirmation/${selectedAction.value}/$finalType")
    } catch (e: Exception) {
        e.printStackTrace()
        // Only an HttpException with code 403 gets the restriction message; every other failure,
        // including other HTTP codes, is reported as offline.
        val message = if (e is HttpException && e.code() == 403) {
            "Access temporarily restricted. Please restart the app."
        } else {
            "You're offline. Please check your connection."
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        isSubmitting.value = false
    }
}
