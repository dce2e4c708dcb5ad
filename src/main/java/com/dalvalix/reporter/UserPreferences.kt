/*
 * Persists the app's user settings and small cached values. Most entries live in the shared
 * Preferences DataStore: suspend setters write a key with edit, and getters return a Flow that
 * maps the stored value, substituting a fixed default when the key is absent. Two groups bypass
 * DataStore. The daily-tips flag uses the SharedPreferences file named by PREFS_NAME, and the UI
 * mode and scale values use a separate "dalvalix_prefs" file; both are read synchronously. A short
 * list of temporarily reported numbers is kept as one "|"-joined string, and each mark or unmark
 * reads, changes and rewrites that whole string.
 */
package com.dalvalix.reporter

import android.content.Context
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.doublePreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import com.dalvalix.reporter.ui.utils.UiMode
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map
import androidx.datastore.preferences.preferencesDataStore

/** The app's one Preferences DataStore, which UserPreferences and the helpers beside it read. */
val Context.dataStore by preferencesDataStore(name = "user_preferences")

/**
 * Written by saveUnikID and read once by getUnikID; it has no default, so readers get null until
 * something is saved.
 */
val UNIK_ID_KEY = stringPreferencesKey("unik_id")
/**
 * Holds a free-form label rather than a number; getSyncFrequency substitutes "4 Hours" while the
 * key is absent.
 */
val SYNC_FREQUENCY_KEY = stringPreferencesKey("sync_frequency")

/**
 * UserPreferences
 * ---------------
 * این شیء مسئولیت کار با DataStore و ذخیره/خواندن کلیدهای کاربر را بر عهده دارد.
 * - کلیدهای نسبتاً کوچک (مثل کشوری انتخاب‌شده، اولین‌بار)
 * - توابع suspend وجود دارد و برای جریان‌ها از Flow استفاده شده است.
 *
 * نکته: برای دسترسی به context از اکستنشن dataStore استفاده می‌شود.
 */

object UserPreferences {

    // کلیدها
    val FIRST_RUN_KEY = booleanPreferencesKey("first_run_done")
    // Only the key name is stored here; saveHideGlobalHint and getHideGlobalHint each build a
    // boolean key from it at the call.
    private val KEY_HIDE_GLOBAL_HINT = "hide_global_hint"
    // Names the SharedPreferences file used for the daily-tips flag, distinct from the DataStore
    // file and from "dalvalix_prefs".
    private const val PREFS_NAME = "DalvaLixReporter"
    private const val KEY_DAILY_TIPS = "daily_tips_enabled"

    // Has no default; getSelectedCountry and getSelectedCountryValue yield null until
    // setSelectedCountry runs.
    val COUNTRY_KEY = stringPreferencesKey("selected_country")


    val KEY_HIDE_WELCOME_ONCE = booleanPreferencesKey("hide_welcome_once")


    // مقیاس‌های UI
    private const val KEY_UI_MODE = "ui_mode"               // نام متنی UiMode
    // Text and spacing scales are stored as Float multipliers, and the loaders return 1.0f when
    // they are unset.
    private const val KEY_UI_TEXT_SCALE = "ui_text_scale"   // Float
    private const val KEY_UI_SPACING_SCALE = "ui_spacing_scale" // Float

    // getGlobalDbEnabled treats a missing value as true, so this setting stays on until false is
    // saved explicitly.
    val GLOBAL_DB_KEY = booleanPreferencesKey("global_db_enabled")
    suspend fun saveGlobalDbEnabled(context: Context, enabled: Boolean) {
        context.dataStore.edit { prefs -> prefs[GLOBAL_DB_KEY] = enabled }
    }

    fun getGlobalDbEnabled(context: Context): Flow<Boolean> =
        context.dataStore.data.map { prefs -> prefs[GLOBAL_DB_KEY] ?: true }

    // Stores numbers joined by "|", for example ["111","222"] as "111|222"; a number that itself
    // contains "|" comes back as two entries.
    val TEMP_REPORTED_LIST_KEY = stringPreferencesKey("temp_reported_list")
    // Upper bound on the temp list size, enforced by markTempReported.
    private const val MAX_TEMP_CACHE = 10

