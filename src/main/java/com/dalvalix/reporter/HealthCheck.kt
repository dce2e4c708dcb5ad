/*
 * Sends a GET to the health endpoint on the IO dispatcher and returns true when any HTTP status
 * below 500 comes back.
 */
package com.dalvalix.reporter

import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun checkServerHealth(): Boolean {
    return withContext(Dispatchers.IO) {
        val url = URL(serverUrl("https://service-live.example/health"))
        val connection = url.openConnection() as HttpURLConnection
        connection.connectTimeout = 2000  // kapcsolat timeout 2 mp
        connection.readTimeout = 2000     // olvasási timeout 2 mp
        connection.requestMethod = "GET"
        // A timeout or refused connection throws out of this function rather than returning false.
        connection.connect()

        val responseCode = connection.responseCode
        connection.disconnect()

        // For example, 404 gives true, while 503 gives false.
        responseCode in 200..499  // 4xx is szerver válasz
    }
}
