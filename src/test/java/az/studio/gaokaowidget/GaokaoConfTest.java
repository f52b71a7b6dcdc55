/*
 * Exercises GaokaoConf, the screen that sets up one countdown: its defaults, each of its choice
 * dialogs, what submit saves and returns, and every way out of it. Choices are read back from the
 * five summary texts the screen shows. They are then read from GaokaoConf.loadPref after submit,
 * and again from a freshly opened screen for the same id.
 */
package az.studio.gaokaowidget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;
import android.widget.TimePicker;

import az.studio.gaokaowidget.ui.MainActivity;
import az.studio.gaokaowidget.ui.SetupActivity;
import az.studio.gaokaowidget.utils.PrefUtils;
import az.studio.gaokaowidget.widget.GaokaoConf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

/**
 * Job 5: the configure screen.
 */
@RunWith(RobolectricTestRunner.class)
public class GaokaoConfTest {

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Type, date, background, remind time and text color, in the same order that loadPref returns
     * them.
     */
    private static String[] shown(GaokaoConf conf) {
        return new String[]{text(conf, R.id.type_edit), text(conf, R.id.date_text), text(conf, R.id.setup_bg_text),
                text(conf, R.id.remind_text), text(conf, R.id.text_color_text)};
    }

    @Test
    public void everyChoiceIsShownSavedAndRestored() {
        GaokaoConf conf = Screens.openConf(Screens.confIntent(-1));
        // The defaults for an id with nothing saved: an empty type and fixed date, background,
        // time and color.
        assertArrayEquals(new String[]{"", "2027-6-7", "透明", "12:00", "白色"}, shown(conf));

        Screens.click(conf, R.id.type_arrow);
        // Picking a preset type from the list also fills in that type's date.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        assertEquals("考研", text(conf, R.id.type_edit));
        assertEquals("2027-12-25", text(conf, R.id.date_text));

        Screens.click(conf, R.id.setup_bg_layout);
        // Background item 4 and color item 1 are shown as names but saved as their positions, "4"
        // and "1".
        Screens.latestDialog().getListView().performItemClick(null, 4, 4);
        Screens.click(conf, R.id.text_color_lay);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Screens.click(conf, R.id.remind_layout);
        TimePicker picker = (TimePicker) Screens.latestDialog().findViewById(R.id.time_picker);
        picker.setHour(7);
        picker.setMinute(5);
        Screens.clickPositive();
        // a time dialog closed with 取消 or back keeps the time set
        Screens.click(conf, R.id.remind_layout);
        Screens.latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screens.click(conf, R.id.remind_layout);
        Screens.latestDialog().cancel();
        // Typing over the type and picking a date afterwards replace what the preset set.
        Screens.fill(conf, "考研", 12);
        String[] expected = {"考研", Screens.dateAhead(12), "蓝色", "07:05", "黑色"};
        assertArrayEquals(expected, shown(conf));

        Screens.click(conf, R.id.submitButton);
        assertEquals(Activity.RESULT_OK, shadowOf(conf).getResultCode());
        assertEquals(-1, shadowOf(conf).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        // Submit stores the choices under -1, records -1 among the in-app ids, and moves the
        // latest id so that the next new one is -2.
        assertArrayEquals(new String[]{"考研", Screens.dateAhead(12), "4", "07:05", "1"}, GaokaoConf.loadPref(conf, -1));
        assertTrue(PrefUtils.getCustomWidgetIds().contains("-1"));
        assertEquals(-2, PrefUtils.getNewLatestWidgetId());
        assertArrayEquals(expected, shown(Screens.openConf(Screens.confIntent(-1))));
    }

    @Test
    public void cancelBackSettingsAboutAndNoId() {
        GaokaoConf conf = Screens.openConf(Screens.confIntent(-1));
        Screens.click(conf, R.id.cancelBtn);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(conf).getResultCode());
        assertTrue(conf.isFinishing());

        conf = Screens.openConf(Screens.confIntent(-1));
        Screens.click(conf, R.id.customText);
        assertEquals(SetupActivity.class.getName(), shadowOf(conf).getNextStartedActivity().getComponent().getClassName());
        Screens.click(conf, R.id.back);
        assertEquals(MainActivity.class.getName(), shadowOf(conf).getNextStartedActivity().getComponent().getClassName());
        // Leaving through back starts MainActivity yet still returns a cancelled result.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(conf).getResultCode());
        assertTrue(conf.isFinishing());

        // the About item is in the window's action bar, so a phone without a menu key reaches it
        conf = Screens.openConf(Screens.confIntent(-1));
        assertNotNull(conf.getActionBar());
        shadowOf(conf).clickMenuItem(1);
        assertEquals("关于", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

        // Without an id extra the screen finishes at once.
        Intent noId = new Intent(RuntimeEnvironment.getApplication(), GaokaoConf.class);
        assertTrue(Screens.openConf(noId).isFinishing());
    }
}
