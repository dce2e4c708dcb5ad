/*
 * Builds the app's home screen inside TemplateScreen: a logo and headings, a warning while the
 * global database is on, a scrolling server notice, a daily tip, three buttons, and a hint dialog.
 * Settings come from UserPreferences flows, collected as Compose state, and a MainScreenViewModel
 * tied to the hosting activity. Effects that run once on entry read the hide-hint preference
 * before calling showHintPopupOnce, fetch a tip, and call loadServiceNotice. MarqueeText loops a
 * long message by scrolling two copies of it side by side and jumping back by one copy's width.
 */
package com.dalvalix.reporter

import androidx.activity.ComponentActivity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material.icons.filled.Flag
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import com.dalvalix.reporter.ui.theme.appFontFamily
import com.dalvalix.reporter.ui.theme.goldText
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * All state below is remembered inside TemplateScreen's content lambda, so it is lost whenever
 * this screen leaves composition, for example after navigating away.
 */
@Composable
fun MainScreen(navController: NavController) {
    TemplateScreen {
        val scope = rememberCoroutineScope()
        val context = LocalContext.current
        // Stops with error() if the context is not a ComponentActivity; keying ViewModelProvider
        // on the activity gives the same MainScreenViewModel on every recomposition and to
        // anything else using that activity as owner.
        val activity = context as? ComponentActivity ?: error("Activity not found")
        val vm = ViewModelProvider(activity).get(MainScreenViewModel::class.java)
        // Starts false and is overwritten from the stored preference before showHintPopupOnce
        // receives it.
        val hideHintState = remember { mutableStateOf(false) }
        val showDialog = remember { mutableStateOf(false) }
        // first() waits for the preference flow's first value, so showHintPopupOnce gets the
        // stored setting rather than the false placeholder.
        LaunchedEffect(Unit) {
            hideHintState.value = UserPreferences.getHideGlobalHint(context).first()
            showHintPopupOnce(vm, hideHintState, showDialog)
        }
        // With initial false and "", the notice section stays hidden until both flows have
        // emitted.
        val isNotificationEnabled by UserPreferences
            .getSystemNotificationEnabled(context)
            .collectAsState(initial = false)
        val serverMessageRaw by UserPreferences
            .getServiceNoticeMessage(context)
            .collectAsState(initial = "")

        // Read once when first remembered, not collected as a flow, so a change to this setting
        // elsewhere is seen only when the screen is composed again.
        val isDailyTipsEnabled = remember { mutableStateOf(UserPreferences.getDailyTipsEnabled(context)) }
        // Both values live only as long as this composition, so the once-a-day limit holds only
        // while the screen stays composed; lastFetchTime starting at 0 makes the first check
        // always pass.
        var tipOfTheDay by remember { mutableStateOf("") }
        var lastFetchTime by remember { mutableStateOf(0L) }

        // Keyed on the tips flag; nothing in this file changes that flag afterwards, so in
        // practice this runs once per entry.
        LaunchedEffect(isDailyTipsEnabled.value) {
            if (isDailyTipsEnabled.value) {
                val now = System.currentTimeMillis()
                // 24 * 60 * 60 gives 86,400 as Int, and multiplying by 1000L moves the result to
                // Long, giving 86,400,000 ms.
                val oneDayMs = 24 * 60 * 60 * 1000L

                // Refresh the tip at most once a day
                if (tipOfTheDay.isBlank() || now - lastFetchTime >= oneDayMs) {
                    // A blank result is ignored and lastFetchTime stays unchanged, so the next run
                    // of this effect tries again.
                    fetchAdaptiveTip(context) { newTip ->
                        if (newTip.isNotBlank()) {
                            tipOfTheDay = newTip
                            // Stores the time taken before the fetch started, not when the
                            // callback ran.
                            lastFetchTime = now
                        }
                    }
                }
            }
        }

        // Runs once on entry, separately from the notice flow collected above.
        LaunchedEffect(Unit) {
            loadServiceNotice(context)
        }

        // Top arrangement plus the weighted Spacer further down keeps the headings at the top and
        // pushes the buttons to the bottom.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            Image(
                painter = painterResource(id = R.drawable.dalvalix_logo),
                contentDescription = "Brightline Logo",
                modifier = Modifier.fillMaxWidth()
            )

            Spacer(modifier = Modifier.height(15.dp))

            Text(
                text = "Brightline Reporter LIVE!",
                fontSize = 32.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = appFontFamily,
                color = goldText,
                letterSpacing = 2.sp
            )
            Spacer(modifier = Modifier.height(15.dp))

            Text(
                text = "Your report helps protect others",
                fontSize = 20.sp,
                fontFamily = appFontFamily,
                color = goldText,
                letterSpacing = 2.sp
            )

            HorizontalDivider(
                modifier = Modifier
                    .fillMaxWidth(0.95f)
                    .padding(top = 15.dp, bottom = 10.dp),
                thickness = 2.dp,
                color = goldText.copy(alpha = 0.8f)
            )

            // Collected inside the Column; the red warning stays hidden until the flow's first
            // value arrives.
            val globalDbEnabled by UserPreferences
                .getGlobalDbEnabled(context)
                .collectAsState(initial = false)

            if (globalDbEnabled) {

                Text(
                    text = "You are using Global database",
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = appFontFamily,   // ← from theme
                    color = Color(0xFFE04A4A),
                    letterSpacing = 2.3.sp,
                    textAlign = TextAlign.Center,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = 20.dp)
                )
            }

            // SERVER NOTICE SECTION
            if (isNotificationEnabled && serverMessageRaw.isNotBlank()) {

                Text(
                    text = "Server Notice",
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Bold,
                    fontFamily = appFontFamily,
                    color = Color.White,
                    letterSpacing = 5.sp,
                    textAlign = TextAlign.Center,
                    modifier = Modifier.fillMaxWidth()
                )

                Spacer(modifier = Modifier.height(15.dp))

                // Caps the marquee at 90% of the width; MarqueeText measures its own viewport
                // within that limit.
                Box(
                    modifier = Modifier
                        .fillMaxWidth(0.9f)
                        .background(Color.Transparent),
                    contentAlignment = Alignment.TopStart
                ) {
                    MarqueeText(serverMessageRaw)
                }
            }

            // DAILY TIP SECTION
            if (isDailyTipsEnabled.value && tipOfTheDay.isNotBlank()) {
                // Shown only while tips are enabled and a non-blank tip has arrived.
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 15.dp)
                        .background(Color.Transparent),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = "Daily Tip:",
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = appFontFamily,
                        color = Color.Gray,
                        textAlign = TextAlign.Center,
                        fontStyle = FontStyle.Italic,
                    )

                    Spacer(modifier = Modifier.height(6.dp))

                    Text(
                        text = tipOfTheDay,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.Bold,
                        fontFamily = appFontFamily,
                        color = Color.Gray,
                        textAlign = TextAlign.Center,
                        fontStyle = FontStyle.Italic
                    )
                }
            }

            // weight(1f) takes all remaining height in the outer Column.
            Spacer(modifier = Modifier.weight(1f))

            // BUTTONS SECTION
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(20.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // spacedBy(20.dp) also applies around the 10.dp Spacers, so buttons end up 20 + 10
                // + 20 = 50dp apart.
                GoldButton(
                    text = "REPORT A NUMBER",
                    onClick = { navController.navigate("report") },
                    icon = Icons.Default.Flag
                )
                Spacer(Modifier.height(10.dp))

                GoldButton(
                    text = "SETTINGS",
                    onClick = { navController.navigate("settings") },
                    icon = Icons.Default.Settings
                )
                Spacer(Modifier.height(10.dp))

                // Kills the app's own process at once, without finishing the activity first.
                GoldButton(
                    text = "EXIT",
                    onClick = { android.os.Process.killProcess(android.os.Process.myPid()) },
                    icon = Icons.AutoMirrored.Filled.ExitToApp
                )

            }

        }
        // Apart from this dialog, showHintPopupOnce is the only code here that receives
        // showDialog.
        if (showDialog.value) {
            // Remembered inside the if block, so the checkbox resets to unchecked each time the
            // dialog opens again.
            val dontShow = remember { mutableStateOf(false) }
            // Tapping outside or pressing back only hides the dialog. Only the confirm button
            // saves the preference, and only when the box is ticked. The save runs in a coroutine
            // while the dialog closes right away, and hideHintState is not updated here.
            androidx.compose.material3.AlertDialog(
                onDismissRequest = { showDialog.value = false },
                confirmButton = {
                    androidx.compose.material3.TextButton(
                        onClick = {
                            if (dontShow.value) scope.launch { UserPreferences.saveHideGlobalHint(context, true) }
                            showDialog.value = false
                        }
                    ) { Text("I understand") }
                },
                dismissButton = null,
                containerColor = Color(0xFF202020),
                titleContentColor = goldText,
                textContentColor = Color.White,
                title = { Text("Setting Hints") },
                text = {
                    Column {
                        Text(
                            text =
                                "Thank you for joining our community.\nYour app is now ready to protect you by checking incoming calls against verified user-reported numbers.\n\n" +
                                        "If your country database is still empty, it will update automatically as new reports are added. " +
                                        "For broader coverage in the beginning, you may enable the Global Database in Settings. " +
                                        "For long-term use, the Country Database provides the most relevant results for your region. \n\n" +
                                        "You can switch between modes at any time under:\n" +
                                        "Settings → Database Tools → Global / Country Database\n",
                            fontSize = 14.sp,
                            color = Color.White
                        )
                        Row(Modifier.padding(top = 10.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                            androidx.compose.material3.Checkbox(
                                checked = dontShow.value,
                                onCheckedChange = { dontShow.value = it },
                                colors = androidx.compose.material3.CheckboxDefaults.colors(
                                    checkedColor = Color.Gray,
                                    uncheckedColor = Color.Gray
                                )
                            )
                            Text(
                                text = "Don't show this again",
                                fontSize = 12.sp,

                                color = Color.Gray
                            )
                        }
                    }

                }
            )
        }
    }
}

