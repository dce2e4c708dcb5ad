/*
 * Looks up a phone number in a local SQLite database of reported numbers, picking the global file
 * or a per-country file from user preferences. It scans every row, compares digit-only forms of
 * the input and stored numbers, and returns the first matching call type with the number of
 * matching rows.
 */
package com.dalvalix.reporter.util

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.dalvalix.reporter.UserPreferences
import kotlinx.coroutines.flow.first

object DatabaseLookupUtil {
    /**
     * Keeps only digits, so "+1 (555) 010-2" becomes "15550102"; null or blank input gives an
     * empty string.
     */
    private fun normalize(num: String?): String {
        if (num.isNullOrBlank()) return ""
        return buildString {
            for (c in num) if (Character.isDigit(c)) append(c)
        }
    }

    // Returns Pair<callType, reportCount> or null if nothing found
    suspend fun findEntryInDatabase(
        context: Context,
        phoneNumber: String
    ): Pair<String, Int>? {
        val selectedCountry = UserPreferences.getSelectedCountryValue(context) ?: "default"
        val globalDbEnabled = UserPreferences.getGlobalDbEnabled(context).first()
        // The global setting overrides the country choice; with no saved country the file is
        // "default.db".
        val dbFile = if (globalDbEnabled) {
            context.getDatabasePath("Global.db")
        } else {
            context.getDatabasePath("$selectedCountry.db")
        }
        if (!dbFile.exists()) return null

        val db: SQLiteDatabase = SQLiteDatabase.openDatabase(
            dbFile.absolutePath,
            null,
            SQLiteDatabase.OPEN_READONLY
        )
        val normalizedInput = normalize(phoneNumber)
        // All rows are fetched and filtered in Kotlin, since the match compares normalized forms
        // the query does not compute.
        val cursor: Cursor = db.rawQuery(
            "SELECT call_type, reported_phone_number FROM reported_numbers",
            null
        )
        var callType: String? = null
        var reportCount = 0
        val callTypeIndex = cursor.getColumnIndexOrThrow("call_type")
        val numberIndex = cursor.getColumnIndexOrThrow("reported_phone_number")
        if (cursor.moveToFirst()) {
            do {
                val number = cursor.getString(numberIndex)
                if (normalizedInput == normalize(number)) {
                    // Only the first match sets the call type; later matches just raise the count,
                    // so three matches give (first row's type, 3).
                    if (callType == null) callType = cursor.getString(callTypeIndex)
                    reportCount++
                }
            } while (cursor.moveToNext())
        }
        cursor.close()
        db.close()
        return if (reportCount == 0) null else Pair(callType ?: "unknown", reportCount)
    }
}