    /** گرفتن لیست موقت */
    suspend fun getTempReportedList(context: Context): MutableList<String> {
        // first() takes a single snapshot instead of collecting. The blank check matters because
        // "".split("|") yields [""], which would become a list with one empty entry.
        val raw = context.dataStore.data.first()[TEMP_REPORTED_LIST_KEY] ?: ""
        return if (raw.isBlank()) mutableListOf()
        else raw.split("|").toMutableList()
    }

    /** ذخیره لیست (داخلی) */
    private suspend fun saveTempReportedList(context: Context, list: List<String>) {
        val raw = list.joinToString("|")
        context.dataStore.edit { prefs -> prefs[TEMP_REPORTED_LIST_KEY] = raw }
    }

    /** بررسی وجود شماره */
    suspend fun isTempReported(context: Context, number: String): Boolean {
        // Re-reads the stored list on every call and compares whole strings exactly.
        val list = getTempReportedList(context)
        return list.contains(number)
    }

    /** افزودن شماره با نگه داشتن حداکثر 10 مورد */
    suspend fun markTempReported(context: Context, number: String) {
        // Entries are always appended at the end, so index 0 holds the oldest number.
        val list = getTempReportedList(context)
        // A number already present is not added again, which keeps entries unique and lets
        // unmarkTempReported remove it with a single call.
        if (list.contains(number)) return
        // The eviction runs before the append, so the size never exceeds MAX_TEMP_CACHE. With 10
        // entries, adding an 11th drops the first one and the size stays at 10.
        if (list.size >= MAX_TEMP_CACHE) list.removeAt(0) // حذف قدیمی‌ترین
        list.add(number)
        saveTempReportedList(context, list)
    }

    // getSystemNotificationEnabled reads a missing value as true.
    val SYSTEM_NOTIFICATION_KEY = booleanPreferencesKey("system_notification_enabled")
    // کلید پیام خدمات
    val SERVICE_NOTICE_MESSAGE = stringPreferencesKey("service_notice_message")

    // کلیدهای DataStore

    val LAST_NOTICE_FETCH = longPreferencesKey("last_notice_fetch")

    // کلید تنظیمات تشخیص تماس
    val CALL_DETECTION_KEY = booleanPreferencesKey("call_detection_enabled")

    // Backs setLastManualSyncTimestamp and getLastManualSyncTimestamp; the getter emits 0L until a
    // value is saved.
    val lastManualSyncTs = longPreferencesKey("lastManualSyncTs")


    /**
    وضعیت اولین اجرا را از DataStore برمی‌گرداند.
     */

    fun isFirstRun(context: Context): Flow<Boolean> =
        context.dataStore.data.map { it[FIRST_RUN_KEY] ?: true }

    /**
     * ذخیره‌ی این که برنامه برای بار اول اجرا نشده‌است.
     */

    suspend fun setFirstRunDone(context: Context) {
        // Stores false. isFirstRun emits true until this runs, then false on every later emission.
        context.dataStore.edit { it[FIRST_RUN_KEY] = false }
    }

    suspend fun saveUnikID(context: Context, unikId: String) {
        context.dataStore.edit { prefs -> prefs[UNIK_ID_KEY] = unikId }
    }

    // A one-shot read that returns null if saveUnikID has never been called.
    suspend fun getUnikID(context: Context): String? {
        return context.dataStore.data.first()[UNIK_ID_KEY]
    }

    // ذخیره فرکانس همگام سازی
    suspend fun saveSyncFrequency(context: Context, frequency: String) {
        context.dataStore.edit { preferences ->
            preferences[SYNC_FREQUENCY_KEY] = frequency
        }
    }

    // خواندن فرکانس فعلی (اگر چیزی ذخیره نشده باشد، "4 Hours" برگردانده می‌شود)
    fun getSyncFrequency(context: Context): Flow<String> {
        return context.dataStore.data.map { preferences ->
            preferences[SYNC_FREQUENCY_KEY] ?: "4 Hours"
        }
    }