/**
 * The Row holds text + 30dp gap twice, so half its width (trackWidth) is one full period. Every
 * frameDelay ms the loop scrolls speedPx. Once the offset reaches trackWidth it moves back by
 * trackWidth, which puts the second copy exactly where the first began and makes the loop
 * seamless. Example: text 400px, gap 90px gives a Row of 980 and trackWidth 490. At offset 491 it
 * jumps to 1. The defaults move about 1px every 8ms.
 */
@Composable
fun MarqueeText(text : String , modifier: Modifier = Modifier , speedPx: Float = 1f , frameDelay : Long = 8L , textStyle : TextStyle = TextStyle(color = goldText , fontSize = 20.sp)){

    val scrollState = rememberScrollState()
    // Both widths stay 0 until the first layout pass reports them.
    var trackWidth by remember { mutableStateOf(0f) }
    var viewportWidth by remember { mutableStateOf(0f) }

    // Any change to the widths or text cancels the running loop and starts a new one.
    LaunchedEffect(trackWidth , viewportWidth , text){

        // Does nothing before measuring, or when one copy plus its gap fits in the viewport, so
        // short text stays still.
        if(trackWidth == 0f || trackWidth <= viewportWidth) return@LaunchedEffect

        // Starts each new loop from the left edge, for example after the text changes.
        scrollState.scrollTo(0)
        scrollState.scrollBy(speedPx)

        while (true){

            // The offset can reach trackWidth because the maximum scroll is 2 × trackWidth −
            // viewport, which exceeds trackWidth whenever the early return above was skipped.
            // Example: trackWidth 490 and viewport 300 give a maximum of 680.
            if (scrollState.value >= trackWidth){
                // Subtracting instead of resetting to 0 keeps the overshoot, so the motion does
                // not stall; toInt() drops any fraction.
                scrollState.scrollTo((scrollState.value - trackWidth).toInt())
            }
            // delay also makes the endless loop suspend, so it ends when the effect is cancelled.
            delay(frameDelay)
            scrollState.scrollBy(speedPx)
        }
    }

    // The outer Box's width is the visible viewport the loop compares against.
    Box(
        modifier = modifier
            .onGloballyPositioned { coords -> viewportWidth = coords.size.width.toFloat() },
        contentAlignment = Alignment.TopStart
    ) {
        // enabled only gates touch scrolling; the loop's programmatic scrolls work either way.
        Row(
            modifier = Modifier
                .horizontalScroll(
                    state = scrollState,
                    enabled = trackWidth > viewportWidth // <— allow scroll only when needed
                )
                .onGloballyPositioned { coords -> trackWidth = coords.size.width / 2f   },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Both halves end in an equal Spacer, so width / 2 is exactly one text plus one gap.
            Text(text = text, style = textStyle)
            Spacer(modifier = Modifier.width(30.dp))
            Text(text = text, style = textStyle)
            Spacer(modifier = Modifier.width(30.dp))
        }
    }

}
