/*
 * Stateless static Android helpers: a string emptiness check, package queries, Play Store and
 * uninstall intents, SharedPreferences writes, default-display lookup and subscriber-id reading.
 * Each method takes the Context or Activity it needs. Failures in version lookup, install checks,
 * the first store launch and telephony are caught and become null, false, a web-URL fallback or an
 * empty string.
 */
package com.priretec.vakalibrary;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;

public class CommonUtil {
    private static final String sLogMethodName = "CommonUtil";

    /**
     * With trim true, "  " counts as empty; with trim false it does not, because its length is 2.
     */
    public static boolean isEmpty(String s, boolean trim){
        if( s == null ) return true;
        if(trim) s=s.trim();
        return s.length()==0;
    }

    /**
     * Returns null if the package lookup throws; the error is logged before returning.
     */
    public static String getVersionName(Context context) {
        String version = null;
        try {
            version = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            LogManager.e( sLogMethodName, "VersionName: "+ e.getMessage() );
            e.printStackTrace();
        }
        return version;
    }

    /**
     * getPackageInfo throws for a package that is not installed, which the catch turns into false;
     * an installed but disabled app also gives false.
     */
    public static boolean isAppInstalled(Context context, String appName) {
        try {
            PackageInfo pi = context.getPackageManager()
                    .getPackageInfo(appName, 0);
            if (pi != null) {
                return pi.applicationInfo.enabled;
            }
        } catch (Exception e) {
        }
        return false;
    }

    public static void callMarketPlace(Activity cur, String app) {
        // Only the empty string is replaced; null does not match and passes through to the format
        // call unchanged.
        if ("".equals(app)) app = "com.google.android.gms";
        try {
            cur.startActivityForResult(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(String.format("market://details?id=%s", app))), 1);
        } catch (Exception ex) {
            cur.startActivityForResult(new Intent(Intent.ACTION_VIEW,
                    Uri.parse(String.format(
                            "https://play.google.com/store/apps/details?id=%s", app))), 1);
        }
    }

    public static void saveSharePrefString( Context context, String name, int mode, String key, String val ){
        SharedPreferences tempSP = context.getSharedPreferences(name, mode);
        SharedPreferences.Editor editor = tempSP.edit();
        editor.putString(key, val);
        // commit writes synchronously before returning, so a read straight afterwards sees the
        // value; its boolean result is ignored here and in the other writers.
        editor.commit();
    }

    public static void saveSharePrefBoolean( Context context, String name, int mode, String key, boolean val ){
        SharedPreferences tempSP = context.getSharedPreferences( name, mode);
        SharedPreferences.Editor editor = tempSP.edit();
        editor.putBoolean(key, val);
        editor.commit();
    }

    public static void saveSharePrefInt( Context context, String name, int mode, String key, int val ){
        SharedPreferences tempSP = context.getSharedPreferences(name, mode);
        SharedPreferences.Editor editor = tempSP.edit();
        editor.putInt(key, val);
        editor.commit();
    }

    public static void clearSharePref( Context context, String name, int mode){
        SharedPreferences tempSP = context.getSharedPreferences(name, mode);
        SharedPreferences.Editor editor = tempSP.edit();
        editor.clear();
        editor.commit();
    }

    public static void uninstallPackage( Context c, String packageName ){
        Uri packageUri = Uri.parse("package:"+packageName);
        Intent uninstallIntent =
                new Intent(Intent.ACTION_DELETE, packageUri);
        // This flag lets the uninstall screen start from a non-Activity context such as a service
        // or the application context.
        uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        c.startActivity(uninstallIntent);
    }

    public static Display getDisplayMetrics(Context c){
        Display display = ((WindowManager)c.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
		DisplayMetrics displayMetrics = new DisplayMetrics();
		display.getMetrics(displayMetrics);
		return display;
    }

    public static String getIMSI(Context context) {
        // Stays empty when READ_PHONE_STATE is not granted or the telephony call throws, so
        // callers cannot tell those cases apart.
        String imsiStr="";
        try{
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                imsiStr = tm.getSubscriberId();
            }
        }catch (Exception e){}
        return imsiStr;
    }
}
