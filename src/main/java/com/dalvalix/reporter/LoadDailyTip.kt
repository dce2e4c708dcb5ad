/*
 * Restores the stored daily tip into Compose state and replaces it with a random tip once a day.
 */
package com.dalvalix.reporter

import android.content.Context
import androidx.activity.ComponentActivity
import androidx.compose.runtime.MutableState
import com.dalvalix.reporter.util.DailyTips

suspend fun loadDailyTip(context: Context, dailyTipsEnabled: MutableState<Boolean>, lastTipTime: MutableState<Long>, dailyTipText: MutableState<String>) {
    // When tips are disabled, the state values are left untouched.
    if (!dailyTipsEnabled.value) return

    // The cast requires the caller to pass a ComponentActivity.
    val prefs = (context as ComponentActivity).getSharedPreferences("DalvaLixReporter", Context.MODE_PRIVATE)
    // A default of 0 means a blank or never-saved tip, so the day check below also passes.
    lastTipTime.value = prefs.getLong("last_tip_time", 0L)
    dailyTipText.value = prefs.getString("last_tip_text", "") ?: ""

    val now = System.currentTimeMillis()
    // Pick a new tip when none is stored or the stored one is at least a day old
    if (dailyTipText.value.isBlank() || now - lastTipTime.value >= 24 * 60 * 60 * 1000L) {
        val newTip = DailyTips.tips.random()
        dailyTipText.value = newTip
        // Saving the time with the tip restarts the 86,400,000 ms window.
        prefs.edit().putString("last_tip_text", newTip).putLong("last_tip_time", now).apply()
    }
}
