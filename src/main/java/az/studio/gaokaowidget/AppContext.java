package az.studio.gaokaowidget;

import android.app.Application;

/**
 * The application, kept for the static helpers that need a Context.
 */
public class AppContext extends Application {

    private static AppContext instance;

    public static AppContext getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
