/*
 * Adapts a list of CountdownBean to the rows of a list view. Each row is inflated from item_main
 * when no view is handed back for reuse. It is then filled with the bean's type, its date text as
 * stored, and the days until that date from CountdownUtils.getUntilDays, formatted through
 * days_left.
 */
package az.studio.gaokaowidget.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import az.studio.gaokaowidget.R;
import az.studio.gaokaowidget.bean.CountdownBean;
import az.studio.gaokaowidget.utils.CountdownUtils;

import java.util.List;

/**
 * A row for each countdown: its type, its date (year-month-day) and the days left.
 */
public class MainAdapter extends BaseAdapter {

    private Context context;
    private List<CountdownBean> mList;

    public MainAdapter(Context context, List<CountdownBean> mList) {
        this.context = context;
        this.mList = mList;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow the list's current order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_main, parent, false);
        }
        CountdownBean bean = mList.get(position);
        // The date must be year-month-day with three integer parts, e.g. "2025-12-25" gives 2025,
        // 12, 25; a missing part throws ArrayIndexOutOfBoundsException and a non-number throws
        // NumberFormatException.
        String[] date = bean.getDate().split("-");
        long days = CountdownUtils.getUntilDays(Integer.parseInt(date[0]), Integer.parseInt(date[1]), Integer.parseInt(date[2]));
        ((TextView) convertView.findViewById(R.id.item_type)).setText(bean.getType());
        ((TextView) convertView.findViewById(R.id.item_date)).setText(bean.getDate());
        ((TextView) convertView.findViewById(R.id.item_days)).setText(context.getString(R.string.days_left, days));
        return convertView;
    }
}
