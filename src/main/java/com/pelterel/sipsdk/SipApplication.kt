/*
 * Keeps one linphone core per Application context in two static properties that any thread can
 * read. ensureCoreExists builds CorePreferences from the new core's config, starts the core, and
 * only then publishes coreContext. onCreate calls it so the core exists once the process starts,
 * and pushReceived only changes the log line.
 */
package com.pelterel.sipsdk

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import org.linphone.CallLogService
import org.linphone.CallLogStorage
import org.linphone.call.CallActivity
import org.linphone.call.CallIncomingActivity
import org.linphone.core.Call
import org.linphone.core.Config
import org.linphone.core.Core
import org.linphone.core.CoreListenerStub
import org.linphone.core.Factory

/**
 * Application of the SIP module: holds the one linphone core of the process (coreContext, made
 * by ensureCoreExists from any thread) and its settings (corePreferences).
 */
open class SipApplication : Application() {
    companion object {
        private const val TAG = "SipApplication"

        /**
         * Reading either property before ensureCoreExists has run throws
         * UninitializedPropertyAccessException.
         */
        @Volatile
        lateinit var coreContext: CoreContext

        @Volatile
        lateinit var corePreferences: CorePreferences

        /**
         * Creates and starts the core of the application the first time; later calls do nothing
         * (a new Application instance, as each Robolectric test has, gets a new core). pushReceived
         * tells that a push message woke the app. Returns true when the core was created.
         */
        @Synchronized
        fun ensureCoreExists(context: Context, pushReceived: Boolean): Boolean {
            // Falls back to the given context when it has no application context, and that context
            // is then the one compared below.
            val appContext = context.applicationContext ?: context
            if (::coreContext.isInitialized && coreContext.context === appContext) {
                return false
            }
            Log.i(TAG, "[Application] Creating core context" + if (pushReceived) " for a push" else "")
            val newCoreContext = CoreContext(appContext)
            corePreferences = CorePreferences(appContext, newCoreContext.core.config)
            newCoreContext.start()
            // Assigned only after start(), so a thread that sees the new coreContext sees a
            // started core; @Synchronized keeps two threads from both building one.
            coreContext = newCoreContext
            return true
        }
    }

    override fun onCreate() {
        super.onCreate()
        ensureCoreExists(applicationContext, false)
    }
}

/**
 * The core, the SIP call log storage and the main-thread handler. A ringing call opens the incoming
 * call screen. At each call's end the call's log goes to CallLogService (start date in seconds, from, to, direction 1 outgoing / 0 incoming,
 * status).
 */
class CoreContext(val context: Context) {
    /**
     * The core reads and writes its config in .linphonerc under the app's files directory; the
     * factory config argument is left null.
     */
    val core: Core = Factory.instance().createCore(context.filesDir.absolutePath + "/.linphonerc", null, context)
    /**
     * Bound to the main looper, so work posted to it runs on the UI thread.
     */
    val handler = Handler(Looper.getMainLooper())
    var calllogStorage: CallLogStorage? = null

    private val listener = object : CoreListenerStub() {
        override fun onCallStateChanged(core: Core, call: Call, state: Call.State, message: String?) {
            if (state == Call.State.IncomingReceived) {
                // a ringing call shows the incoming call screen, through the call screen when one is open
                if (CallActivity.isInstanciated()) {
                    CallActivity.instance().startIncomingCallActivity()
                } else {
                    // Started from a non-Activity context, which needs FLAG_ACTIVITY_NEW_TASK.
                    context.startActivity(
                        Intent(context, CallIncomingActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                }
            }
            // The extras come from the core's own call log; the addresses are written as bare URIs
            // without display names, and status is the log status as an int.
            if (state == Call.State.End) {
                val log = call.callLog
                val work = Intent()
                work.putExtra("timestamp", log.startDate)
                work.putExtra("from", log.fromAddress.asStringUriOnly())
                work.putExtra("to", log.toAddress.asStringUriOnly())
                work.putExtra("direction", if (log.dir == Call.Dir.Outgoing) 1 else 0)
                work.putExtra("status", log.status.toInt())
                CallLogService.enqueueWork(context, work)
            }
        }
    }

    fun start() {
        calllogStorage = CallLogStorage(context)
        // Notification channels exist only from Android O, so older versions skip this; creating a
        // channel that already exists with the same values has no effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val nm = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            nm.createNotificationChannel(
                NotificationChannel(
                    context.getString(R.string.notification_channel_missed_call_id),
                    context.getString(R.string.notification_channel_missed_call_name),
                    NotificationManager.IMPORTANCE_DEFAULT
                )
            )
        }
        // The listener is added before core.start(), so no state change during start is missed.
        core.addListener(listener)
        core.start()
    }
}

/**
 * Settings of the core: its config, the account creator's default values file and xml-rpc url.
 */
class CorePreferences(context: Context, val config: Config) {
    /**
     * Only a path under the files directory; nothing here creates the file.
     */
    val defaultValuesPath: String = context.filesDir.absolutePath + "/assistant_default_values"
    /**
     * Read from the config on each access, so a later change to the assistant xmlrpc_url entry
     * shows at once; null when the entry is missing.
     */
    val xmlRpcServerUrl: String?
        get() = config.getString("assistant", "xmlrpc_url", null)
}
