package com.dalvalix.reporter

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

/**
 * Checks the action against the local cooldown and the server's report state, then submits. Every
 * exit path sets isSubmitting back to false.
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
        Toast.makeText(context, "Already reported recently", Toast.LENGTH_SHORT).show()
        isSubmitting.value = false
        return
    }

    // A missing ID is sent as an empty string rather than stopping the report.
    val uid = UserPreferences.getUnikID(context).orEmpty()

    // The lookup runs on the IO dispatcher, then resumes on the caller's context, so the Toasts
    // and state writes below stay off IO.
    val alreadyReported = withContext(Dispatchers.IO) {
        alreadyReported(context, savedCountry.value, phoneNumber.value, uid)
    }

    // Actions other than these three skip this check.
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

    // A removal always sends "SCAM" and "remove", ignoring the form. A null call type becomes an
    // empty string.
    val request = ReportRequest(
        UniqueId     = uid,
        phoneNumber   = phoneNumber.value,
        country       = savedCountry.value,
        callType      = if (isRemove) "SCAM" else (selectedCallType.value ?: ""),
        note          = if (isRemove) "remove" else description.value,
        action        = selectedAction.value
    )

    try {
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
        // When not removing, a null call type appears in the route as the text "null".
        val finalType = if (isRemove) "SCAM" else selectedCallType.value
        navController.navigate("confirmation/${selectedAction.value}/$finalType")
    } catch (e: Exception) {
        e.printStackTrace()
        // Only HTTP 403 gets its own message. Every other exception shows the offline text.
        val message = if (e is HttpException && e.code() == 403) {
            "Access temporarily restricted. Please restart the app."
        } else {
            "You're offline. Please check your connection."
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        isSubmitting.value = false
    }
}
