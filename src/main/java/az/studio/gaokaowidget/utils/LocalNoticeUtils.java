/*
 * Schedules a repeating wake-up broadcast. invokeAlarmWithBroadCast targets the given receiver
 * class with a fixed action and has AlarmManager fire it every minute starting now. The singleton
 * keeps the first context passed, but the method uses its own parameter.
 */
package az.studio.gaokaowidget.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class LocalNoticeUtils {
    private final String TAG = getClass().getName();
    private static LocalNoticeUtils instance;
    private Context mContext = null;

    private LocalNoticeUtils(Context context) {
        mContext = context;
    }

    public static LocalNoticeUtils getInstance(Context mContext) {
        if (instance == null) {
            synchronized (LocalNoticeUtils.class) {
                if (instance == null) {
                    instance = new LocalNoticeUtils(mContext);
                }
            }
        }
        return instance;
    }

    public void invokeAlarmWithBroadCast(Context mContext, Class<?> cls) {
        // 60 * 1000 ms is one minute between alarms.
        long interval = 60 * 1000;

        Intent intent = new Intent(mContext, cls);
        intent.setAction("start_boot_alarmservice");

        // Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent for the same class and
        // action, so a repeat call replaces the alarm rather than adding one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 1, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), interval, pendingIntent);
        TLog.log("Alarm", "Click2");
    }
}
