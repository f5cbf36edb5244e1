package org.linphone.core.tools;

/**
 * Stand-in for the linphone SDK's org.linphone.core.tools.Log: joins its arguments into one line
 * (a Throwable's stack trace last) and writes it to android.util.Log under the tag "Linphone".
 */
public class Log {
    private static final String TAG = "Linphone";

    private static String line(Object... objects) {
        StringBuilder sb = new StringBuilder();
        for (Object o : objects) {
            if (o instanceof Throwable) {
                sb.append(android.util.Log.getStackTraceString((Throwable) o));
            } else {
                sb.append(o);
            }
        }
        return sb.toString();
    }

    public static void d(Object... objects) {
        android.util.Log.d(TAG, line(objects));
    }

    public static void i(Object... objects) {
        android.util.Log.i(TAG, line(objects));
    }

    public static void w(Object... objects) {
        android.util.Log.w(TAG, line(objects));
    }

    public static void e(Object... objects) {
        android.util.Log.e(TAG, line(objects));
    }
}
