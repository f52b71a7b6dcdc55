package az.studio.gaokaowidget.utils;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * instance is created eagerly, so the null check in instance() never triggers.
 */
public class CountdownUtils {
    private static CountdownUtils instance = new CountdownUtils();

    private CountdownUtils() {
    }

    public static CountdownUtils instance() {
        if (instance == null) {
            synchronized (CountdownUtils.class) {
                if (instance == null) {
                    instance = new CountdownUtils();
                }
            }
        }
        return instance;
    }

    /**
     * month is 1-based. The target date keeps the current time of day in UTC+8. calendar is read
     * after nowtime, so a date 3 days ahead gives 3, today gives 0 and yesterday gives -1.
     */
    public static long getUntilDays(int year, int month, int day) {
        TimeZone tz = TimeZone.getTimeZone("GMT+08:00");
        Calendar nowtime = new GregorianCalendar(tz);
        Calendar calendar = new GregorianCalendar(tz);
        calendar.set(year, month - 1, day);
        return (long) Math.floor((calendar.getTimeInMillis() - nowtime.getTimeInMillis()) / 1000.0 / 60 / 60 / 24);
    }
}