    // A continuous stream that emits again whenever the DataStore changes, whereas
    // getSelectedCountryValue reads the value only once.
    fun getSelectedCountry(context: Context): Flow<String?> =
        context.dataStore.data.map { it[COUNTRY_KEY] }

    /**
     * یک بار مقدار فعلی کشور (یا null) را بر می‌گرداند.
     */


    suspend fun getSelectedCountryValue(context: Context): String? =
        context.dataStore.data.map { it[COUNTRY_KEY] }.firstOrNull()

    /**
     * ذخیره‌ی کشور انتخاب‌شده توسط کاربر.
     */
    suspend fun setSelectedCountry(context: Context, country: String) {
        context.dataStore.edit { it[COUNTRY_KEY] = country }
    }

    suspend fun saveNotificationsEnabled(context: Context, enabled: Boolean) {
        // The key is built inline from the name "notifications_enabled", so this setter and
        // getNotificationsEnabled must keep the same string to reach the same entry.
        context.dataStore.edit { prefs -> prefs[booleanPreferencesKey("notifications_enabled")] = enabled }
    }

    // Reads a missing value as true.
    fun getNotificationsEnabled(context: Context): Flow<Boolean> =
        context.dataStore.data.map { prefs -> prefs[booleanPreferencesKey("notifications_enabled")] ?: true }

    suspend fun saveSystemNotificationEnabled(context: Context, enabled: Boolean) {
        context.dataStore.edit {
            it[SYSTEM_NOTIFICATION_KEY] = enabled
        }
    }

    fun getSystemNotificationEnabled(context: Context): Flow<Boolean> =
        context.dataStore.data.map { it[SYSTEM_NOTIFICATION_KEY] ?: true }



    // متن پیام خدمات
    suspend fun saveServiceNoticeMessage(context: Context, msg: String) {
        // getServiceNoticeMessage reads this entry through a separately built key with the same
        // name "service_notice_message", and emits "" when the entry is unset.
        context.dataStore.edit { it[SERVICE_NOTICE_MESSAGE] = msg }
    }


    // Usually given an epoch-style Long; getLastNoticeFetch treats an absent value as 0L.
    suspend fun setLastNoticeFetch(context: Context, time: Long) {
        context.dataStore.edit { it[LAST_NOTICE_FETCH] = time }
    }

    /**
     * Emits 0L when no fetch time has been stored, like getLastStatusCheckTimestamp.
     */
    fun getLastNoticeFetch(context: Context): Flow<Long> =
        context.dataStore.data.map { it[LAST_NOTICE_FETCH] ?: 0L }

    // چک نکته
// متد خواندن نکات (بررسی می‌کند که قبلاً غیرفعال شده یا خیر)
    fun getDailyTipsEnabled(context: Context): Boolean {
        // A synchronous read from SharedPreferences with default false. Because the flag lives
        // outside DataStore, no Flow reports changes to it.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
            .getBoolean(KEY_DAILY_TIPS, false)
    }

    suspend fun saveDailyTipsEnabled(context: Context, enabled: Boolean) {
        // The editor is obtained on the IO dispatcher; apply() updates memory immediately and
        // writes to disk asynchronously.
        kotlinx.coroutines.withContext(kotlinx.coroutines.Dispatchers.IO) {
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(KEY_DAILY_TIPS, enabled)
                .apply()
        }
    }

    // نمایش/عدم نمایش کارت «گزارش جهانی»
    suspend fun saveHideGlobalHint(context: Context, hide: Boolean) {
        context.dataStore.edit { it[booleanPreferencesKey(KEY_HIDE_GLOBAL_HINT)] = hide }
    }
    // Reads a missing value as false, so the global-report card is shown until it is hidden.
    fun getHideGlobalHint(context: Context): Flow<Boolean> =
        context.dataStore.data.map { it[booleanPreferencesKey(KEY_HIDE_GLOBAL_HINT)] ?: false }


    // welcome
    fun getHideWelcomeOnce(context: Context): Flow<Boolean> =
        context.dataStore.data.map { it[KEY_HIDE_WELCOME_ONCE] ?: false }

