/*
 * Counts the rows in the reported_numbers table of a database file opened read-only, and publishes
 * that count into Compose state.
 */
package com.dalvalix.reporter

import android.database.sqlite.SQLiteDatabase

import androidx.compose.runtime.MutableState

import java.io.File

// Stores the local row count, or null when the database can't be read.
fun loadLocalNumbers(dbPath: File, localNumbers: MutableState<Int?>) {
    try {
        val db = SQLiteDatabase.openDatabase(dbPath.path, null, SQLiteDatabase.OPEN_READONLY)
        db.use {
            val cursor = db.rawQuery("SELECT COUNT(*) FROM reported_numbers", null)

            cursor.use {
                // If the query returns no row, the state keeps its previous value.
                if (cursor.moveToFirst()) {
                    localNumbers.value = cursor.getInt(0)
                }
            }
        }
    } catch (e: Exception) {
        localNumbers.value = null
    }
}
