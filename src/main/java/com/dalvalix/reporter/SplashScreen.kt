/*
 * Shows the splash screen and decides where the app goes first, based on stored preferences,
 * device connectivity and the server's subscription response. A single coroutine runs these checks
 * in a fixed order: preferences, then identity, then network, then server. Each check can stop the
 * sequence by navigating away. Every step first writes a message into a shared text state, which
 * the layout below displays, and then pauses. Each exit navigates with splash popped inclusively,
 * so the splash screen never stays on the back stack.
 */
package com.dalvalix.reporter

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.dalvalix.reporter.ui.components.GoldStarsLoader
import com.dalvalix.reporter.ui.theme.goldText
import com.dalvalix.reporter.ui.theme.appFontFamily
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import java.io.IOException
import retrofit2.HttpException

/**
 * Renders the logo, title, live status line and loader inside TemplateScreen, and starts the
 * routing coroutine the first time it is composed.
 */
@Composable
fun SplashScreen(navController: NavController) {
    TemplateScreen {
        val context = LocalContext.current
        // Remembered so the status survives recomposition; each assignment from the coroutine
        // recomposes the status Text at the bottom of the layout.
        val statusText = remember { mutableStateOf("Initializing…") }

        // The Unit key runs this block once while the screen stays composed. Leaving composition
        // cancels it, including any pending delay.
        LaunchedEffect(Unit) {

            // 🌟 Step 1: Initial setup
            statusText.value = "Checking initial setup…"
            delay(2000)

            // first() takes only the current stored value and then stops collecting, so later
            // preference changes do not rerun this logic.
            val firstRun = UserPreferences.isFirstRun(context).first()
            val country = UserPreferences.getSelectedCountry(context).first()

            // 🌍 Step 2: Firstrun if no country or on first run
            if (country == null || firstRun) {
                statusText.value = "Opening first-run setup…"
                delay(3000)
                navController.navigate("firstrun") {
                    // Removing splash itself, not just what is above it, means pressing back from
                    // the destination does not return to the splash screen.
                    popUpTo("splash") { inclusive = true }
                }
                return@LaunchedEffect
            }

            // 📂 Step 3: UnikID check
            statusText.value = "Loading device identity…"
            delay(2000)
            // A null identity sends the user to first-run setup even when a country is already
            // saved.
            val unikID = UserPreferences.getUnikID(context)

            if (unikID == null) {
                statusText.value = "No identity found. Initializing first-run setup…"
                delay(4000)
                navController.navigate("firstrun") {
                    popUpTo("splash") { inclusive = true }
                }
                return@LaunchedEffect
            }

            // 🌐 Step 4: Network check
            if (!isNetworkAvailable(context)) {
                statusText.value = "No internet connection detected…"
                delay(1500)
                navController.navigate("offline") {
                    popUpTo("splash") { inclusive = true }
                }
                return@LaunchedEffect
            }

            // 🛰 Step 5: Server check
            statusText.value = "Connecting to server…"
            delay(2000)
            // The service is built from the shared Retrofit client each time this screen runs its
            // checks.
            val api = RetrofitClient.client.create(ApiService::class.java)

            try {
                statusText.value = "Verifying subscription…"
                delay(3000)
                // Past the earlier returns, unikID and country are known to be non-null. Any
                // exception thrown here is sorted by the catch blocks below.
                val response = api.getSubscriptionStatus(unikID, country)

                // The fastest route to main still waits 2000+2000+2000+3000+1000 = 10000 ms in
                // delays alone.
                if (response.subscriptionActive) {
                    statusText.value = "Preparing interface…"
                    delay(1000)
                    navController.navigate("main") {
                        popUpTo("splash") { inclusive = true }
                    }
                } else {
                    statusText.value = "Subscription inactive. Opening lock screen…"
                    delay(2000)
                    navController.navigate("locked") {
                        popUpTo("splash") { inclusive = true }
                    }
                }

            } catch (e: IOException) {
                // ⚙️ Handle offline or unreachable server
                // Run a direct network check for a clean, reliable signal
                val online = isNetworkAvailable(context)
                // A null message becomes an empty string, so none of the refusal phrases match and
                // the error falls through to the offline branch.
                val lowerMsg = e.message?.lowercase() ?: ""

                // 💡 STEP A: Detect a Specific Server Refusal (Network is ONLINE but gets connection error)
                if (online && (
                            lowerMsg.contains("connection refused") ||
                                    lowerMsg.contains("failed to connect") ||
                                    lowerMsg.contains("econnrefused")
                            )
                ) {
                    // Reached only when the device reports internet access yet the socket error
                    // text names a refused or failed connection.
                    statusText.value = "Access denied by server."
                    delay(2000)
                    // Redirect to the error screen
                    navController.navigate("error") {
                        popUpTo("splash") { inclusive = true }
                    }
                    return@LaunchedEffect
                }

                // 💡 STEP B: Fallback to Offline for all other I/O (Unknown errors / No Network)
                // If the check shows no connection, or the error is not a clear server refusal,
                // redirect to the Offline screen as the safest fallback.
                statusText.value = "Offline detected. Opening offline mode…"
                delay(2000)
                navController.navigate("offline") {
                    popUpTo("splash") { inclusive = true }
                }
            } catch (e: HttpException) {
                // 🧾 Handle 4xx/5xx subscription or ban errors
                when (e.code()) {
                    // The HTTP status decides the screen: 402 goes to locked and 403 goes to
                    // banned. Any other code also goes to locked but shows the number, for example
                    // "Server error 500. Opening lock screen…".
                    402 -> {
                        statusText.value = "Subscription expired. Opening lock screen…"
                        delay(2000)
                        navController.navigate("locked") {
                            popUpTo("splash") { inclusive = true }
                        }
                    }

                    403 -> {
                        statusText.value = "Access restricted. Opening banned screen…"
                        delay(2000)
                        navController.navigate("banned") {
                            popUpTo("splash") { inclusive = true }
                        }
                    }

                    else -> {
                        statusText.value = "Server error ${e.code()}. Opening lock screen…"
                        delay(2000)
                        navController.navigate("locked") {
                            popUpTo("splash") { inclusive = true }
                        }
                    }
                }
            } catch (e: Exception) {
                // This is the catch-all for anything the two earlier catches did not match. It
                // must stay last, or it would take those errors before the specific branches
                // could.
                statusText.value = "Unexpected error."
                delay(3000)
                navController.navigate("error") {
                    popUpTo("splash") { inclusive = true }
                }
            }
        }

        // 🎨 UI Layout (Logo + Loading Text)
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            // The items are centered in a column inside a full-screen box, so the group sits in
            // the middle of the screen.
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                Image(
                    painter = painterResource(id = R.drawable.dalvalix_logo),
                    contentDescription = "DalvaLix Logo",
                    modifier = Modifier
                        .height(95.dp)
                        .align(Alignment.CenterHorizontally)
                )

                Spacer(modifier = Modifier.height(4.dp))
                Text(
                    text = "DalvaLix Reporter LIVE!",
                    color = goldText,
                    fontSize = 34.sp,
                    fontFamily = appFontFamily
                )
                Spacer(modifier = Modifier.height(12.dp))
                // The 20 dp top padding adds to the 12 dp spacer above, giving a 32 dp gap under
                // the title.
                Text(
                    text = statusText.value,
                    modifier = Modifier.padding(top = 20.dp),
                    color = Color.White,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = appFontFamily,
                    letterSpacing = 1.5.sp
                )
                Spacer(modifier = Modifier.height(14.dp))
                GoldStarsLoader()
            }
        }
    }
}

// ✅ Network helper
fun isNetworkAvailable(context: Context): Boolean {
    // Returns false when there is no active network or its capabilities are unavailable. It checks
    // only that the network declares internet capability, not that the server can actually be
    // reached.
    val cm =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val network = cm.activeNetwork ?: return false
    val capabilities = cm.getNetworkCapabilities(network) ?: return false
    return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
}
