/*
 * Builds a Compose settings screen for notification and download options, and posts a one-off
 * confirmation notification when the notification permission is already granted.
 * NotificationsScreen keeps screen-local values in remembered state holders and reads persisted
 * settings as flows from UserPreferences. On first composition it hands many of those holders to
 * NotificationsLoadAction so that call can fill them. Switches and the frequency menu update local
 * state at once and persist through coroutines on the composition scope. In Manual mode a button
 * launches a local clear and a sync behind a 60-second cooldown ticked once per second, and
 * formatTimestamp renders the local database's epoch-millisecond timestamp.
 */
package com.dalvalix.reporter

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.navigation.NavController
import com.dalvalix.reporter.ui.theme.appFontFamily
import com.dalvalix.reporter.ui.theme.goldText
import kotlinx.coroutines.launch
import java.util.Date
import java.util.Locale

/**
 * The opt-in is required because ExposedDropdownMenuBox and its menuAnchor modifier are
 * experimental Material3 APIs used below.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NotificationsScreen(navController: NavController) {
    TemplateScreen {
        val context = LocalContext.current
        val scope = rememberCoroutineScope()
        // Only the value "error" changes what is drawn, at the box under the button. The button
        // sets "downloading", and the holder is passed to notificationsDbSync.
        val status = remember { mutableStateOf("idle") }
        val country = remember { mutableStateOf("") }
        val unikId = remember { mutableStateOf("") }
        // These in-memory server figures are shown only when the persisted status check is older
        // than two minutes. They are also handed to NotificationsLoadAction and
        // notificationsDbSync.
        val serverRecordCount = remember { mutableStateOf(0) }
        val serverUpdatedText = remember { mutableStateOf("—") }
        val serverDbSize = remember { mutableStateOf(0.0) }

        // DownloadFrequency
        val frequency = remember { mutableStateOf("4 Hours") }
        // Drives both the dropdown box and its menu. It is closed by an item click or by a dismiss
        // request.
        val frequencyExpanded = remember { mutableStateOf(false) }
        // Starts false on every entry. Only this switch and NotificationsLoadAction, which is handed
        // this state, can change it.
        val databaseUpdateEnabled = remember { mutableStateOf(false) }

        //System Notifications

        val serviceNotificationEnabled = UserPreferences.getSystemNotificationEnabled(context).collectAsState(initial = false)

        // Daily Tips
        val dailyTips = remember { mutableStateOf(UserPreferences.getDailyTipsEnabled(context)) }

        // حالة قاعدة البيانات المحلية
        val hasLocalDb = remember { mutableStateOf(false) }
        // These local figures stay null until another call fills them through the holders. The
        // panel below shows fallbacks of "-" for the timestamp and size and 0 for the count.
        val localRecordCount = remember { mutableStateOf<Int?>(null) }
        val localDbSize = remember { mutableStateOf<Long?>(null) }
        val localTimestamp = remember { mutableStateOf<String?>(null) }

        // Before the flow emits, the initial 0L makes now minus 0 far larger than 120 000 ms, so
        // the panel starts on the in-memory server figures.
        val lastStatusCheck = UserPreferences.getLastStatusCheckTimestamp(context).collectAsState(initial = 0L)
        val remoteRecordCount = UserPreferences.getLastServerRecordCount(context).collectAsState(initial = 0)
        val remoteUpdated = UserPreferences.getLastServerUpdated(context).collectAsState(initial = "-")
        val remoteDbSize = UserPreferences.getLastServerDbSize(context).collectAsState(initial = 0.0)
        // With the initial 0L the elapsed time is huge, so no cooldown applies until a real
        // timestamp arrives from the flow.
        val lastManualSync = UserPreferences.getLastManualSyncTimestamp(context).collectAsState(initial = 0L)
        // 0L means the one-second ticker has not fired yet. In that case the cooldown reads the
        // wall clock directly instead.
        val tickTime = remember { mutableStateOf(0L) }



        // The result callback is empty, so granting or denying the permission is not acted on in
        // this screen.
        val launcher = rememberLauncherForActivityResult(contract = ActivityResultContracts.RequestPermission()) { }

        // Effect
        LaunchedEffect(Unit) {
            // The returned value is invoked with the effect's own CoroutineScope. Because the key
            // is Unit, this runs once each time the screen enters composition, not on
            // recomposition.
            NotificationsLoadAction(
                context,
                launcher,
                scope,
                country,
                unikId,
                frequency,
                databaseUpdateEnabled,
                localTimestamp,
                lastStatusCheck,
                serverRecordCount,
                serverUpdatedText,
                serverDbSize,
                remoteRecordCount,
                remoteUpdated,
                remoteDbSize,
                hasLocalDb,
                localDbSize,
                localRecordCount
            ).invoke(this)
        }


        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp),

            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,

            ) {
            Text(
                text = "Notifications",
                color = goldText,
                fontSize = 42.sp,
                fontWeight = FontWeight.Bold,
                fontFamily = appFontFamily,
                letterSpacing = 5.sp
            )

            Spacer(modifier = Modifier.height(30.dp))




            Row(
                modifier = Modifier

                    .fillMaxWidth(0.8f),
                horizontalArrangement = Arrangement.Start,

                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "Database Update Notification",
                    color = goldText,
                    fontSize = 18.sp
                )
                // A weighted spacer takes all leftover row width, pushing the switch to the right
                // edge of the 80%-wide row.
                Spacer(modifier = Modifier.weight(1f))
                // The holder is flipped first so the switch moves immediately, while the save runs
                // later on the composition scope. Only turning the switch on checks the
                // permission: if granted it posts the confirmation, otherwise it asks. Turning it
                // off touches neither.
                Switch(
                    checked = databaseUpdateEnabled.value,
                    onCheckedChange = { enabled ->
                        databaseUpdateEnabled.value = enabled
                        scope.launch {
                            // The save runs in a launched coroutine, so the switch never waits for
                            // it to finish.
                            UserPreferences.saveNotificationsEnabled(context, enabled)
                        }

                        if (enabled) {
                            if (
                                ContextCompat.checkSelfPermission(
                                    context,
                                    Manifest.permission.POST_NOTIFICATIONS
                                ) == PackageManager.PERMISSION_GRANTED
                            ) {
                                // This branch is reached only after the permission check above
                                // returned PERMISSION_GRANTED, which is what the function's
                                // RequiresPermission annotation demands.
                                showNotification(context)
                            } else {
                                // طلب الإذن من المستخدم
                                launcher.launch(Manifest.permission.POST_NOTIFICATIONS)
                            }
                        }


                    },
                    colors = SwitchDefaults.colors(
                        checkedThumbColor = Color(0xFF3FAF6C),
                        checkedTrackColor = Color.Black,
                        checkedBorderColor = goldText,
                        uncheckedThumbColor = Color(0xFFE04A4A),
                        uncheckedTrackColor = Color.Black,
                        uncheckedBorderColor = goldText
                    )
                )

            }
            Spacer(modifier = Modifier.height(24.dp))

            Row(
                modifier = Modifier
                    .fillMaxWidth(0.8f),
                horizontalArrangement = Arrangement.Start,

                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "Service Notification",
                    color = goldText,
                    fontSize = 18.sp,

                    )
                Spacer(modifier = Modifier.weight(1f))
                // This switch has no local holder: its checked value comes from the preference
                // flow. It shows false until the first emission and moves only once the save is
                // read back through the flow.
                Switch(
                    checked = serviceNotificationEnabled.value,
                    onCheckedChange = { enabled -> scope.launch { UserPreferences.saveSystemNotificationEnabled(context, enabled) } },
                    colors = SwitchDefaults.colors(
                        checkedThumbColor = Color(0xFF3FAF6C),
                        checkedTrackColor = Color.Black,
                        checkedBorderColor = goldText,
                        uncheckedThumbColor = Color(0xFFE04A4A),
                        uncheckedTrackColor = Color.Black,
                        uncheckedBorderColor = goldText
                    )
                )

            }
            Spacer(modifier = Modifier.height(24.dp))
            // منطقة خاصة بالنصائح اليومية (Daily Tips)
            Row(
                modifier = Modifier
                    .fillMaxWidth(0.8f),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "Daily Tips",
                    color = goldText,
                    fontSize = 18.sp
                )

                Spacer(modifier = Modifier.weight(1f))

                // The holder was seeded once per entry from getDailyTipsEnabled. Each toggle
                // updates it at once and persists in a coroutine, so the switch does not wait on
                // storage.
                Switch(
                    checked = dailyTips.value,
                    onCheckedChange = { enabled ->
                        dailyTips.value = enabled
                        scope.launch { UserPreferences.saveDailyTipsEnabled(context, enabled) }
                    },
                    colors = SwitchDefaults.colors(
                        checkedThumbColor = Color(0xFF3FAF6C),
                        checkedTrackColor = Color.Black,
                        checkedBorderColor = goldText,
                        uncheckedThumbColor = Color(0xFFE04A4A),
                        uncheckedTrackColor = Color.Black,
                        uncheckedBorderColor = goldText
                    )
                )
            }
            Spacer(modifier = Modifier.height(24.dp))
            //DownloadFrequency

            Text(
                text = "Download frequency",
                color = goldText,
                fontSize = 18.sp
            )
            Spacer(modifier = Modifier.height(8.dp))

            // The labels are compared as exact strings. "Manual" is tested below to choose the
            // button layout, and the chosen label is what saveSyncFrequencyAndApply receives. The
            // starting value "4 Hours" must match one of them.
            val options = listOf("Manual", "1 Hour", "4 Hours", "8 Hours", "16 Hours", "24 Hours")

            // The change callback toggles the stored flag instead of using the value it is handed.
            // Each tap on the anchor therefore opens or closes the menu.
            ExposedDropdownMenuBox(
                expanded = frequencyExpanded.value,
                onExpandedChange = { frequencyExpanded.value = !frequencyExpanded.value },
            ) {
                // With readOnly set, typing never calls onValueChange, so the field only mirrors
                // frequency. menuAnchor positions the menu relative to this field.
                OutlinedTextField(
                    value = frequency.value,
                    onValueChange = { /* لا يوجد تعديل يدوي إذا readOnly = true */ },
                    readOnly = true,
                    modifier = Modifier
                        .fillMaxWidth(0.8f)
                        .menuAnchor(),

                    trailingIcon = {
                        Icon(Icons.Filled.ArrowDropDown, contentDescription = null)
                    },

                    shape = RoundedCornerShape(20.dp),
                    colors = TextFieldDefaults.colors(
                        focusedTextColor = goldText,
                        unfocusedTextColor = goldText,
                        // בטל רקע של TextField: נשען על הרקע של הקונטיינר (Box/Surface)
                        focusedContainerColor = Color.Transparent,
                        unfocusedContainerColor = Color.Transparent,
                        focusedIndicatorColor = goldText,
                        unfocusedIndicatorColor = goldText
                    )
                )

                // The border and dark background use the same 20 dp radius as the field and the
                // menu shape, so the outline follows the rounded corners.
                ExposedDropdownMenu(
                    expanded = frequencyExpanded.value,
                    onDismissRequest = { frequencyExpanded.value = false },
                    modifier = Modifier
                        .border(
                            width = 2.dp,
                            color = goldText,
                            shape = RoundedCornerShape(20.dp) // تطابق حدبة الـ TextField
                        )
                        .background(Color(0xFF1A1A1A)), // خلفية داكنة
                    shape = RoundedCornerShape(20.dp)
                ) {
                    // Picking an item sets the label and closes the menu first. Persisting and
                    // applying the new frequency then runs in a coroutine the menu does not wait
                    // for.
                    options.forEach { option ->
                        DropdownMenuItem(
                            text = { Text(option, color = goldText) },
                            onClick = {
                                frequency.value = option
                                frequencyExpanded.value = false
                                scope.launch { saveSyncFrequencyAndApply(context, option) }

                            }
                        )
                    }
                }


            }

