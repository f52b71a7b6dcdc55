package az.studio.gaokaowidget.utils;

import android.content.Context;
import android.content.SharedPreferences;

import az.studio.gaokaowidget.AppContext;

import java.util.HashSet;
import java.util.Set;

/**
 * The in-app countdowns: their ids and the latest id handed out. In-app ids run below zero
 * (-1, -2, ...), since 0 is invalid and placed widgets have ids above 0.
 */
public class PrefUtils {

    private static final String PREFS_NAME = "az.studio.gaokaowidget.prefs";
    private static final String CUSTOM_WIDGET_IDS = "custom_widget_ids";
    private static final String LATEST_WIDGET_ID = "latest_widget_id";

    private static SharedPreferences prefs() {
        return AppContext.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A copy, which the caller may change and hand back to setCustomWidgetIds.
     */
    public static Set<String> getCustomWidgetIds() {
        return new HashSet<String>(prefs().getStringSet(CUSTOM_WIDGET_IDS, new HashSet<String>()));
    }

    public static void setCustomWidgetIds(Set<String> ids) {
        prefs().edit().putStringSet(CUSTOM_WIDGET_IDS, ids).commit();
    }

    /**
     * One below the lowest id used so far.
     */
    public static int getNewLatestWidgetId() {
        return prefs().getInt(LATEST_WIDGET_ID, 0) - 1;
    }

    /**
     * Editing an older countdown submits its own id again, so only a lower id is recorded.
     */
    public static void setNewLatestWidgetId(int widgetId) {
        prefs().edit().putInt(LATEST_WIDGET_ID, Math.min(widgetId, prefs().getInt(LATEST_WIDGET_ID, 0))).commit();
    }
}
