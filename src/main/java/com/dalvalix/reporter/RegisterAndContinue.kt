package com.dalvalix.reporter

import android.content.Context
import android.provider.Settings
import androidx.compose.runtime.MutableState
import androidx.navigation.NavController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun registerAndContinue(
    context: Context,
    navController: NavController,
    isLoading: MutableState<Boolean>,
    email: MutableState<String>,
    selectedCountry: MutableState<String?>
) {
    isLoading.value = true

    val api = RetrofitClient.client.create(ApiService::class.java)
    val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    // selectedCountry must be set before calling; this runs before the try, so a null throws to
    // the caller.
    val body = RegisterUserRequest(
        email = email.value,
        country = selectedCountry.value!!,
        androidId = androidId,
        isNewUser = true
    )

    try {
        // IO dispatcher: a blokkoló Retrofit execute() üres szálon fusson
        val raw = withContext(Dispatchers.IO) {
            api.registerUserRaw(body).execute()
        }

        // 402 → Locked képernyő
        if (raw.code() == 402) {
            isLoading.value = false
            // Removing firstrun from the back stack keeps Back from returning to registration.
            navController.navigate("locked") {
                popUpTo("firstrun") { inclusive = true }
            }
            return
        }

        // Other failure codes stop the spinner and stay on the current screen.
        if (!raw.isSuccessful) {
            isLoading.value = false
            return
        }

        val result = raw.body()
        if (result?.status == "ok") {
            // The ID and first-run flag are stored before navigating.
            UserPreferences.saveUnikID(context, result.unik_id!!)
            UserPreferences.setFirstRunDone(context)
            UserPreferences.setSelectedCountry(context, selectedCountry.value!!)
            isLoading.value = false
            navController.navigate("unikinfo/${result.unik_id}") {
                popUpTo("firstrun") { inclusive = true }
            }
        }
    } catch (e: Exception) {
        // Network errors and a null unik_id end here and are logged; finally stops the spinner.
        e.printStackTrace()
    } finally {
        // Any reply that does not navigate, or an error, stops the spinner on the current screen.
        isLoading.value = false
    }
}
