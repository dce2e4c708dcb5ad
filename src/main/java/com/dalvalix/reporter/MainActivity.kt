/*
 * Hosts the app's single activity: it tracks two runtime permissions, connects a billing client
 * for a monthly subscription, and builds the Compose navigation graph that hosts the app's
 * screens. Permission state sits in two Compose state holders that onCreate seeds, the permission
 * result callbacks update and onResume refreshes, and the advanced settings route reads them each
 * time it recomposes. Once billing setup reports OK, the code loads the subscription's product
 * details into a cache that the locked screen's renew button depends on. It also loads existing
 * purchases, which are forwarded to the server and acknowledged, while new purchases from the
 * client's listener are forwarded too.
 */
package com.dalvalix.reporter

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.navigation.NavType
import androidx.navigation.navArgument
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.dalvalix.reporter.ui.theme.DalvaLixReporterTheme
import com.dalvalix.reporter.ui.util.ResponsiveUi
import com.dalvalix.reporter.ui.util.ResponsiveUiCompact
import com.dalvalix.reporter.ui.util.ResponsiveUiMedium
import com.dalvalix.reporter.ui.utils.UiMode
import com.dalvalix.reporter.ui.utils.UiModeHolder
import com.dalvalix.reporter.util.UiScaleHolder
import kotlin.system.exitProcess
import kotlinx.coroutines.launch

/**
 * The billing client and both launchers are lateinit because they are assigned in onCreate, so
 * calling the request or renew methods before onCreate has run would throw.
 */
class MainActivity : ComponentActivity() {

    private lateinit var billingClient: BillingClient
    private lateinit var callLogLauncher: ActivityResultLauncher<String>
    private lateinit var contactsLauncher: ActivityResultLauncher<String>
    /**
     * Filled only by a successful details query; while it is null, the renew action returns
     * without doing anything.
     */
    private var cachedMonthlySubDetails: ProductDetails? = null

    /**
     * Held as Compose state so the advanced settings screen recomposes when a grant changes;
     * onCreate, the launcher callbacks and onResume all write these.
     */
    private val callLogGranted = mutableStateOf(false)
    private val contactsGranted = mutableStateOf(false)
    // Set when a request comes back denied; with no rationale to show, the next tap opens settings.
    private var callLogDenied = false
    /**
     * Both flags start false, so the first request after launch always shows the system dialog and
     * never jumps to settings.
     */
    private var contactsDenied = false

    // permissions handled via ActivityResult contracts registered in onCreate

