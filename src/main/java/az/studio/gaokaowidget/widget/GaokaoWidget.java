package az.studio.gaokaowidget.widget;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.widget.RemoteViews;

import az.studio.gaokaowidget.R;
import az.studio.gaokaowidget.utils.TLog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implementation of App Widget functionality.
 * App Widget Configuration implemented in {@link GaokaoConf GaokaoConf}
 */
public class GaokaoWidget extends AppWidgetProvider {
    /**
     * Also the prefix of each click Intent's action, made unique per widget by appending its id.
     */
    static final String PREFS_NAME = "az.studio.gaokaowidget.widget.GaokaoConf";

    private static final String TAG = "GaokaoWidget";

    /**
     * Instance field that starts at 1 on each new provider object; only onAppWidgetOptionsChanged
     * changes it.
     */
    int layoutSize=1;

    /**
     * The hourly Timer of each widget id, so that a new update replaces the one before it.
     */
    static final SparseArray<Timer> timers = new SparseArray<Timer>();

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        TLog.log("MainActivity", "appWidgetIds length is " + appWidgetIds.length);
        Log.d(TAG,"onUpdate");
        final int N = appWidgetIds.length;
        for (int i = 0; i < N; i++) {
            int appWidgetId = appWidgetIds[i];
            Timer timer=new Timer();
            // Each onUpdate call starts one Timer per widget and cancels the one that the last call
            // started. The task first runs after 1 ms, then every 3,600,000 ms (one hour), on the
            // timer's own thread.
            if (timers.get(appWidgetId) != null) timers.get(appWidgetId).cancel();
            timers.put(appWidgetId, timer);
            timer.scheduleAtFixedRate(new ATime(context, appWidgetManager, appWidgetId), 1, 1000*60*60);//固定指定时间
            // changeLay is false, so text sizes stay as the layout defines them.
            updateWidgetSize(context,appWidgetManager,appWidgetId,layoutSize, false);
        }
    }

    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                TLog.log(TAG, "onReceive");
                // Without the extra this yields INVALID_APPWIDGET_ID (0), which updateWidgetSize
                // ignores.
                int appWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
                AppWidgetManager mgr = AppWidgetManager.getInstance(context);
                updateWidgetSize(context, mgr, appWidgetId, layoutSize,false);
            }
        }
        // The base class then dispatches the same update broadcast to onUpdate as well.
        super.onReceive(context, intent);
    }
    public  void onAppWidgetOptionsChanged (Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions){
        super.onAppWidgetOptionsChanged( context, appWidgetManager, appWidgetId, newOptions);
        int minWidth =newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        int maxWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH);
        int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
        int maxHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);

        // Only minHeight sets the size level: 40 dp gives 70/70 = 1, 110 dp gives 2, and below 40
        // dp gives 0.
        layoutSize = ((int)(Math.floor(minHeight + 30) / 70));

        updateWidgetSize(context,appWidgetManager,appWidgetId,layoutSize, true);

    }
    /**
     * Applies the text sizes to one widget as a partial update, which keeps what its face shows.
     * Id 0 is skipped, and text sizes are applied only when changeLay is true.
     */
    public void updateWidgetSize(Context context, AppWidgetManager appWidgetManager, int  appWidgetID, int layoutSize, boolean changeLay){
        // Construct the RemoteViews object
        if(appWidgetID!=0){
            RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.widget);
                if (changeLay){
                    changeTextViewSize(remoteView, layoutSize);
                    TLog.log(TAG,"count change size ");
                }
            // Instruct the widget manager to update the widget
            appWidgetManager.partiallyUpdateAppWidget(appWidgetID, remoteView);
        }
    }
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static void changeTextViewSize(RemoteViews remoteViews,int layoutSize){
        // setTextViewTextSize needs API 16; older devices keep the layout's sizes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            int textSize=(layoutSize*2)+8;
            int daySize=(layoutSize*16)+10;
            int unitSize=(layoutSize*16)+10;
            // The floors matter only at level 0: Title and Date rise from 8 to 10 sp, Days from 10
            // to 26 sp, and Unit stays at 10 sp.
            if(textSize<10){textSize=10;};
            if(daySize<26) {daySize=26;};
            remoteViews.setTextViewTextSize(R.id.Title, TypedValue.COMPLEX_UNIT_SP, textSize);
            remoteViews.setTextViewTextSize(R.id.Days, TypedValue.COMPLEX_UNIT_SP, daySize);
            remoteViews.setTextViewTextSize(R.id.Date, TypedValue.COMPLEX_UNIT_SP, textSize);
            remoteViews.setTextViewTextSize(R.id.Unit, TypedValue.COMPLEX_UNIT_SP, unitSize);
        }
    }
    /**
     * Reads the stored settings and redraws one widget in full. Entries used: 0 title, 1 date as
     * year-month-day, 2 background index, 4 text color flag. Non-numeric entries make parseInt
     * throw.
     */
    static void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                                int appWidgetId) {

        String[] prefs=GaokaoConf.loadPref(context, appWidgetId);
        String title = prefs[0];
        String targetDate = prefs[1];
        int selectedPos=Integer.parseInt(prefs[2]);

        //Calculate until to the target date
        String[] sDate=targetDate.split("-");
        // Month is 1-based here; getUntilDays converts it.
        long days = getUntilDays(Integer.parseInt(sDate[0]),
                                Integer.parseInt(sDate[1]),
                                Integer.parseInt(sDate[2]));
        title += (context.getResources().getString(R.string.title));
        int widgetColor;//设置颜色
        // Unknown indices fall back to the transparent background.
        switch(selectedPos){
            case 0:widgetColor=R.color.alpha;break;//透明
            case 1:widgetColor=R.color.black_alpha;break;//黑色透明
            case 2:widgetColor=R.color.red;break;//红
            case 3:widgetColor=R.color.purple;break;//紫色
            case 4:widgetColor=R.color.blue;break;//蓝
            case 5:widgetColor=R.color.cyan;break;//淡蓝色
            case 6:widgetColor=R.color.yellow;break;//黄
            case 7:widgetColor=R.color.green;break;//绿色
            default:widgetColor=R.color.alpha;
        }
        // Create an Intent to launch GaokaoConf
        Intent intent = new Intent(context, GaokaoConf.class);
        // PendingIntent matching ignores extras, so with request code 0 a per-widget action keeps
        // each widget's click opening its own settings.
        intent.setAction(PREFS_NAME + appWidgetId);
        intent.putExtra( AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId );
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
        views.setImageViewResource(R.id.my_widget_img, widgetColor);
        views.setTextViewText(R.id.Days,days+"");//倒计时天数
        Integer outDays[] = {0, 1, 2, 3, 4, 5, 7, 10, 20, 30, 40, 50, 60, 70, 80, 90, 100, 150, 200, 300};
        List<Integer> redDays = Arrays.asList(outDays);//需要标红天数元素

        /*
        * 字体颜色
        *
        * prefs[4] 为 0 则设置字体为白色
        * 否则设置字体为黑色
        *
        * */
        if (Integer.parseInt(prefs[4])==0){
            views.setTextColor(R.id.Title,context.getResources().getColor(R.color.white));//标题
            views.setTextColor(R.id.Date, context.getResources().getColor(R.color.white));//日期文字
            views.setTextColor(R.id.Days, context.getResources().getColor(R.color.white));//几天
            views.setTextColor(R.id.Unit, context.getResources().getColor(R.color.white));//"天"
        }else{
            views.setTextColor(R.id.Title,context.getResources().getColor(R.color.black));//标题
            views.setTextColor(R.id.Date, context.getResources().getColor(R.color.black));//日期文字
            views.setTextColor(R.id.Days, context.getResources().getColor(R.color.black));//几天
            views.setTextColor(R.id.Unit, context.getResources().getColor(R.color.black));//"天"
        }
        /*
        * 字体标红
        *
        * 天数在 redDays 内时字体标红
        *
        * */
        if (redDays.contains((int) days)) {
            views.setTextColor(R.id.Days, Color.rgb(255, 0, 0));//预设天数内标红
        }
        views.setTextViewText(R.id.Title, title);
        views.setTextViewText(R.id.Date, targetDate);
        // 设置点击事件的 intent 到 TextView
        views.setOnClickPendingIntent(R.id.Base, pendingIntent);

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
    /*
    * 获取天数
    */
    public static long getUntilDays(int year, int month, int day) {
        // Both calendars use a fixed UTC+8 offset, so every day is exactly 24 h.
        final TimeZone tz = TimeZone.getTimeZone("GMT+08:00");
        final Calendar nowtime=new GregorianCalendar(tz);
        final Calendar calendar=new GregorianCalendar(tz);
        // Only the date changes and the time of day is kept from now. The difference is whole days
        // plus the few ms between the two constructions, rounded down: two days ahead gives
        // 172,800,000 ms + δ → 2, and one day past gives -1.
        calendar.set(year, month - 1, day);
        return (long) Math.floor((calendar.getTimeInMillis() - nowtime.getTimeInMillis()) / 1000.0 / 60 / 60 / 24);
    }

    /**
     * Inner class, so each scheduled task holds its provider instance and the passed Context while
     * the Timer runs.
     */
    public class ATime extends TimerTask {
        Context context;
        AppWidgetManager appWidgetManager;
        int appWidgetId;
        public ATime(Context context,
                              AppWidgetManager appWidgetManager,
                              int appWidgetId){
            this.context = context;
            this.appWidgetManager = appWidgetManager;
            this.appWidgetId = appWidgetId;
        }
        public void run() {
            updateAppWidget(context, appWidgetManager, appWidgetId);

        }
    }
}
