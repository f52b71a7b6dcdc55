/*
 * Drives MainActivity's list through its add, tap and long-press paths and checks the rows it
 * shows, both on the open screen and on a fresh launch, so each change must also have been saved.
 * New in-app countdowns must get ids -1, -2 and -3 in turn, and editing one must keep its id.
 */
package az.studio.gaokaowidget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import az.studio.gaokaowidget.bean.CountdownBean;
import az.studio.gaokaowidget.ui.MainActivity;
import az.studio.gaokaowidget.widget.GaokaoConf;
import az.studio.gaokaowidget.widget.GaokaoWidget;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 2 to 4: add, edit and delete countdowns from MainActivity's list.
 */
@RunWith(RobolectricTestRunner.class)
public class CountdownListTest {

    /** What the list shows below the title bar, row order aside. */
    private static HashSet<String> rows(MainActivity main) {
        // Rows are compared as sets because these tests do not fix the order of rows; equal texts
        // in two rows collapse into one entry.
        return new HashSet<String>(Screens.texts(main.findViewById(R.id.mList)));
    }

    private static HashSet<String> rows(String... texts) {
        return new HashSet<String>(Arrays.asList(texts));
    }

    /** GaokaoConf, started from MainActivity, submitted, its result handed back. */
    private static int submitStarted(MainActivity main, String type, int daysAhead) {
        // Takes the GaokaoConf intent that MainActivity started for a result, then fills and
        // submits that screen. Its result code and intent are handed back to MainActivity as the
        // system would, which is how the list learns of the change.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        GaokaoConf conf = Screens.configure(intent, type, daysAhead);
        shadowOf(main).receiveResult(intent, shadowOf(conf).getResultCode(), shadowOf(conf).getResultIntent());
        return intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
    }

    private static int add(MainActivity main, String type, int daysAhead) {
        // In this screen the title bar's back view acts as the add button; its tap starts
        // GaokaoConf for a result.
        Screens.click(main, R.id.back);
        return submitStarted(main, type, daysAhead);
    }

    @Test
    public void addTwiceGivesTwoRowsThatStayAfterRestart() throws Exception {
        MainActivity main = Screens.launch();
        assertEquals(-1, add(main, "高考", 10));
        assertEquals(-2, add(main, "中考", 20));
        HashSet<String> expected = rows("高考", Screens.dateAhead(10), "还有10天", "中考", Screens.dateAhead(20), "还有20天");
        assertEquals(expected, rows(main));
        assertEquals(expected, rows(Screens.launch()));
    }

    @Test
    public void tapOnRowEditsIt() throws Exception {
        MainActivity main = Screens.launch();
        add(main, "高考", 10);
        add(main, "中考", 20);
        ListView list = (ListView) main.findViewById(R.id.mList);
        // Row order is not known, so the row holding id -1 is found through the adapter's bean
        // before it is tapped.
        int row = ((CountdownBean) list.getAdapter().getItem(0)).getWidgetID() == -1 ? 0 : 1;
        list.performItemClick(null, row, row);
        Intent intent = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals("高考", ((TextView) Screens.openConf(intent).findViewById(R.id.type_edit)).getText().toString());
        // Submitting the edit returns the same id -1 and replaces that row's type, date and days
        // left.
        assertEquals(-1, submitStarted(main, "会考", 40));
        assertEquals(rows("会考", Screens.dateAhead(40), "还有40天", "中考", Screens.dateAhead(20), "还有20天"), rows(main));
        // the edit of -1 hands out no used id again
        assertEquals(-3, add(main, "考研", 100));
    }

    @Test
    public void longPressDeletesInAppCountdownsOnly() throws Exception {
        // A placed widget gets a positive id from the shadow widget manager, so its countdown is
        // one the app must not delete.
        int widgetId = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).createWidget(GaokaoWidget.class, R.layout.widget);
        Screens.configure(Screens.confIntent(widgetId), "会考", 30);
        MainActivity main = Screens.launch();
        add(main, "考研", 100);
        ListView list = (ListView) main.findViewById(R.id.mList);

        // Row 0 is taken to be the placed widget, since widgets are listed before in-app
        // countdowns. Confirming its delete only shows the toast, while confirming row 1 removes
        // the in-app countdown.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        Screens.clickPositive();
        assertEquals("请在桌面上移除倒计时", ShadowToast.getTextOfLatestToast());
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        Screens.clickPositive();
        HashSet<String> widgetOnly = rows("会考", Screens.dateAhead(30), "还有30天");
        assertEquals(widgetOnly, rows(main));
        assertEquals(widgetOnly, rows(Screens.launch()));
    }
}