    // getHideWelcomeOnce reads a missing value as false.
    suspend fun saveHideWelcomeOnce(context: Context, hide: Boolean) {
        context.dataStore.edit { it[KEY_HIDE_WELCOME_ONCE] = hide }
    }


    /**
     * UI settings use the "dalvalix_prefs" file, separate from PREFS_NAME and from DataStore.
     * Changing either file name loses the values already saved.
     */
    fun saveUiMode(context: Context, mode: UiMode) {
        // برای سادگی اینجا sync می‌زنیم؛ وقتی خواستی suspend/Datastore بزن
        context.getSharedPreferences("dalvalix_prefs", Context.MODE_PRIVATE)
            .edit().putString(KEY_UI_MODE, mode.name).apply()
    }

    // Passing STANDARD's name as the default means getString returns non-null for a missing key,
    // which the !! depends on.
    fun loadUiMode(context: Context): UiMode {
        val name = context.getSharedPreferences("dalvalix_prefs", Context.MODE_PRIVATE)
            .getString(KEY_UI_MODE, UiMode.STANDARD.name)!!
        // A stored name that matches no UiMode constant makes valueOf throw; runCatching turns
        // that into STANDARD.
        return runCatching { UiMode.valueOf(name) }.getOrDefault(UiMode.STANDARD)
    }

    // Writes synchronously from the caller's thread; apply() defers the disk write.
    fun saveUiTextScale(context: Context, v: Float) {
        context.getSharedPreferences("dalvalix_prefs", Context.MODE_PRIVATE)
            .edit().putFloat(KEY_UI_TEXT_SCALE, v).apply()
    }

    fun saveUiSpacingScale(context: Context, v: Float) {
        context.getSharedPreferences("dalvalix_prefs", Context.MODE_PRIVATE)
            .edit().putFloat(KEY_UI_SPACING_SCALE, v).apply()
    }

    // Returns 1.0f when no scale has been saved.
    fun loadUiTextScale(context: Context): Float =
        context.getSharedPreferences("dalvalix_prefs", Context.MODE_PRIVATE)
            .getFloat(KEY_UI_TEXT_SCALE, 1.0f)

    fun loadUiSpacingScale(context: Context): Float =
        context.getSharedPreferences("dalvalix_prefs", Context.MODE_PRIVATE)
            .getFloat(KEY_UI_SPACING_SCALE, 1.0f)


    fun getServiceNoticeMessage(context: Context): Flow<String> {
        return context.dataStore.data.map { prefs ->
            prefs[stringPreferencesKey("service_notice_message")] ?: ""
        }
    }


    // Stores the time as text exactly as the caller provides it; getLastDbUpdateTime emits null
    // until it is set.
    private val LAST_DB_UPDATE_TIME = stringPreferencesKey("last_db_update_time")

    // ذخیره زمان آخرین بروزرسانی (به صورت متنی)
    suspend fun saveLastDbUpdateTime(context: Context, time: String) {
        context.dataStore.edit { it[LAST_DB_UPDATE_TIME] = time }
    }

    // خواندن زمان آخرین بروزرسانی
    fun getLastDbUpdateTime(context: Context): Flow<String?> =
        context.dataStore.data.map { it[LAST_DB_UPDATE_TIME] }

    // روشن/خاموش کردن تشخیص تماس
    suspend fun saveCallDetectionEnabled(context: Context, enabled: Boolean) {
        // getCallDetectionEnabled reads a missing value as true.
        context.dataStore.edit { it[CALL_DETECTION_KEY] = enabled }
    }

    // خواندن وضعیت تشخیص تماس (پیش‌فرض: روشن)
    fun getCallDetectionEnabled(context: Context): Flow<Boolean> =
        context.dataStore.data.map { it[CALL_DETECTION_KEY] ?: true }

    // getLastDbRecordCount emits 0 until saveLastDbRecordCount writes a value.
    private val LAST_DB_RECORD_COUNT = intPreferencesKey("last_db_record_count")

    // Marked suspend although it only builds a Flow, so callers must be in a coroutine just to
    // obtain it.
    suspend fun getLastDbRecordCount(context: Context): Flow<Int> =
        context.dataStore.data.map { prefs -> prefs[LAST_DB_RECORD_COUNT] ?: 0 }