    fun requestCallLogPermissionWithRetry() {
        // Does nothing when the permission is already granted. A recorded denial combined with no
        // rationale due is treated as a permanent denial, so the user is sent to settings. For
        // example, on the first tap callLogDenied is false and the system request launches; after
        // a refusal the flag is true, and if no rationale is due, the next tap opens settings.
        val state = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALL_LOG)
        if (state != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CALL_LOG) && callLogDenied) {
                openAppSettings()
            } else {
                callLogLauncher.launch(Manifest.permission.READ_CALL_LOG)
            }
        }
    }

    /**
     * Makes the same decision as the call log request, using the contacts flag and launcher.
     */
    fun requestContactsPermissionWithRetry() {
        val state = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
        if (state != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS) && contactsDenied) {
                openAppSettings()
            } else {
                contactsLauncher.launch(Manifest.permission.READ_CONTACTS)
            }
        }
    }

    /**
     * Opens this app's system details page, addressed by a package URI built from packageName,
     * where the user can grant permissions by hand; onResume picks up the new grant when the user
     * returns.
     */
    private fun openAppSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            data = Uri.fromParts("package", packageName, null)
        }
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Transparent navigation bar with the layout extending behind it
        window.navigationBarColor = android.graphics.Color.TRANSPARENT
        // These flags let content draw under the navigation bar while keeping the layout insets
        // stable.
        window.decorView.systemUiVisibility = (
                android.view.View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                android.view.View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            )

        // init permission state
        callLogGranted.value = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED
        // Seeded before setContent so the first composed frame already reflects the current
        // grants.
        contactsGranted.value = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED

        // Activity result launchers have to be registered while the activity is being created,
        // before it starts. A denial sets the flag that routes the next request to settings, and a
        // later grant clears it again.
        callLogLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            callLogGranted.value = granted
            callLogDenied = !granted
        }
        contactsLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
            contactsGranted.value = granted
            contactsDenied = !granted
        }

        // Initialize Google Play Billing client (processes updates too)
        billingClient = BillingClient.newBuilder(this)
            .setListener { billingResult, purchases ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                    // Every purchase in a successful update is forwarded, with no product or state
                    // check and no acknowledgement here; the query path through processPurchases
                    // filters and acknowledges.
                    for (p in purchases) {
                        sendTokenToBackend(p.purchaseToken)
                    }
                }
            }
            .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
            .build()
        // Details and purchases are queried only after a successful setup; any other result leaves
        // the cache empty and loads no purchases.
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                    querySubscriptionDetails()
                    queryActiveSubscriptions()
                }
            }
            override fun onBillingServiceDisconnected() {}
        })

        setContent {
            DalvaLixReporterTheme {
                val navController = rememberNavController()

                val navHostContent = @Composable {
                    // Starting at splash means every launch passes through that screen before
                    // reaching any other route.
                    NavHost(navController, startDestination = "splash") {
                        composable("firstrun") { FirstRunSplashScreen(navController) }
                        composable("splash") { SplashScreen(navController) }
                        composable("main") { MainScreen(navController) }
                        composable("report") { ReportScreen(navController) }
                        // Exit ends the whole process with status 0 instead of finishing the
                        // activity; continue pushes main onto the back stack.
                        composable("offline") {
                            OfflineScreen(
                                onExit = { exitProcess(0) },
                                onContinue = { navController.navigate("main") }
                            )
                        }
                        composable("banned") { BannedScreen() }
                        composable("error") {
                            UnknownErrorScreen(
                                navController = navController,
                                onExit = { exitProcess(0) }
                            )
                        }
                        composable(
                            route = "confirmation/{action}/{type}",
                            arguments = listOf(
                                navArgument("action") { type = NavType.StringType },
                                navArgument("type") { type = NavType.StringType }
                            )
                        ) { backStackEntry ->
                            val action = backStackEntry.arguments?.getString("action") ?: "new"
                            val type = backStackEntry.arguments?.getString("type") ?: ""
                            ConfirmationScreen(navController, action, type)
                        }
                        composable("number_check") { NumberCheckScreen(navController) }
                        composable("database_tools") { DatabaseToolsScreen(navController) }
                        composable("settings") { SettingsScreen(navController) }
                        composable("display_settings") { DisplaySettingsScreen(navController) }
                        composable("notifications") { NotificationsScreen(navController) }
                        composable("terms") { TermsOfServiceScreen(navController) }
                        composable("help") { HelpAndSupportScreen(navController) }
                        composable("about") { AboutScreen(navController) }
                        // Passes the current state values, so the screen receives updated flags on
                        // recomposition after a grant changes; its request callbacks go through
                        // the retry methods above.
                        composable("advanced_settings") { AdvancedSettingsScreen(navController, callLogGranted.value, contactsGranted.value, onRequestCallLog = { requestCallLogPermissionWithRetry() }, onRequestContacts = { requestContactsPermissionWithRetry() }) }
                        composable("advanced_display_settings") { AdvancedDisplayScreen(navController) }
                        // No typed argument is declared for dbFile, so it is read as a string and
                        // falls back to Country.db when absent.
                        composable("database_browser/{dbFile}") { backStackEntry ->
                            val dbFile = backStackEntry.arguments?.getString("dbFile") ?: "Country.db"
                            DatabaseBrowserScreen(navController, dbFile)
                        }
                        composable("terms_firstrun") { TermsOfServiceFirstRunScreen(navController) }
                        composable("changelog") { ChangeLogScreen(navController) }
                        // Renew starts the billing flow on this activity; if the product details
                        // have not loaded yet, the tap has no effect.
                        composable("locked") {
                            LockedScreen(
                                onRenewClick = { startRenewSubscription(this@MainActivity) }
                            )
                        }
                        composable(
                            route = "unikinfo/{unikId}",
                            arguments = listOf(navArgument("unikId") { type = NavType.StringType })
                        ) { backStackEntry ->
                            val unikId = backStackEntry.arguments?.getString("unikId") ?: ""
                            UnikIDInfoScreen(
                                unikID = unikId,
                                onNextClicked = {
                                    navController.navigate("splash") {
                                        // popUpTo is given the route pattern under which this
                                        // destination was registered, and inclusive removes the
                                        // info entry itself, so going back from splash does not
                                        // return to it.
                                        popUpTo("unikinfo/{unikId}") { inclusive = true }
                                    }
                                }
                            )
                        }
                    }
                }

                val ctx = this@MainActivity
                // These reads run inside the theme's content lambda, so they repeat whenever it
                // recomposes; the loaded mode decides which responsive wrapper hosts the same nav
                // graph.
                UiModeHolder.mode = UserPreferences.loadUiMode(ctx)
                // sync text scale
                UiScaleHolder.textScale.floatValue = UserPreferences.loadUiTextScale(ctx)
                UiScaleHolder.spacingScale.floatValue = UserPreferences.loadUiSpacingScale(ctx)
                when (UiModeHolder.mode) {
                    UiMode.STANDARD -> ResponsiveUi { navHostContent() }
                    UiMode.MEDIUM -> ResponsiveUiMedium { navHostContent() }
                    UiMode.COMPACT -> ResponsiveUiCompact { navHostContent() }
                }
            }
            // Manufacturer checks (Xiaomi/OPPO/Vivo/Huawei); the results are currently unused
            Build.MANUFACTURER.equals("Xiaomi", ignoreCase = true)
            Build.MANUFACTURER.equals("OPPO", ignoreCase = true)
            Build.MANUFACTURER.equals("Vivo", ignoreCase = true)
            Build.MANUFACTURER.equals("Huawei", ignoreCase = true)
        }
    }

    /**
     * Requests only the monthly_sub subscription and caches the first details returned; a non-OK
     * result or an empty list leaves the existing cache value unchanged.
     */
    private fun querySubscriptionDetails() {
        val params = QueryProductDetailsParams.newBuilder()
            .setProductList(
                listOf(
                    QueryProductDetailsParams.Product.newBuilder()
                        .setProductId("monthly_sub")
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build()
                )
            )
            .build()
        billingClient.queryProductDetailsAsync(params) { billingResult, productDetailsList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        productDetailsList.productDetailsList?.firstOrNull()?.let { cachedMonthlySubDetails = it }
                    }
                }
            }
        
        /**
         * Includes suspended subscriptions in the query and passes the list on only when the
         * result is OK.
         */
        private fun queryActiveSubscriptions() {
            val params = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS)
                .includeSuspendedSubscriptions(true)
                .build()
            billingClient.queryPurchasesAsync(params) { br, purchases ->
                if (br.responseCode == BillingClient.BillingResponseCode.OK) {
                    processPurchases(purchases)
                }
            }
        }
    
        /**
         * Needs both the cached details and the token of its first offer, and returns silently if
         * either is missing. Because the first offer is used, the order in which the store returns
         * offers decides which offer is bought.
         */
        private fun startRenewSubscription(activity: Activity) {
            val d = cachedMonthlySubDetails ?: return
            val offerToken = d.subscriptionOfferDetails?.firstOrNull()?.offerToken ?: return
            val params = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(
                    listOf(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(d)
                            .setOfferToken(offerToken)
                            .build()
                    )
                )
                .build()
            billingClient.launchBillingFlow(activity, params)
        }
    
        /**
         * Handles only PURCHASED entries for monthly_sub and skips every other state.
         * seenTokens.add returns false for a token already sent by this activity instance, so a
         * repeated query does not send it again. Acknowledgement is still attempted every time,
         * since acknowledgeIfNeeded checks the acknowledged flag itself.
         */
        private fun processPurchases(purchases: List<Purchase>) {
            for (p in purchases) {
                if (p.products.contains("monthly_sub")) {
                    when (p.purchaseState) {
                        Purchase.PurchaseState.PURCHASED -> {
                            val token = p.purchaseToken
                            if (seenTokens.add(token)) {
                                sendTokenToBackend(token)
                            }
                            acknowledgeIfNeeded(p)
                        }
                    }
                }
            }
        }
    
        /**
         * Skips purchases that are already acknowledged; the result callback is empty, so the
         * outcome of the acknowledgement is not acted on here.
         */
        private fun acknowledgeIfNeeded(p: Purchase) {
            if (p.isAcknowledged) return
            val params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(p.purchaseToken)
                .build()
            billingClient.acknowledgePurchase(params) { }
        }
    
        /**
         * The set belongs to this activity instance, so it starts empty again whenever the
         * activity is recreated.
         */
        private val seenTokens = mutableSetOf<String>()
    
    override fun onResume() {
        super.onResume()
        // refresh permission states
        callLogGranted.value = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED
        // Re-read on every resume because grants can change while the activity is paused, for
        // example on the settings page opened by openAppSettings.
        contactsGranted.value = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
    }
    
    /**
     * Sends the purchase token with the unik ID to the app's server. Nothing is sent while no unik
     * ID is stored, and a failed send is dropped.
     */
    private fun sendTokenToBackend(purchaseToken: String) {
        // The send runs in the activity's lifecycle scope, so it is cancelled if the activity is
        // destroyed before it finishes; the map keys are the field names the request carries.
        lifecycleScope.launch {
            val unikId = UserPreferences.getUnikID(this@MainActivity) ?: return@launch
            runCatching { RetrofitClient.api.sendPurchaseToken(mapOf("unik_id" to unikId, "purchase_token" to purchaseToken)) }
        }
    }
}
