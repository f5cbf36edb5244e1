/*
 * Renews the SIP password in the background on a timer. startPollingService arms a repeating alarm
 * that starts this service every CHECK_SECONDS. Each start spawns a PollingThread, which reads
 * stored credentials from shared preferences and calls SipServiceManager.renewPwd when all of them
 * are present. stopPollingService cancels the alarm by rebuilding a matching PendingIntent.
 */
package com.pelterel.sipsdk;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

public class ProvisionPollingService extends Service {

    public static final String TAG = "ProvisionPollingService";
    /**
     * 15 * 60 = 900 seconds; after the multiplication by 1000 below, the alarm interval is 900,000
     * ms.
     */
    public static final int CHECK_SECONDS = 15 * 60;
    public static final String ACTION = "com.pelterel.sipsdk.ACTION_ProvisionPollingService";

    public static void startPollingService(Context context)
    {
        AlarmManager aMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(context, ProvisionPollingService.class);
        alarmIntent.setAction(ACTION);
        PendingIntent pIntent;
        // From API 31 a PendingIntent must declare its mutability, so the immutable flag is used
        // there; older releases use FLAG_UPDATE_CURRENT.
        if (Build.VERSION.SDK_INT >= 31) {
            pIntent = PendingIntent.getService(context, 0, alarmIntent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pIntent = PendingIntent.getService(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // The trigger time is the current elapsed time, so the first poll fires right away.
        // ELAPSED_REALTIME alarms do not wake a sleeping device.
        aMgr.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), 1000 * CHECK_SECONDS, pIntent);
    }

    public static void stopPollingService(Context context)
    {
        AlarmManager aMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent(context, ProvisionPollingService.class);
        alarmIntent.setAction(ACTION);
        // Cancelling matches on the intent's component and action with request code 0, the same
        // values startPollingService uses.
        PendingIntent pEndIntent = PendingIntent.getService(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        aMgr.cancel(pEndIntent);
    }

    int count = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        // The work runs off the main thread, and each alarm delivery starts its own thread.
        PollingThread t = new PollingThread();
        t.start();
    }

    class PollingThread extends Thread
    {
        public void run()
        {
            Log.i(TAG,"Polling...");
            count++;

            SharedPreferences pf = getSharedPreferences("com.pelterel.sipdemo_preferences1",Context.MODE_PRIVATE);
            String msisdn = pf.getString("pref_msisdn_key", null);
            String secCode = pf.getString("pref_token_key", null);

            // Without both a number and a token there is nothing to renew, so the poll ends
            // quietly.
            if(TextUtils.isEmpty(msisdn) || TextUtils.isEmpty(secCode)){
                return;
            }

            // The timestamp is stored per number. It and the domain must both be non-empty, but
            // only the number, token and domain travel on past SipServiceManager.renewPwd.
            String timestamp = pf.getString("pref_timestamp_key_"+msisdn, null);
            String domain = pf.getString("pref_domain_key", null);
            if(!TextUtils.isEmpty(timestamp) && !TextUtils.isEmpty(domain)){
                SipServiceManager.getInstance(ProvisionPollingService.this).renewPwd(msisdn, secCode, domain,timestamp);
            }
        }
    }
}
