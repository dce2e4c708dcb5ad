package com.dalvalix.reporter

import android.content.Context
import kotlinx.coroutines.flow.first

suspend fun fetchServiceNotice(context: Context) {
    // Fetch at most once per 24 hours
    val now = System.currentTimeMillis()
    val lastFetch = UserPreferences.getLastNoticeFetch(context).first()
    if (now - lastFetch < 24 * 60 * 60 * 1000L) return

    try {
        val response = RetrofitClient.api.getServiceNotice()
        // A missing message counts as blank.
        val message = response.message ?: ""
        // A blank notice leaves the last fetch time untouched
        if (message.isBlank()) return
        UserPreferences.saveServiceNoticeMessage(context, message)
        // Saved after the message, so failed or blank fetches retry on the next call.
        UserPreferences.setLastNoticeFetch(context, now)
    } catch (e: Exception) {
        // Silently ignore fetch errors
    }
}
