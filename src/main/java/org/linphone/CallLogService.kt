/*
 * Records a finished call and announces it, working as queued background work started through
 * enqueueWork. onHandleWork reads the call fields from the intent extras, writes them to the call
 * log storage held by SipApplication.coreContext, and reads back the missed unread count. It then
 * broadcasts the call as a SipCallLogItem. For direction 0 with status 1 or 2, it passes that
 * count to displayMissedCallIcon, which builds and posts one notification under id 2010.
 */
package org.linphone

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.util.Log
import androidx.core.app.JobIntentService
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.pelterel.sipsdk.R
import com.pelterel.sipsdk.SipApplication
import com.pelterel.sipsdk.SipCallLogItem
import com.pelterel.sipsdk.SipService
import com.pelterel.sipsdk.SipServiceManager

class CallLogService : JobIntentService() {

    companion object {
        private const val TAG = "CallLogService"

        // Unique job ID for this service.
        private const val JOB_ID = 1000

        /**
         * Every intent shares JOB_ID 1000, so JobIntentService delivers queued items to
         * onHandleWork one at a time on a background thread.
         */
        fun enqueueWork(context: Context, work: Intent) {
            JobIntentService.enqueueWork(context, CallLogService::class.java, JOB_ID, work)
        }
    }

    override fun onHandleWork(intent: Intent) {
        // A missing numeric extra becomes -1, and that value is still stored and broadcast as is.
        val timestamp = intent.getLongExtra("timestamp", -1)
        val from = intent.getStringExtra("from")
        val to = intent.getStringExtra("to")
        val direction = intent.getIntExtra("direction", -1)
        val status = intent.getIntExtra("status", -1)

        val coreContext = SipApplication.coreContext
        val callLogStorage = coreContext.calllogStorage

        // Without storage nothing is saved and the count falls back to 0, so a notification posted
        // afterwards carries number 0.
        val unreadCount = if (callLogStorage != null) {
            callLogStorage.updateCallLog(timestamp, from, to, direction, status)
            callLogStorage.getMissedUnreadCallCount()
        } else {
            Log.e(TAG, "Call log storage is not initlized!")
            0
        }

        //broadcast ACTION_SIPCALL_STATE_CHANGED
        val broadcastIntent = Intent("com.pelterel.ACTION_SIPCALL_STATE_CHANGED")
        // An intent lacking "from" or "to" throws here, before any broadcast or notification. The
        // item holds the values returned by CallLogStorage.getPhoneNumber, and the notification
        // uses those values too.
        val callLogItem = SipCallLogItem(0, CallLogStorage.getPhoneNumber(from!!),
            CallLogStorage.getPhoneNumber(to!!), direction, status, timestamp, 0, "",
            false, true)
        broadcastIntent.putExtra("CALLLOG", callLogItem as Parcelable)
        sendBroadcast(broadcastIntent)

        if (direction == 0 && (status == 2 || status == 1)) {
            displayMissedCallIcon(unreadCount, callLogItem.from, callLogItem.to, timestamp)
        }
    }

    private fun displayMissedCallIcon(nCount: Int, sFrom: String, sTo: String, timestamp: Long) {
        val sipServiceManager = SipServiceManager.getInstance(this)

        val sMsg: String
        var sPrefix = ""
        // With more than one unread missed call, the text shows only the count. A single call
        // instead triggers a contact lookup for a name.
        if (nCount > 1) {
            sMsg = getString(R.string.missed_n_calls, nCount)
        } else {
            val contactInfo = sipServiceManager.callHandler?.getContactInfo(sFrom, sTo, timestamp, null)
            if (contactInfo != null) {
                sMsg = if (TextUtils.isEmpty(contactInfo.type)) {
                    getString(R.string.missed_call_from, contactInfo.displayName)
                } else {
                    getString(R.string.missed_call_from1, contactInfo.displayName, contactInfo.addOnLabel)
                }
                // The prefix is the four characters after the first colon, so "sip:12345678" gives
                // "1234". A value with no colon, such as "190123", gives its first four
                // characters, "1901".
                val i = sFrom.indexOf(":")
                if (i > 0 && sFrom.length > i + 5) {
                    sPrefix = sFrom.substring(i + 1, i + 5)
                } else if (sFrom.startsWith("190") && sFrom.length >= 4) {
                    sPrefix = sFrom.substring(0, 4)
                }
            } else {
                sMsg = "You have missed call."
            }
        }
        val labelApp = getString(R.string.app_name)
        val appIconId = if (SipService.isChina(baseContext)) {
            R.drawable.appicon96_chi
        } else {
            R.drawable.appicon96
        }
        val intent = Intent()
        intent.action = "com.pelterel.siplib.calllog"
        // The bundle is attached only when a prefix was found, so the receiving activity sees no
        // "missed_call" extra otherwise.
        if (sPrefix.isNotEmpty()) {
            val bd = Bundle()
            bd.putString("prefix", sPrefix)
            intent.putExtra("missed_call", bd)
        }
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        // FLAG_CANCEL_CURRENT discards an earlier pending intent with request code 0, so a tap
        // carries the latest prefix rather than a stale one.
        val pendingIntent =
            PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val builder = NotificationCompat.Builder(this, getString(R.string.notification_channel_missed_call_id))
        builder.setContentTitle(labelApp)
            .setContentText(sMsg)
            .setSmallIcon(R.drawable.topbar_missed_call_notification)
            .setAutoCancel(true)
            .setVisibility(Notification.VISIBILITY_PRIVATE)
            .setWhen(System.currentTimeMillis())
            .setShowWhen(true)
            .setNumber(nCount)
            .setColor(ContextCompat.getColor(this, R.color.notification_led_color))
            .setContentIntent(pendingIntent)
        val notification = builder.build()
        // After build, auto-cancel is forced on and the ongoing and no-clear flags are cleared, so
        // the user can always swipe the notification away.
        notification.flags = notification.flags or Notification.FLAG_AUTO_CANCEL
        notification.flags =
            notification.flags and (Notification.FLAG_ONGOING_EVENT or Notification.FLAG_NO_CLEAR).inv()
        val nm = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // The fixed id keeps at most one missed-call notification. Cancelling first reposts it
        // fresh rather than updating it in place.
        nm.cancel(2010)
        nm.notify(2010, notification)
    }
}
