/*
 * Checks the minute reminder end to end under Robolectric. Two in-app countdowns are set up
 * through GaokaoConf, one due now and one half an hour later, and the scheduled alarm is then
 * fired by hand. Only the due countdown may produce a notification, and it must carry its type and
 * days left and open MainActivity on tap.
 */
package az.studio.gaokaowidget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.TimePicker;

import az.studio.gaokaowidget.ui.MainActivity;
import az.studio.gaokaowidget.widget.GaokaoConf;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 7: the minute alarm reminds of each countdown at its remind time.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    /**
     * Sets the remind time through the time dialog before submitting, so the saved remind hour and
     * minute are those of remind.
     */
    private static void configure(int widgetId, String type, int daysAhead, Calendar remind) {
        GaokaoConf conf = Screens.openConf(Screens.confIntent(widgetId));
        Screens.fill(conf, type, daysAhead);
        Screens.click(conf, R.id.remind_layout);
        TimePicker picker = (TimePicker) Screens.latestDialog().findViewById(R.id.time_picker);
        picker.setHour(remind.get(Calendar.HOUR_OF_DAY));
        picker.setMinute(remind.get(Calendar.MINUTE));
        Screens.clickPositive();
        Screens.click(conf, R.id.submitButton);
    }

    @Test
    public void alarmNotifiesTheCountdownsDueThisMinute() throws Exception {
        // Waiting past a minute boundary near its end keeps the configure steps and the alarm in
        // the same minute as now; otherwise the receiver's clock could no longer match the due
        // countdown's minute.
        if (Calendar.getInstance().get(Calendar.SECOND) > 50) {
            Thread.sleep(10000); // all of the test within one minute
        }
        Calendar now = Calendar.getInstance();
        Calendar later = (Calendar) now.clone();
        later.add(Calendar.MINUTE, 30);
        configure(-1, "高考", 12, now);
        configure(-2, "中考", 20, later);

        Context app = RuntimeEnvironment.getApplication();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Sends the alarm's PendingIntent directly, then idles the main looper so the broadcast
        // reaches AlarmReceiver before the notifications are read.
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        Screens.idle();

        List<Notification> notices = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, notices.size());
        assertEquals("高考", notices.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("还有12天", notices.get(0).extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(),
                shadowOf(notices.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