// تحديث الوقت كل ثانية
            val cooldownNow = if (tickTime.value == 0L) System.currentTimeMillis() else tickTime.value

            // This loop writes tickTime every 1000 ms. Because tickTime is read in this
            // composition, the whole column recomposes each second, refreshing both the countdown
            // and the freshness test below. LaunchedEffect cancels the loop when the screen leaves
            // composition.
            LaunchedEffect(Unit) {
                while (true) {
                    kotlinx.coroutines.delay(1000)
                    tickTime.value = System.currentTimeMillis()
                }
            }
            // Example: lastManualSync 100 000 and now 125 500 give an elapsed 25 500 ms, which is
            // under 60 000, so 34 500 ms remain. Any elapsed time of 60 000 ms or more yields 0.
            val remainingMs = if (cooldownNow - lastManualSync.value < 60_000L) { 60_000L - (cooldownNow - lastManualSync.value) } else 0L
            // Integer division drops the fraction, so 34 500 ms shows as 34 s. Once fewer than
            // 1000 ms remain, the value is 0 and the button is enabled again.
            val remainingSec = (remainingMs / 1000).coerceAtLeast(0L)
            val cooldownActive = remainingSec > 0L



            // Only the exact "Manual" label shows the update button. Any other frequency draws
            // spacers of the same total height (30+40+10+20 dp), so the status panels below keep
            // their position.
            if (frequency.value == "Manual"){
                Spacer(modifier = Modifier.height(30.dp))
                // The click sets status to "downloading" synchronously. It then starts
                // clearLocalDatabase and notificationsDbSync in two separately launched coroutines
                // on the composition scope, and the button stays disabled while the cooldown is
                // active.
                Button(
                    onClick = {
                        scope.launch { clearLocalDatabase(context) }
                        status.value = "downloading"

                        scope.launch {

                            // The sync receives the server, status and local holders, so its
                            // results appear through the same state the panels read.
                            notificationsDbSync(
                                context,
                                country,
                                unikId,
                                serverRecordCount,
                                serverUpdatedText,
                                serverDbSize,
                                scope,
                                databaseUpdateEnabled,
                                status,
                                hasLocalDb,
                                localDbSize,
                                localRecordCount,
                                localTimestamp
                            )

                        }
                                                                },
                    modifier = Modifier
                        .fillMaxWidth(0.8f)
                        .height(40.dp)
                        .border(BorderStroke(2.dp, goldText), RoundedCornerShape(20.dp)),
                    enabled = !cooldownActive,
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color.Transparent,
                        contentColor = goldText,
                        disabledContainerColor = Color.Transparent.copy(alpha = 0.3f),
                        disabledContentColor = goldText.copy(alpha = 0.3f)
                    )

                ) {
                    // The unit is singular only for exactly one second, so 1 gives "Update Again
                    // in 1 Sec" and 34 gives "34 Secs".
                    Text(
                        text = if (cooldownActive) {
                             "Update Again in $remainingSec ${if (remainingSec==1L)"Sec" else "Secs"}"
                        }else "Update now",
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium,
                        letterSpacing = 1.1.sp
                    )


                }

                // رسالة خطأ تحت الزر
                Spacer(modifier = Modifier.height(10.dp))
                // The fixed 20 dp box reserves room for the error line, so its appearing or
                // disappearing does not shift anything below it.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(20.dp),
                    contentAlignment = Alignment.Center
                ) {
                    if (status.value == "error") {
                        Text(
                            "Error downloading database.",
                            color = Color.Red,
                            fontSize = 20.sp,
                            textAlign = TextAlign.Center
                        )
                    }
                }
            }else{
                // عندما يكون الوضع ليس Manual: نضع placeholder بنفس الارتفاعات لمنع القفز
                Spacer(modifier = Modifier.height(30.dp))
                Spacer(modifier = Modifier.height(40.dp)) // Button height
                Spacer(modifier = Modifier.height(10.dp)) // spacing
                Spacer(modifier = Modifier.height(20.dp)) // error area
            }




            // Last status check
            val nowStatusCheck = System.currentTimeMillis()
            // nowStatusCheck is re-read on every recomposition, which the ticker forces each
            // second. A check persisted 90 s ago counts as recent, while one 3 minutes old does
            // not.
            val recentStatusCheck = nowStatusCheck - lastStatusCheck.value < 120_000L

            // Recent checks show the persisted flow values, and older ones show the in-memory
            // server holders. The count, date and size always come from the same source.
            val recordCount = if (recentStatusCheck) remoteRecordCount.value else serverRecordCount.value
            val updatedText = if (recentStatusCheck) remoteUpdated.value else serverUpdatedText.value
            val databaseSizeMb = if (recentStatusCheck) remoteDbSize.value else serverDbSize.value

            Spacer(modifier = Modifier.height(5.dp))
            Text(

                text = "Live database status",
                color = goldText,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
            // The "Last updated" line shows "No reports yet" for a null or blank value, for any
            // casing of "null", and for "-", which is also the flow's initial value.
            Spacer(modifier = Modifier.height(8.dp))

            // عرض قيم السيرفر المحفوظة
            Text(
                text = "Last updated: ${
                    if (!updatedText.isNullOrBlank() && !updatedText.equals("null", true) && updatedText!="-")
                        updatedText
                    else
                        "No reports yet"
                }",
                color = goldText,
                fontSize = 16.sp,
                textAlign = TextAlign.Center
            )
            Text(text = "Numbers in database: $recordCount", color = goldText, fontSize = 16.sp, textAlign = TextAlign.Center)
            // The size is printed as the raw Double without rounding, unlike the local size, which
            // is formatted to two decimals.
            Text(text = "Database size: $databaseSizeMb MB", color = goldText, fontSize = 16.sp, textAlign = TextAlign.Center)


            Spacer(modifier = Modifier.height(20.dp))
            Text(


                text = "Local database status",
                color = goldText,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
            Spacer(modifier = Modifier.height(8.dp))
            // This screen never writes hasLocalDb itself. It is among the holders passed to
            // NotificationsLoadAction and notificationsDbSync.
            if (hasLocalDb.value) {
                // A null timestamp prints "-". Otherwise formatTimestamp converts it and also
                // returns "-" for text that is not a number.
                Text(
                    text = "Last updated: ${localTimestamp.value?.let { formatTimestamp(it) } ?: "-"}",
                    color = goldText,
                    fontSize = 16.sp,
                    textAlign = TextAlign.Center
                )
                Text(
                    text = "Numbers in database: ${localRecordCount.value ?: 0}",
                    color = goldText,
                    fontSize = 16.sp,
                    textAlign = TextAlign.Center
                )
                val sizeBytes = localDbSize.value
                // Bytes are divided twice by 1024 as Float, so 5 242 880 bytes become "5.00".
                // Locale.US keeps a dot as the decimal separator whatever the device locale is.
                val sizeText = sizeBytes?.let { "%.2f".format(Locale.US, it / 1024f / 1024f) } ?: "-"
                Text(
                    text = "Database size: $sizeText MB",
                    color = goldText,
                    fontSize = 16.sp,
                    textAlign = TextAlign.Center
                )
            }

            // حالة لا توجد قاعدة بيانات محلية
            else {
                // Without a local database, dashes stand in for all three figures and a red notice
                // follows.
                Text("Last updated: —", color = goldText, fontSize = 16.sp, textAlign = TextAlign.Center)
                Text("Numbers in database: —", color = goldText, fontSize = 16.sp, textAlign = TextAlign.Center)
                Text("Database size: —", color = goldText, fontSize = 16.sp, textAlign = TextAlign.Center)
                Text(
                    "No local database found.",
                    color = Color.Red,
                    fontSize = 16.sp,
                    textAlign = TextAlign.Center
                )
            }

            // A weighted spacer in the column pushes the navigation buttons toward the bottom of
            // the available height.
            Spacer(modifier = Modifier.weight(1f))




            // MAIN MENU adds a new back stack entry for the route; BACK pops this screen.
            GoldButton("MAIN MENU", { navController.navigate("main") })
            Spacer(modifier = Modifier.height(50.dp))
            GoldButton("BACK", { navController.popBackStack() })

        }
    }
}




