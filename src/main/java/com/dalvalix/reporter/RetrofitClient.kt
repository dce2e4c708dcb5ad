package com.dalvalix.reporter

import android.content.Context
import kotlinx.coroutines.flow.first
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * With the JVM property reporter.server set (e.g. http://127.0.0.1:8088), the url takes its
 * scheme, host and port and keeps its path and query; unset, the url is returned as it is.
 */
fun serverUrl(url: String): String =
    System.getProperty("reporter.server")?.let { url.replaceFirst(Regex("^[a-z]+://[^/]+"), it.trimEnd('/')) } ?: url

object RetrofitClient {
    const val BASE_URL = "https://api.example/"

    private var retrofit: Retrofit? = null

    val client: Retrofit
        get() {
            // Built on first access, then the same instance is returned on every later call.
            if (retrofit == null) {
                retrofit = Retrofit.Builder()
                    .baseUrl(serverUrl(BASE_URL))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
            }
            return retrofit!!
        }

    /**
     * Created lazily from client, so api and client share one Retrofit instance.
     */
    val api: ApiService by lazy { client.create(ApiService::class.java) }
}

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
