package az.studio.gaokaowidget;

import android.appwidget.AppWidgetManager;
import android.view.View;
import android.widget.RemoteViews;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * The widget host's partial update, which Robolectric's AppWidgetManager leaves out: the actions
 * are applied to the face already shown.
 */
@Implements(AppWidgetManager.class)
public class PartialUpdateShadow extends ShadowAppWidgetManager {

    @Implementation
    protected void partiallyUpdateAppWidget(int appWidgetId, RemoteViews views) {
        View face = getViewFor(appWidgetId);
        if (face != null) {
            views.reapply(RuntimeEnvironment.getApplication(), face);
        }
    }
}
