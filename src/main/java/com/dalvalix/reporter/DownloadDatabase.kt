/*
 * Downloads the selected country's database file and, when the global database is enabled, the
 * global one as well, returning true only if every download succeeds.
 */
package com.dalvalix.reporter

import android.content.Context

import androidx.compose.runtime.MutableState

suspend fun downloadDatabase(
    context: Context,
    enableGlobalDatabase: Boolean,
    selectedCountry: MutableState<String>,
    unikId: MutableState<String>
): Boolean {
    // Both state values are read once, so later changes to them do not affect these downloads.
    val code = selectedCountry.value
    val uniqueIdValue = unikId.value
    if (!enableGlobalDatabase) {
        return downloadDatabaseFile(context.applicationContext, code, uniqueIdValue)
    }

    // Both the selected country's database and the global one must succeed.
    val selectedOk = downloadDatabaseFile(context.applicationContext, code, uniqueIdValue)
    // This runs even after a failed country download, because both results are computed before
    // they are combined.
    val globalOk = downloadGlobalDb(context.applicationContext)
    return selectedOk && globalOk
}