/**
 * Creating the channel on every call is allowed, because the platform keeps an existing channel
 * with the same id. The notification always uses id 1001, so a repeat call replaces the earlier
 * one rather than adding another.
 */
@androidx.annotation.RequiresPermission(Manifest.permission.POST_NOTIFICATIONS)
fun showNotification(context: Context) {

        // The same id must be given to the channel and to the builder, or the notification would
        // target a channel that was never created.
        val channelId = "dalvalix_reporter_channel"
        val channelName = "DalvaLix Reporter"

        // Creation of notifications channel
        val channel = NotificationChannel(
            channelId,
            channelName,
            NotificationManager.IMPORTANCE_DEFAULT
        )
        val notificationManager = context.getSystemService(NotificationManager::class.java)
        notificationManager.createNotificationChannel(channel)

        // Creating notification
        val notification = NotificationCompat.Builder(context, channelId)
            .setContentTitle("Notifications enabled")
            .setContentText("You'll receive important updates here.")
            .setSmallIcon(R.drawable.dalvalix_logo)
            .build()

        // Displaying a notification
        notificationManager.notify(1001, notification)

}

/**
 * Turns a string of epoch milliseconds into "yyyy-MM-dd HH:mm:ss" in the device's default locale
 * and time zone. Null, empty or unparsable input returns "-".
 */
fun formatTimestamp(timestamp: String?): String {
    if (timestamp.isNullOrEmpty()) return "-"
    return try {
        // toLong throws for text such as "abc" or for values beyond the Long range. The catch
        // below turns either case into "-".
        val millis = timestamp.toLong()
        val date = Date(millis)
        // A new formatter is built on every call, so no instance is shared between callers.
        val formatter = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        formatter.format(date)
    } catch (e: Exception) {
        "-"
    }
}
