/*
 * Checks the home-screen widget through Robolectric's widget manager, with PartialUpdateShadow so
 * that partial updates reach the face already shown. One test places and configures a widget, then
 * reads its face: texts, background color, text colors, tap target, text sizes after a resize and
 * the red day count. The other checks that repeated updates leave no more timer threads running
 * than before.
 */
package az.studio.gaokaowidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import az.studio.gaokaowidget.widget.GaokaoConf;
import az.studio.gaokaowidget.widget.GaokaoWidget;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Job 6: the home-screen widget, placed, configured, tapped and resized.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PartialUpdateShadow.class)
public class GaokaoWidgetTest {

    private static TextView text(View face, int id) {
        return (TextView) face.findViewById(id);
    }

    /**
     * Converts sp to pixels with the test device's display metrics, the same pixel unit TextView
     * reports through getTextSize.
     */
    private static float sp(float size) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, RuntimeEnvironment.getApplication().getResources().getDisplayMetrics());
    }

    @Test
    public void placedWidgetShowsItsCountdownAndKeepsItOnResize() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        ShadowAppWidgetManager widgets = shadowOf(manager);
        // a full update rebuilds the face, as a launcher does
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        int widgetId = widgets.createWidget(GaokaoWidget.class, R.layout.widget);
        Thread.sleep(300); // the first hourly refresh runs on its timer's thread

        GaokaoConf conf = Screens.openConf(Screens.confIntent(widgetId));
        Screens.fill(conf, "高考", 12);
        Screens.click(conf, R.id.setup_bg_layout);
        Screens.latestDialog().getListView().performItemClick(null, 4, 4);
        Screens.click(conf, R.id.text_color_lay);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Screens.click(conf, R.id.submitButton);

        View face = widgets.getViewFor(widgetId);
        // The face reads title, day count, unit and date in screen order; background item 4 and
        // color item 1 give a blue image and black text.
        assertEquals(Arrays.asList("高考倒计时", "12", "天", Screens.dateAhead(12)), Screens.texts(face));
        assertEquals(app.getResources().getColor(R.color.blue), ((ColorDrawable) ((ImageView) face.findViewById(R.id.my_widget_img)).getDrawable()).getColor());
        for (int id : new int[]{R.id.Title, R.id.Days, R.id.Unit, R.id.Date}) {
            assertEquals(Color.BLACK, text(face, id).getCurrentTextColor());
        }

        // Tapping the widget's base opens GaokaoConf again for this same id.
        face.findViewById(R.id.Base).performClick();
        Intent tapped = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GaokaoConf.class.getName(), tapped.getComponent().getClassName());
        assertEquals(widgetId, tapped.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));

        Bundle taller = new Bundle();
        taller.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 110);
        // Raising the minimum height to 110 dp triggers an options update; the countdown must
        // survive it, and the title and day count must switch to 12sp and 42sp.
        manager.updateAppWidgetOptions(widgetId, taller);
        face = widgets.getViewFor(widgetId);
        assertEquals(Arrays.asList("高考倒计时", "12", "天", Screens.dateAhead(12)), Screens.texts(face));
        assertEquals(sp(12), text(face, R.id.Title).getTextSize(), 0.01);
        assertEquals(sp(42), text(face, R.id.Days).getTextSize(), 0.01);

        // seven days left is one of the marked counts
        Screens.configure(Screens.confIntent(widgetId), "高考", 7);
        assertEquals(Color.RED, text(widgets.getViewFor(widgetId), R.id.Days).getCurrentTextColor());
    }

    /**
     * Counts live threads whose names follow java.util.Timer's default naming, so timers the
     * widget starts show up in the count.
     */
    private static long timerThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    @Test
    public void eachUpdateReplacesTheWidgetsTimer() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int widgetId = shadowOf(manager).createWidget(GaokaoWidget.class, R.layout.widget);
        long before = timerThreads();
        // Three updates in a row each schedule a timer, and each must replace the one before it.
        for (int i = 0; i < 3; i++) {
            new GaokaoWidget().onUpdate(app, manager, new int[]{widgetId});
        }
        // Waits up to 100 rounds of 20 ms, two seconds in all, for the replaced timer threads to
        // end.
        for (int i = 0; i < 100 && timerThreads() > before; i++) {
            Thread.sleep(20);
        }
        assertTrue(timerThreads() <= before);
    }
}
