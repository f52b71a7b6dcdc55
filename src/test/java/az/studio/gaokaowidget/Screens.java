/*
 * Helpers the tests share for driving screens under Robolectric. Screens are built and brought
 * through their lifecycle, and every tap or dialog answer is followed by draining the main looper
 * so that queued work runs before the next step. What a screen shows is read back as a flat list
 * of texts, and days-ahead dates are computed in GMT+8.
 */
package az.studio.gaokaowidget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import az.studio.gaokaowidget.ui.MainActivity;
import az.studio.gaokaowidget.widget.GaokaoConf;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Test helpers: start screens as the phone does, read what they show, answer their dialogs.
 */
public class Screens {

    /** The launcher's start: the manifest's MAIN/LAUNCHER activity, brought up. */
    public static MainActivity launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Resolves the activity the manifest marks MAIN/LAUNCHER in this package and builds that
        // class, so the cast below fails if the launcher entry is anything but MainActivity.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(app, info.activityInfo.name);
        // setup runs create, start, post-create, resume and visible in turn, as a real start
        // would.
        Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent).setup().get();
        idle();
        return (MainActivity) activity;
    }

    /** A tap; ButterKnife takes the next one only once the main looper has run. */
    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the visible views, list rows included, in screen order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view hides its whole subtree, so nothing below it is collected; empty texts are
        // skipped as well.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ListView) {
            Adapter adapter = ((ListView) view).getAdapter();
            // ListView rows are built from the adapter with no view to reuse, so every row is
            // read, including rows that are not laid out on screen.
            for (int i = 0; i < adapter.getCount(); i++) {
                collect(adapter.getView(i, null, (ListView) view), texts);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** year-month-day, days ahead of today in the countdown's own zone (GMT+8). */
    public static String dateAhead(int days) {
        // Adding days rolls over month and year ends, e.g. December 30 plus 5 gives January 4 of
        // the next year.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
        calendar.add(Calendar.DAY_OF_MONTH, days);
        // Calendar months are zero-based, hence the +1; parts are not zero-padded, giving e.g.
        // "2025-6-7".
        return calendar.get(Calendar.YEAR) + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH);
    }

    public static GaokaoConf openConf(Intent intent) {
        GaokaoConf conf = Robolectric.buildActivity(GaokaoConf.class, intent).setup().get();
        idle();
        return conf;
    }

    /** Fills GaokaoConf as below and submits. */
    public static GaokaoConf configure(Intent intent, String type, int daysAhead) {
        GaokaoConf conf = openConf(intent);
        fill(conf, type, daysAhead);
        click(conf, R.id.submitButton);
        return conf;
    }

    /** Types the type and picks the date days ahead in the date dialog. */
    public static void fill(GaokaoConf conf, String type, int daysAhead) {
        ((TextView) conf.findViewById(R.id.type_edit)).setText(type);
        click(conf, R.id.date_layout);
        // The picker takes a zero-based month, so the month from dateAhead is lowered by one.
        String[] date = dateAhead(daysAhead).split("-");
        ((DatePicker) latestDialog().findViewById(R.id.date_picker)).updateDate(Integer.parseInt(date[0]), Integer.parseInt(date[1]) - 1, Integer.parseInt(date[2]));
        clickPositive();
    }

    public static Intent confIntent(int widgetId) {
        return new Intent(RuntimeEnvironment.getApplication(), GaokaoConf.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
    }

    public static AlertDialog latestDialog() {
        // Assumes the latest dialog is an AppCompat AlertDialog; any other dialog makes the cast
        // fail.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    public static void clickPositive() {
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }
}
