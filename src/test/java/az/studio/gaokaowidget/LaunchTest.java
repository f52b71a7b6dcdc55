/*
 * Starts the app as the launcher would and checks the first screen: the title bar, the empty-list
 * hint, the permission request and the repeating minute alarm. With countdowns present, the rows
 * must replace the hint. Each test prints the texts it found, so the run shows what the screen
 * would display.
 */
package az.studio.gaokaowidget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.view.View;

import az.studio.gaokaowidget.ui.MainActivity;
import az.studio.gaokaowidget.widget.GaokaoWidget;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Job 1, and the README's start command: the launcher's activity, brought up, its screen printed.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launchShowsTitleBarAndEmptyView() throws Exception {
        MainActivity main = Screens.launch();
        List<String> screen = Screens.texts(main.getWindow().getDecorView());
        System.out.println("MainActivity shows: " + screen);
        assertEquals(Arrays.asList("高考倒计时", "设置", "还没有倒计时，点右上角的 + 添加"), screen);
        assertEquals(View.VISIBLE, main.findViewById(R.id.back).getVisibility());
        // These are the permissions requested on launch, in this order.
        assertEquals(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.RECORD_AUDIO), Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions));
        ScheduledAlarm alarm = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // The alarm repeats every 60 000 ms, and its intent carries the action through which
        // AlarmReceiver is reached.
        assertEquals(60 * 1000, alarm.interval);
        assertEquals("start_boot_alarmservice", shadowOf(alarm.operation).getSavedIntent().getAction());
    }

    @Test
    public void launchListsPlacedWidgetsAndInAppCountdowns() throws Exception {
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        int widgetId = widgets.createWidget(GaokaoWidget.class, R.layout.widget);
        Screens.configure(Screens.confIntent(widgetId), "会考", 30);
        Screens.configure(Screens.confIntent(-1), "考研", 100);

        MainActivity main = Screens.launch();
        List<String> screen = Screens.texts(main.getWindow().getDecorView());
        System.out.println("MainActivity shows: " + screen);
        // The placed widget's row comes before the in-app one, and the empty hint is gone.
        assertEquals(Arrays.asList("高考倒计时", "设置", "会考", Screens.dateAhead(30), "还有30天",
                "考研", Screens.dateAhead(100), "还有100天"), screen);
    }
}
