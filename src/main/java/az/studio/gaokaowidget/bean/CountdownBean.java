/*
 * A plain holder for one countdown: its widget id, its type, its date text and its background,
 * remind time and text color choices, the last three kept as strings; only id, type and date can
 * be read back.
 */
package az.studio.gaokaowidget.bean;

/**
 * One countdown of MainActivity's list, as GaokaoConf.loadPref keeps it.
 */
public class CountdownBean {

    /**
     * Negative for in-app countdowns and positive for placed widgets, as PrefUtils hands them out.
     */
    private int widgetID;
    private String type;
    private String date;
    private String bgPosition;
    private String noticeTime;
    private String colorPosition;

    public int getWidgetID() {
        return widgetID;
    }

    public void setWidgetID(int widgetID) {
        this.widgetID = widgetID;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setBgPosition(String bgPosition) {
        this.bgPosition = bgPosition;
    }

    public void setNoticeTime(String noticeTime) {
        this.noticeTime = noticeTime;
    }

    public void setColorPosition(String colorPosition) {
        this.colorPosition = colorPosition;
    }
}
