/*
 * Calls the helpers behind background jobs directly, without UI: throttling of the notice fetch,
 * the bounded temp-reported list, mapping sync labels to WorkManager intervals, the digits-only
 * database lookup, and timestamp formatting. Most tests run inside runBlocking because the
 * UserPreferences calls suspend or return flows read with first(). TestServer's recorded paths
 * count the requests actually made, which is how the throttle is observed.
 */
package com.dalvalix.reporter

import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.dalvalix.reporter.util.DatabaseLookupUtil
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import java.text.SimpleDateFormat
import java.util.Locale

/** The rules the jobs rest on, where a slip would hide. */
class RulesTest : AppHost() {
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms.
     */
    private val day = 24 * 60 * 60 * 1000L

    @Test
    fun serviceNoticeIsFetchedAtMostOnceADayAndOnlyANonBlankOneCounts() = runBlocking {
        // A message of spaces only counts as blank.
        var message = "   "
        TestServer.serve(mapOf("/service_notice" to { TestServer.json("""{"message": "$message"}""") }))
        fetchServiceNotice(context)
        // A blank notice leaves the last-fetch time at 0, so it does not use up the day and the
        // next call fetches again.
        assertEquals(0L, UserPreferences.getLastNoticeFetch(context).first())

        message = "Planned maintenance"
        fetchServiceNotice(context)
        assertEquals("Planned maintenance", UserPreferences.getServiceNoticeMessage(context).first())

        // This marks the last fetch as one minute short of a day ago, so the call below makes no
        // request and the count stays 2.
        UserPreferences.setLastNoticeFetch(context, System.currentTimeMillis() - day + 60_000)
        fetchServiceNotice(context)
        assertEquals(2, TestServer.paths().count { it == "/service_notice" })
        // One millisecond past a day ago, the fetch goes through and the count reaches 3.
        UserPreferences.setLastNoticeFetch(context, System.currentTimeMillis() - day - 1)
        fetchServiceNotice(context)
        assertEquals(3, TestServer.paths().count { it == "/service_notice" })
    }

    @Test
    fun tempReportedListKeepsTheTenNewestOnce() = runBlocking {
        (1..11).forEach { UserPreferences.markTempReported(context, "n$it") }
        // n5 is already in the list, so re-marking it neither adds a copy nor moves it: after n1
        // is dropped as the oldest of 11, the order stays n2 to n11.
        UserPreferences.markTempReported(context, "n5")
        assertEquals((2..11).map { "n$it" }, UserPreferences.getTempReportedList(context))
        UserPreferences.unmarkTempReported(context, "n5")
        assertEquals(false, UserPreferences.isTempReported(context, "n5"))
        // Unmarking removes only n5, so 10 entries become 9.
        assertEquals(9, UserPreferences.getTempReportedList(context).size)
    }

    @Test
    fun syncFrequencyLabelsScheduleTheirMinutesAndOthersCancel() = runBlocking {
        val work = { WorkManager.getInstance(context).getWorkInfosForUniqueWork("DatabaseSync").get() }
        // With no frequency stored, applying the preferences schedules every 240 minutes, which is
        // 14,400,000 ms.
        applyScheduledSyncFromPreferences(context)
        assertEquals(240 * 60_000L, work().single { it.state == WorkInfo.State.ENQUEUED }.periodicityInfo!!.repeatIntervalMillis)
        mapOf("1 Hour" to 60L, "8 Hours" to 480L, "16 Hours" to 960L, "24 Hours" to 1440L).forEach { (label, minutes) ->
            saveSyncFrequencyAndApply(context, label)
            // Each label replaces the enqueued work, so exactly one ENQUEUED entry carries the new
            // interval. The label is the assertion message.
            assertEquals(label, minutes * 60_000L, work().single { it.state == WorkInfo.State.ENQUEUED }.periodicityInfo!!.repeatIntervalMillis)
        }
        saveSyncFrequencyAndApply(context, "Manual")
        assertEquals(0, work().count { it.state == WorkInfo.State.ENQUEUED })
    }

    @Test
    fun lookupComparesDigitsOnlyInTheDatabaseTheGlobalFlagPicks() = runBlocking {
        register()
        // Both Germany rows reduce to the digits 15550102000, as does the Global.db row below.
        localDb("Germany.db", Triple("+1 (555) 010-2000", "SCAM", "a"), Triple("15550102000", "SPAM", "b"))
        localDb("Global.db", Triple("1-555-0102000", "PUBLICITY", "c"))
        // After register the global flag is on, so only Global.db is read: one match, PUBLICITY.
        assertEquals("PUBLICITY" to 1, DatabaseLookupUtil.findEntryInDatabase(context, "15550102000"))
        UserPreferences.saveGlobalDbEnabled(context, false)
        // "+1 555 010 2000" reduces to 15550102000 and matches both Germany rows: the count is 2,
        // and the type is SCAM, from the first row.
        assertEquals("SCAM" to 2, DatabaseLookupUtil.findEntryInDatabase(context, "+1 555 010 2000"))
        assertNull(DatabaseLookupUtil.findEntryInDatabase(context, "+1 555 010 2001"))
        UserPreferences.setSelectedCountry(context, "France")
        // No France.db exists, so switching the country leaves nothing to match.
        assertNull(DatabaseLookupUtil.findEntryInDatabase(context, "15550102000"))
    }

    @Test
    fun formatTimestampReadsEpochMillisAndGivesADashOtherwise() {
        val millis = 1_700_000_000_000L
        assertEquals(SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(millis), formatTimestamp(millis.toString()))
        // Null, empty, a word and a decimal all fail to read as whole epoch milliseconds, and each
        // gives "-".
        listOf(null, "", "yesterday", "12.5").forEach { assertEquals("-", formatTimestamp(it)) }
    }
}