    suspend fun saveLastDbRecordCount(context: Context, count: Int) {
        context.dataStore.edit { prefs -> prefs[LAST_DB_RECORD_COUNT] = count }
    }

    // Returns without writing when the number is absent. Because markTempReported keeps entries
    // unique, one remove clears the number completely.
    suspend fun unmarkTempReported(context: Context, number: String) {
        val list = getTempReportedList(context)
        if (!list.contains(number)) return
        list.remove(number)
        saveTempReportedList(context, list)
    }

    // Read by getLastStatusCheckTimestamp, which emits 0L when no value is stored.
    private val LAST_STATUS_CHECK_TIMESTAMP = longPreferencesKey("last_status_check_timestamp")
    suspend fun setLastStatusCheckTimestamp(context: Context, ts: Long) {
        context.dataStore.edit { it[LAST_STATUS_CHECK_TIMESTAMP] = ts }
    }

    // getMiuiLockScreenEnabled reads a missing value as false.
    private val MIUI_LOCK_SCREEN_ENABLED = booleanPreferencesKey("miui_lock_screen_enabled")
    suspend fun setMiuiLockScreenEnabled(context: Context, value: Boolean) {
        context.dataStore.edit { it[MIUI_LOCK_SCREEN_ENABLED] = value }
    }
    fun getMiuiLockScreenEnabled(context: Context): Flow<Boolean> =
        context.dataStore.data.map { it[MIUI_LOCK_SCREEN_ENABLED] ?: false }

    fun getLastStatusCheckTimestamp(context: Context): Flow<Long> =
        context.dataStore.data.map { it[LAST_STATUS_CHECK_TIMESTAMP] ?: 0L }

    // getAutoStartEnabled reads a missing value as false.
    private val AUTO_START_ENABLED = booleanPreferencesKey("auto_start_enabled")
    suspend fun setAutoStartEnabled(context: Context, value: Boolean) {
        context.dataStore.edit { it[AUTO_START_ENABLED] = value }
    }
    fun getAutoStartEnabled(context: Context): Flow<Boolean> =
        context.dataStore.data.map { it[AUTO_START_ENABLED] ?: false }

    // The server statistics read back as 0, "-" and 0.0 when unset, so a reader always receives a
    // displayable value.
    private val LAST_SERVER_RECORD_COUNT = intPreferencesKey("last_server_record_count")
    private val LAST_SERVER_UPDATED = stringPreferencesKey("last_server_updated")
    private val LAST_SERVER_DB_SIZE = doublePreferencesKey("last_server_db_size")

    suspend fun setLastServerRecordCount(context: Context, value: Int) {
        context.dataStore.edit { it[LAST_SERVER_RECORD_COUNT] = value }
    }
    suspend fun setLastServerUpdated(context: Context, value: String) {
        context.dataStore.edit { it[LAST_SERVER_UPDATED] = value }
    }
    suspend fun setLastServerDbSize(context: Context, value: Double) {
        context.dataStore.edit { it[LAST_SERVER_DB_SIZE] = value }
    }

    fun getLastServerRecordCount(context: Context): Flow<Int> =
        context.dataStore.data.map { it[LAST_SERVER_RECORD_COUNT] ?: 0 }

    fun getLastServerUpdated(context: Context): Flow<String> =
        context.dataStore.data.map { it[LAST_SERVER_UPDATED] ?: "-" }

    fun getLastServerDbSize(context: Context): Flow<Double> =
        context.dataStore.data.map { it[LAST_SERVER_DB_SIZE] ?: 0.0 }

    // Pairs with getLastManualSyncTimestamp, which emits 0L until this is called.
    suspend fun setLastManualSyncTimestamp(context: Context, value: Long) {
        context.dataStore.edit { prefs -> prefs[lastManualSyncTs] = value }
    }

    fun getLastManualSyncTimestamp(context: Context): Flow<Long> {
        return context.dataStore.data.map { prefs -> prefs[lastManualSyncTs] ?: 0L }
    }

}
