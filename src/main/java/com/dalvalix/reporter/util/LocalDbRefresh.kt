/*
 * Reports whether the country's database file exists, its size in bytes, and its row count in
 * reported_numbers, as a Triple whose size and count are null when the file is absent.
 */
package com.dalvalix.reporter.util

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun refreshLocalDbInfo(
    context: Context,
    country: String
): Triple<Boolean, Long?, Int?> {
    val dbFile: File = context.getDatabasePath("$country.db")
    val localDbExists = dbFile.exists()
    val localDbSize = if (localDbExists) dbFile.length() else null
    val localDbCount = if (localDbExists) {
        // Count rows in DB
        withContext(Dispatchers.IO) {
            var count: Int? = null
            try {
                val db = SQLiteDatabase.openDatabase(
                    dbFile.path,
                    null,
                    SQLiteDatabase.OPEN_READONLY
                )
                db.use {
                    val c = db.rawQuery("SELECT COUNT(*) FROM reported_numbers", null)
                    c.use {
                        if (c.moveToFirst()) {
                            count = c.getInt(0)
                        }
                    }
                }
            } catch (e: Exception) {
                count = null
            }
            count
        }
    } else null
    return Triple(localDbExists, localDbSize, localDbCount)
}
