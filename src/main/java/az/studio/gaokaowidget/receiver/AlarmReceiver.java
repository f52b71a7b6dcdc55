/*
 * Reminds of the countdowns that are due this minute, once per broadcast. It gathers the ids of
 * the placed GaokaoWidget instances and of the in-app countdowns from PrefUtils, then loads each
 * one's saved settings through GaokaoConf.loadPref. For each whose remind hour and minute equal
 * the current ones, sendNotice posts a notification that shows the type and the days left and
 * opens MainActivity.
 */
package az.studio.gaokaowidget.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.NotificationCompat;

import az.studio.gaokaowidget.R;
import az.studio.gaokaowidget.ui.MainActivity;
import az.studio.gaokaowidget.utils.PrefUtils;
import az.studio.gaokaowidget.widget.GaokaoConf;
import az.studio.gaokaowidget.widget.GaokaoWidget;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The daily reminder. LocalNoticeUtils broadcasts "start_boot_alarmservice" here every minute; each
 * countdown whose remind time ("HH:mm" or "H:m") is this minute gets a notification with its type
 * and the days left.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        List<Integer> widgetIds = new ArrayList<Integer>();
        for (int appWidgetId : AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, GaokaoWidget.class))) {
            widgetIds.add(appWidgetId);
        }
        // In-app ids are stored as strings such as "-1" and parsed back here; a string that is not
        // an integer makes Integer.valueOf throw NumberFormatException.
        for (String widgetId : PrefUtils.getCustomWidgetIds()) {
            widgetIds.add(Integer.valueOf(widgetId));
        }
        Calendar now = Calendar.getInstance();
        for (int widgetId : widgetIds) {
            String[] ref = GaokaoConf.loadPref(context, widgetId);
            // ref holds type, date, background, remind time and text color in that order. The
            // remind time is split on the colon, so "07:05" and "7:5" both give hour 7 and minute
            // 5, which are matched against the 24-hour clock.
            String[] time = ref[3].split(":");
            if (Integer.parseInt(time[0]) == now.get(Calendar.HOUR_OF_DAY) && Integer.parseInt(time[1]) == now.get(Calendar.MINUTE)) {
                String[] date = ref[1].split("-");
                long days = GaokaoWidget.getUntilDays(Integer.parseInt(date[0]), Integer.parseInt(date[1]), Integer.parseInt(date[2]));
                sendNotice(context, widgetId, ref[0], days);
            }
        }
    }

    /**
     * The widget id serves as both the PendingIntent request code and the notification id. Each
     * countdown therefore keeps its own notification, and a later reminder for the same id
     * replaces the earlier one instead of stacking beside it.
     */
    private void sendNotice(Context context, int widgetId, String type, long days) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pi = PendingIntent.getActivity(context,
                widgetId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.icon);
        builder.setTicker(type);
        builder.setContentTitle(type);
        builder.setContentText(context.getString(R.string.days_left, days));
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setContentIntent(pi);
        Notification notification = builder.build();
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(widgetId, notification);
    }
}
