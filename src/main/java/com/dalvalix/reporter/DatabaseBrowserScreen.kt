/*
 * Shows a list of reported phone numbers read from a local SQLite file named by dbFileName, with
 * one card per number. A LaunchedEffect opens the file read-only on the IO dispatcher and groups
 * rows per number into ReportedNumber values. It marks those the local user helped report and
 * stores the list in remembered state, which the LazyColumn then renders. Until that load finishes
 * the list is empty, so only the title, footer text and BACK button appear.
 */
package com.dalvalix.reporter

import android.database.sqlite.SQLiteDatabase
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.dalvalix.reporter.ui.theme.appFontFamily
import com.dalvalix.reporter.ui.theme.goldText
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// ==================== DATABASE BROWSER SCREEN ====================

@Composable
fun DatabaseBrowserScreen(navController: NavController, dbFileName: String) {
    TemplateScreen {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Colors per calltype
            val scamColor = Color(0xFFE92020)
            // Accent colours for the call-type line, picked by the `when` inside the list after
            // uppercasing; any other type falls back to goldText.
            val spamColor = Color(0xFFFF9A2E)
            val commercialColor = Color(0xFF36CFC9)
            val publicityColor = Color(0xFF5EB4FF)

            val context = LocalContext.current
            // Remembered state so the loaded list survives recomposition; writing a new value
            // redraws the LazyColumn.
            val numbers = remember { mutableStateOf<List<ReportedNumber>>(emptyList()) }

            // Load only unique phone numbers with counters and notes
            LaunchedEffect(Unit) {
                // Keyed on Unit, so this runs once when the screen enters composition and does not
                // reload if the database changes while it is shown; the local id is read before
                // switching to IO.
                val localUnikId = UserPreferences.getUnikID(context)
                // Resolves the name inside the app's database directory and does not create the
                // file.
                val dbFile = context.getDatabasePath(dbFileName)

                val unique = withContext(Dispatchers.IO) {
                    // A missing file gives an empty list instead of an open attempt, since opening
                    // read-only does not create the file.
                    if (!dbFile.exists()) return@withContext emptyList<ReportedNumber>()

                    val db = SQLiteDatabase.openDatabase(
                        dbFile.path,
                        null,
                        SQLiteDatabase.OPEN_READONLY
                    )

                    // One row per distinct number, newest first. Up to 5 reports join their notes
                    // with ", ", and GROUP_CONCAT skips NULL notes, so notes "a", NULL, "b" become
                    // "a, b". Above 5 a fixed message replaces them. MAX(call_type) keeps the
                    // alphabetically greatest type, so SCAM and SPAM reports show SPAM.
                    // MAX(timestamp) and the ordering compare the stored values, not parsed dates.
                    val query = """
                        SELECT 
                            reported_phone_number,
                            COUNT(*) AS reported_count,
                            CASE 
                                WHEN COUNT(*) > 5 THEN 'Too many reports to display notes'
                                ELSE GROUP_CONCAT(note, ', ')
                            END AS combined_notes,
                            MAX(call_type) AS call_type,
                            MAX(timestamp) AS last_time,
                            GROUP_CONCAT(unik_id, ',') AS all_unik_ids
                        FROM reported_numbers
                        GROUP BY reported_phone_number
                        ORDER BY last_time DESC
                    """.trimIndent()

                    // The query has no placeholders, so no selection arguments are passed.
                    val cursor = db.rawQuery(query, null)
                    val results = mutableListOf<ReportedNumber>()

                    // An empty table makes moveToFirst false, leaving results empty.
                    if (cursor.moveToFirst()) {
                        do {
                            // Column lookups use the aliases from the query, so renaming an alias
                            // there requires the same change here or this throws.
                            val phone = cursor.getString(cursor.getColumnIndexOrThrow("reported_phone_number"))
                            val count = cursor.getInt(cursor.getColumnIndexOrThrow("reported_count"))
                            // NULL text columns become empty strings so ReportedNumber always gets
                            // non-null values.
                            val callType = cursor.getString(cursor.getColumnIndexOrThrow("call_type")) ?: ""
                            val combinedNotes = cursor.getString(cursor.getColumnIndexOrThrow("combined_notes")) ?: ""
                            val lastTime = cursor.getString(cursor.getColumnIndexOrThrow("last_time")) ?: ""
                            val allUnikIds = cursor.getString(cursor.getColumnIndexOrThrow("all_unik_ids")) ?: ""

                            // Guarded because splitting an empty string would yield one empty id;
                            // "u1,u2" becomes ["u1", "u2"].
                            val unikList = if (allUnikIds.isNotEmpty()) {
                                allUnikIds.split(",").map { it.trim() }
                            } else emptyList()

                            // True when any report of this number carries exactly the local user's
                            // id.
                            val reportedByUser = unikList.contains(localUnikId)

                            results.add(
                                ReportedNumber(
                                    phoneNumber = phone,
                                    callType = callType,
                                    note = combinedNotes,
                                    timestamp = lastTime,
                                    reportedCount = count,
                                    isReportedByUser = reportedByUser
                                )
                            )
                        } while (cursor.moveToNext())
                    }

                    // Cursor and database are closed only after every row is copied into results.
                    cursor.close()
                    db.close()
                    // This list is the value returned by withContext.
                    results
                }

                // Assigned back on the effect's coroutine after the IO work, which triggers
                // recomposition.
                numbers.value = unique
            }

            // Title
            Text(
                text = "Reported Numbers",
                color = goldText,
                fontFamily = appFontFamily,
                fontSize = 36.sp,
                modifier = Modifier.fillMaxWidth(),
                textAlign = TextAlign.Center
            )

            Spacer(modifier = Modifier.height(10.dp))

            // Weight lets the list take the height left in the Column, keeping the footer text and
            // BACK button on screen beneath it.
            LazyColumn(modifier = Modifier.weight(1f)) {
                // Rebuilt from the current state value; each item becomes one card.
                items(numbers.value) { number ->

                    val callTypeColor = when (number.callType.uppercase(Locale.ROOT)) {
                        "SCAM" -> scamColor
                        "SPAM" -> spamColor
                        "COMMERCIAL" -> commercialColor
                        "PUBLICITY" -> publicityColor
                        else -> goldText
                    }

                    // Dark rounded card holding the number, type, optional badge, count, notes and
                    // last time.
                    Card(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 8.dp),
                        shape = RoundedCornerShape(20.dp),
                        colors = CardDefaults.cardColors(
                            containerColor = Color(0xFF202020)
                        ),
                        elevation = CardDefaults.cardElevation(
                            defaultElevation = 10.dp
                        )
                    ) {
                        Column(
                            modifier = Modifier.padding(16.dp),
                            horizontalAlignment = Alignment.Start
                        ) {
                            // Phone number
                            Text(
                                text = number.phoneNumber,
                                color = Color.White,
                                fontSize = 22.sp,
                                fontWeight = FontWeight.Bold
                            )
                            Spacer(modifier = Modifier.height(8.dp))

                            // Call type
                            Text(
                                text = number.callType.uppercase(Locale.ROOT),
                                color = callTypeColor,
                                fontSize = 16.sp,
                                fontWeight = FontWeight.SemiBold
                            )

                            // "Reported by you" with color
                            if (number.isReportedByUser) {
                                // This spacer sits inside the condition, so rows without the badge
                                // get no extra gap.
                                Spacer(modifier = Modifier.height(4.dp))
                                Text(
                                    text = "Reported by you",
                                    color = Color(0xFF39FFAB),
                                    fontSize = 18.sp,
                                    fontWeight = FontWeight.Medium
                                )
                            }
                            Spacer(modifier = Modifier.height(10.dp))

                            // Report count
                            val countText = if (number.reportedCount > 5) {
                                "Reported ${number.reportedCount} times"
                            } else {
                                "Reported ${number.reportedCount} time${if (number.reportedCount > 1) "s" else ""}"
                            }

                            // countText pluralises by count: 1 gives "Reported 1 time", 3 gives
                            // "Reported 3 times" and 7 gives "Reported 7 times".
                            Text(
                                text = countText,
                                color =  goldText,
                                fontSize = 15.sp,
                                fontWeight = FontWeight.Bold
                            )

                            Spacer(modifier = Modifier.height(10.dp))

                            // Display notes only if there are at most 5 reports
                            if (number.reportedCount <= 5) {
                                // The threshold of 5 matches the query's CASE, so the "Too many
                                // reports" placeholder is never displayed. Every ", " here,
                                // including one typed inside a single note, is shown as "  -  ";
                                // "a, b" becomes "a  -  b".
                                val formattedNote = number.note.replace(", ", "  -  ").trim()
                                Text(
                                    text = formattedNote,
                                    color = Color.LightGray,
                                    fontSize = 14.sp,
                                    lineHeight = 18.sp
                                )
                                // Spacing after the notes is added only when notes are shown.
                                Spacer(modifier = Modifier.height(10.dp))
                            }

                            // Last time
                            Text(
                                text = number.timestamp,
                                color = Color.Gray,
                                fontSize = 12.sp,
                                modifier = Modifier.fillMaxWidth(),
                                textAlign = TextAlign.End
                            )
                        }
                    }
                }
            }
            Spacer(modifier = Modifier.height(25.dp))
            // Footer text stays outside the LazyColumn, so it does not scroll with the cards.
            Text(
                text = "Your reports help protect others",
                color = goldText,
                fontFamily = appFontFamily,
                fontSize = 24.sp,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.fillMaxWidth(),
                textAlign = TextAlign.Center
            )
            Spacer(modifier = Modifier.height(25.dp))
            // Pops this screen off the navigation back stack to return to the previous
            // destination.
            GoldButton("BACK", { navController.popBackStack() })
        }
    }
}
// ==================== END DATABASE BROWSER SCREEN ====================
