package com.dalvalix.reporter

import android.content.Context
import android.util.Log
import kotlinx.coroutines.flow.first
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.io.InputStream

/**
 * Returns null both for a non-2xx reply and for any thrown error, so a caller sees both the same
 * way.
 */
fun fetchDbStatus(context: Context, unikId: String, country: String): DbStatusResponse? {
    return try {
        val apiService = RetrofitClient.client.create(ApiService::class.java)
        val response = apiService.getDbStatus(unikId, country).execute()

        if (response.isSuccessful) {
            response.body()
        } else {
            null
        }
    } catch (e: Exception) {
        Log.e("DatabaseSync", "Status fetch failed: ${e.message}")
        null
    }
}

/**
 * Writes the reply to "<country>.db" in the app database directory, replacing any file of that
 * name. Returns true only after the full body is copied and has replaced the file.
 */
fun downloadDatabaseFile(context: Context, country: String, unikId: String): Boolean {
    return try {
        val url = serverUrl("https://reporter.example/db_download?country=$country&unik_id=$unikId")


        val request: Request = Request.Builder().url(url).build()
        val client = OkHttpClient()

        val response = client.newCall(request).execute()

        if (response.isSuccessful) {
            val file = context.getDatabasePath("$country.db")

            // Checked before the file is opened, so an empty body leaves any existing file as it
            // was. The body is copied to a side file that replaces the database only once complete.
            val input = response.body?.byteStream() ?: throw Exception("Empty body")
            val part = File(file.path + ".part")
            part.outputStream().use { output ->
                input.use { it.copyTo(output) }
            }

            part.renameTo(file)
        } else {
            response.close()
            // Thrown so a non-2xx reply ends in the same logged false result as a network error.
            throw Exception("HTTP ${response.code}")
        }

    } catch (e: Exception) {
        Log.e("DatabaseSync", "DB download failed: ${e.message}")
        false
    }
}
suspend fun downloadGlobalDb(context: Context): Boolean {
    return try {
        // With no stored ID or no selected country, nothing is requested and the result is false.
        val unikId = UserPreferences.getUnikID(context)
            ?: return false
        // first() takes the selected country's current value instead of collecting further
        // changes.
        val country = UserPreferences.getSelectedCountry(context).first()
            ?: return false

        val url = serverUrl("https://reporter.example/db_download_global?unik_id=$unikId&country=$country")

        val client = OkHttpClient()

        val request = Request.Builder()
            .url(url)
            .build()

        val response = client.newCall(request).execute()

        if (response.isSuccessful) {
            val body = response.body ?: throw Exception("Empty body")
            val stream: InputStream = body.byteStream()

            val file: File = context.getDatabasePath("Global.db")
            val part = File(file.path + ".part")

            part.outputStream().use { output ->
                stream.use { it.copyTo(output) }
            }
            part.renameTo(file)
        } else {
            response.close()
            throw Exception("HTTP ${response.code}")
        }
    } catch (e: Exception) {
        Log.e("GlobalDB", "Download failed: ${e.message}")
        false
    }
}
