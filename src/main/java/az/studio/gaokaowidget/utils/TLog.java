/*
 * Wrappers over android.util.Log that write only while DEBUG is true. Most use the fixed tag
 * Countdown; two log overloads take a tag or use the context's class name.
 */
package az.studio.gaokaowidget.utils;

import android.content.Context;
import android.util.Log;

public class TLog {

    public static final String LOG_TAG = "Countdown";
    /**
     * Public and not final, so logging can be switched off at runtime.
     */
    public static boolean DEBUG = true;

    public static void analytics(String log) {
        if (DEBUG) {
            Log.d(LOG_TAG, log);
        }
    }

    public static void error(String log) {
        if (DEBUG) {
            // Concatenating with an empty string turns a null message into the text null.
            Log.e(LOG_TAG, "" + log);
        }
    }
    public static void log(String log) {
        if (DEBUG) {
            Log.i(LOG_TAG, log);
        }
    }
    public static void log(String activityName,String log) {
        if (DEBUG) {
            Log.i(activityName,log);
        }
    }

    public static void log(Context context,String log) {
        if (DEBUG) {
            String activityName = context.getClass().getName();
            Log.i(activityName, log);
        }
    }
    public static void logv(String log) {
        if (DEBUG) {
            Log.v(LOG_TAG, log);
        }
    }
    public static void warn(String log){
        if (DEBUG){
            Log.w(LOG_TAG,log);
        }
    }
}
