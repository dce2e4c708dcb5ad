package com.dalvalix.reporter

import android.app.Notification
import android.content.Context
import android.content.Intent
import android.provider.ContactsContract
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import android.telephony.PhoneNumberUtils
import android.util.Log
import com.dalvalix.reporter.util.DatabaseLookupUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CallNotificationListener : NotificationListenerService() {

    override fun onNotificationPosted(sbn: StatusBarNotification?) {
        super.onNotificationPosted(sbn)
        sbn ?: return

        val pkg = sbn.packageName ?: return
        // Case-insensitive substring match on the package name, so any package containing one of
        // these words passes.
        if (!pkg.contains("dialer", true) &&
            !pkg.contains("phone", true) &&
            !pkg.contains("telecom", true) &&
            !pkg.contains("incallui", true)
        ) {
            return // Not a phone call notification
        }

        val extras = sbn.notification?.extras ?: return

        // Look through the places a phone number can appear
        val possibleFields = arrayOf(
            extras.getString(Notification.EXTRA_TITLE),
            extras.getString(Notification.EXTRA_TEXT),
            extras.getString(Notification.EXTRA_SUB_TEXT),
            extras.getString(Notification.EXTRA_SUMMARY_TEXT),
            extras.getString(Notification.EXTRA_BIG_TEXT),
            sbn.notification?.tickerText?.toString(),
            extras.getString("android.callingNumber"),
            extras.getString("android.originatingNumber"),
            extras.getString("android.phoneNumber")
        )

        // First field that contains at least one digit
        val rawNumber = possibleFields
            .firstOrNull { it?.any { c -> c.isDigit() } == true } ?: ""

        Log.v("EG_NOTIFY", "Incoming call detected → raw='$rawNumber'")

        // Every field is checked, so a status word in the title closes the overlay even when the
        // number stands in another field.
        val lowerText = possibleFields.filterNotNull().joinToString(" ").lowercase()
        if (lowerText.contains("missed call") ||
            lowerText.contains("missed") ||
            lowerText.contains("call ended") ||
            lowerText.contains("ended") ||
            lowerText.contains("disconnected") ||
            lowerText.contains("no answer")
        ) {
            Log.v("EG_NOTIFY", "Call ended/missed → closing overlay")
            stopService(Intent(this, FallbackOverlayService::class.java))
            return
        }

        // Keeps digits only, so "+1 (555) 123-4567" becomes "15551234567". Contacts are reduced
        // the same way and compared loosely, so a contact saved as "555-123-4567" matches it.
        val digitsOnly = rawNumber.filter { it.isDigit() }
        if (digitsOnly.isBlank()) return

        Log.v("EG_NOTIFY", "Normalized = '$digitsOnly'")

        if (isNumberInContacts(this, digitsOnly)) {
            Log.v("EG_NOTIFY", "Number is in contacts → IGNORE")
            return
        }

        // Run the lookup in background
        CoroutineScope(Dispatchers.IO).launch {
            val result = DatabaseLookupUtil.findEntryInDatabase(this@CallNotificationListener, digitsOnly)

            if (result != null) {

                val (type, count) = result

                Log.v("EG_NOTIFY", "🔥 FOUND → type='$type'  count=$count")

                val intent = Intent(this@CallNotificationListener, FallbackOverlayService::class.java)
                intent.putExtra("number", digitsOnly)
                intent.putExtra("type", type)
                intent.putExtra("count", count)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startService(intent)

            } else {
                Log.v("EG_NOTIFY", "CLEAN → not in database")
            }
        }
    }

    override fun onNotificationRemoved(sbn: StatusBarNotification?) {
        super.onNotificationRemoved(sbn)

    }

    // CONTACT CHECK FUNCTION
    private fun isNumberInContacts(context: Context, num: String): Boolean {
        // Any failure, such as a missing contacts permission, is logged and treated as "not a
        // contact", so the database lookup still runs.
        try {
            val uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI
            val cursor = context.contentResolver.query(
                uri,
                arrayOf(ContactsContract.CommonDataKinds.Phone.NUMBER),
                null, null, null
            ) ?: return false

            // Scans every phone row and returns on the first match, with or without a country
            // code; a null number row is skipped.
            cursor.use {
                while (it.moveToNext()) {
                    val saved = it.getString(0)?.filter { c -> c.isDigit() } ?: continue
                    if (PhoneNumberUtils.compare(saved, num)) return true
                }
            }
        } catch (e: Exception) {
            Log.e("EG_NOTIFY", "Error checking contacts: ${e.message}")
        }
        return false
    }
}
