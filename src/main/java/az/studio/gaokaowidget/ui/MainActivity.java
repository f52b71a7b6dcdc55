/*
 * Main screen that lists countdowns, both placed home-screen widgets and custom entries whose ids
 * are saved in preferences, and lets the user add, edit or delete them. initDatas asks for runtime
 * permissions, attaches the adapter, fills the list through loadDatas, schedules the alarm
 * broadcast and starts a version check whose answers come back through UIHandler. Adding or
 * editing opens GaokaoConf for a result, and a RESULT_OK answer reloads the list. mList is the one
 * list used by loading, the adapter and the delete dialog, so ListView positions index straight
 * into it.
 */
package az.studio.gaokaowidget.ui;

import android.Manifest;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import az.studio.gaokaowidget.Base.BaseActivity;
import az.studio.gaokaowidget.R;
import az.studio.gaokaowidget.adapter.MainAdapter;
import az.studio.gaokaowidget.bean.CountdownBean;
import az.studio.gaokaowidget.receiver.AlarmReceiver;
import az.studio.gaokaowidget.utils.LocalNoticeUtils;
import az.studio.gaokaowidget.utils.PrefUtils;
import az.studio.gaokaowidget.utils.TLog;
import az.studio.gaokaowidget.utils.UpdateManager;
import az.studio.gaokaowidget.widget.GaokaoConf;
import az.studio.gaokaowidget.widget.GaokaoWidget;

import butterknife.Bind;
import butterknife.OnClick;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MainActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    @Bind(R.id.back)
    ImageButton add;
    @Bind(R.id.title)
    TextView title;
    @Bind(R.id.customText)
    TextView setup;
    @Bind(R.id.mList)
    ListView mListView;
    @Bind(R.id.empty)
    LinearLayout emptyView;

    /**
     * Cleared and refilled in place by loadDatas rather than replaced, so the object handed to
     * MainAdapter in initDatas stays the one being filled; click and delete handlers index it by
     * ListView position.
     */
    List<CountdownBean> mList = new ArrayList<CountdownBean>();
    MainAdapter adapter = null;
    UpdateManager updateManager = null;

    /**
     * Also used as the request code for GaokaoConf in startActivityForResult; the other three
     * values here are message codes handled by UIHandler, and 103 is the permission request code,
     * so all five values stay distinct.
     */
    public static final int UPDATE_LISTVIEW_UI = 100;
    public static final int UPDATE_SHOW_NOTICE_DIALOG =101;
    public static final int START_INSTALL_APK = 102;
    public static final int START_DOWNLOAD_APK = 104;

    public static final int REQUEST_PERMISSION_TOTAL = 103;

    /**
     * Built with the activity itself but holding it only through a weak reference, so pending
     * update messages do not keep a destroyed activity alive.
     */
    public UIHandler mUIHandler = new UIHandler(MainActivity.this);


    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initView() {
        title.setText(getString(R.string.app_name));
        setup.setText(getString(R.string.setup));
        setup.setVisibility(View.VISIBLE);
        add.setVisibility(View.VISIBLE);
        add.setBackgroundResource(R.drawable.add);
    }

    @Override
    public void initDatas() {
        // Order matters: the adapter and empty view are attached before loadDatas notifies the
        // adapter, and updateManager is assigned before the version check, so handler messages
        // that answer the check find it set.
        requestPermissions();
        adapter = new MainAdapter(getApplicationContext(), mList);
        mListView.setAdapter(adapter);
        mListView.setEmptyView(emptyView);
        loadDatas();
        // Registers the local-notice alarm delivered to AlarmReceiver, each time initDatas runs.
        LocalNoticeUtils.getInstance(this).invokeAlarmWithBroadCast(this, AlarmReceiver.class);
        updateManager = new UpdateManager(MainActivity.this,mUIHandler);
        updateManager.checkVersionFromNet("https://updates.example/d/chkandroid");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null to removeCallbacksAndMessages clears every pending message and runnable,
        // which also covers the three codes removed just above; clearing the weak reference then
        // leaves handleMessage with no activity.
        mUIHandler.removeMessages(UPDATE_SHOW_NOTICE_DIALOG);
        mUIHandler.removeMessages(START_INSTALL_APK);
        mUIHandler.removeMessages(START_DOWNLOAD_APK);
        mUIHandler.removeCallbacksAndMessages(null);
        mUIHandler.mActivity.clear();
    }

    /**
     * Rebuilds mList from two sources: ids of placed GaokaoWidget instances from AppWidgetManager,
     * then ids stored as strings in the custom-id preference set. The saved settings for each id
     * come from GaokaoConf.loadPref as an array read by position: 0 type, 1 date, 2 background
     * position, 3 notice time, 4 color position.
     */
    public void loadDatas() {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        int[] appWidgetIDs = appWidgetManager.getAppWidgetIds(new ComponentName(this, GaokaoWidget.class));
        TLog.log("Alarm", "appwidgets length " + appWidgetIDs.length);
        // Clearing first means repeated calls, such as the one from onActivityResult, replace the
        // entries instead of appending to them.
        mList.clear();
        for (int i = 0; i < appWidgetIDs.length; i++) {
            String[] ref = GaokaoConf.loadPref(this, appWidgetIDs[i]);
            CountdownBean bean = new CountdownBean();
            bean.setWidgetID(appWidgetIDs[i]);
            bean.setType(ref[0]);
            bean.setDate(ref[1]);
            bean.setBgPosition(ref[2]);
            bean.setNoticeTime(ref[3]);
            bean.setColorPosition(ref[4]);
            mList.add(bean);
        }

        Set<String> set = PrefUtils.getCustomWidgetIds();
        TLog.log("MainActivity","getCustomWidgetIds begin");
        System.out.println(set);
        TLog.log("MainActivity","getCustomWidgetIds end");
        // Each stored string is parsed with Integer.valueOf, which throws NumberFormatException
        // for any entry that is not a plain integer.
        for (String widgetid : set) {
            String[] ref = GaokaoConf.loadPref(this, Integer.valueOf(widgetid));
            CountdownBean bean = new CountdownBean();
            bean.setWidgetID(Integer.valueOf(widgetid));
            bean.setType(ref[0]);
            bean.setDate(ref[1]);
            bean.setBgPosition(ref[2]);
            bean.setNoticeTime(ref[3]);
            bean.setColorPosition(ref[4]);
            mList.add(bean);
        }

        initList(mList);
    }

    /**
     * The parameter shadows the field of the same name, and loadDatas passes the field itself. The
     * list animation, adapter refresh and item listeners are set only when there is at least one
     * entry, so click and long-click handling starts with the first non-empty load.
     */
    public void initList(List<CountdownBean> mList) {
        if (mList != null && mList.size() > 0) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_set_list);
            LayoutAnimationController controller = new LayoutAnimationController(animation);
            controller.setOrder(LayoutAnimationController.ORDER_NORMAL);
            mListView.setLayoutAnimation(controller);
            adapter.notifyDataSetChanged();
            mListView.setOnItemClickListener(this);
            mListView.setOnItemLongClickListener(this);
        }
    }

    @Override
    @OnClick({R.id.back, R.id.customText})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                TLog.log(TAG, " Back ");
                final Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The id from PrefUtils.getNewLatestWidgetId goes to GaokaoConf in the widget-id
                // extra, where an item click would pass an existing entry's id; the answer returns
                // to onActivityResult under UPDATE_LISTVIEW_UI.
                int widgetId = PrefUtils.getNewLatestWidgetId();
                bundle.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                intent.setClass(this, GaokaoConf.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, UPDATE_LISTVIEW_UI);
                break;

            case R.id.customText:
                startActivity(new Intent(this, SetupActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The clicked position indexes mList directly, and that entry's widget id tells GaokaoConf
        // which saved settings to edit.
        bundle.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, mList.get(position).getWidgetID());
        intent.setClass(this, GaokaoConf.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, UPDATE_LISTVIEW_UI);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled configuration leaves the list as it is; only RESULT_OK for the configuration
        // request triggers a reload.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case UPDATE_LISTVIEW_UI:
                    loadDatas();
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Confirms deletion of the entry at position. An entry with a negative widget id is removed
     * both from the saved custom-id set and from mList; any other id only gets a toast telling the
     * user to remove the countdown from the home screen.
     */
    public void showDeleteDialog(final int position) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar_MinWidth);
        builder.setTitle("删除");
        builder.setMessage("是否删除该项？");

        builder.setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                int listID = mList.get(position).getWidgetID();

                TLog.log(TAG,"Widget id is " + listID);
                if (listID < 0) {
                    Set<String> set = PrefUtils.getCustomWidgetIds();
                    // Removal happens on a copy, so the set returned by PrefUtils is left
                    // unchanged and the copy is what gets saved. The id is removed as its decimal
                    // string, matching how loadDatas parses stored entries; for example -3 is
                    // removed as "-3".
                    Set<String> mirrorSet = new HashSet<String>(set);
                    System.out.println(mirrorSet);
                    System.out.println(set);
                    mirrorSet.remove(String.valueOf(listID));
                    PrefUtils.setCustomWidgetIds(mirrorSet);
                    System.out.println(mirrorSet);
                    System.out.println(set);
                    mList.remove(position);
                } else {
                    Toast.makeText(MainActivity.this, "请在桌面上移除倒计时", Toast.LENGTH_SHORT).show();
                }


                // Runs on both branches, though only the negative-id branch changed mList.
                adapter.notifyDataSetChanged();
            }

        });
        builder.setNegativeButton(R.string.negative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();

            }
        });

        builder.create().show();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning true consumes the long press, so it is not also delivered as an item click.
        showDeleteDialog(position);
        return true;
    }


    /**
     * Collects the ungranted permissions among storage write, phone state and microphone. The
     * explanation dialog appears only when at least one of them has a rationale to show; otherwise
     * the system request is made directly. With everything granted permissionList is empty and
     * nothing is requested.
     */
    public void requestPermissions() {
        List<String> permissionNeeded = new ArrayList<String>();
        final List<String> permissionList = new ArrayList<String>();
        if (addPermission(permissionList, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            //第一个申请的权限
            permissionNeeded.add("Storage");
        if (addPermission(permissionList, Manifest.permission.READ_PHONE_STATE))
            //第二个申请的权限
            permissionNeeded.add("Phone");
        if (addPermission(permissionList, Manifest.permission.RECORD_AUDIO))
            //第三个需要申请的权限
            permissionNeeded.add("Mic");

        if (permissionList.size() > 0) {
            if (permissionNeeded.size() > 0) {
                //将需要申请却还未申请的权限存到permissionList中
                showMessageOKCancel(
                        R.string.permission_tips,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                ActivityCompat.requestPermissions(MainActivity.this, permissionList.toArray(new String[permissionList.size()]), REQUEST_PERMISSION_TOTAL);
                            }
                        }
                );
                return;
            }
            ActivityCompat.requestPermissions(MainActivity.this, permissionList.toArray(new String[permissionList.size()]), REQUEST_PERMISSION_TOTAL);
            return;
        }

    }

    /**
     * Adds the permission to the list whenever it is not granted, whatever the return value;
     * returns true only when it is missing and a rationale should be shown, so the caller's
     * permissionNeeded tracks rationale cases rather than every missing permission.
     */
    public boolean addPermission(List<String> permissionList, String permission) {
        if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(permission);
            // Check for Rationale Option
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission))
                return false;
            return true;
        }
        return false;
    }

    /**
     * The cancel button has no listener, so declining just closes the dialog and no request is
     * made.
     */
    private void showMessageOKCancel(int message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(MainActivity.this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar)
                .setMessage(message)
                .setPositiveButton(R.string.positive, okListener)
                .setNegativeButton(R.string.negative, null)
                .create()
                .show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {

            // Logs success when any one of the first three results is granted; for example results
            // {denied, granted} are logged as success. The outcome is only logged and does not
            // change what the screen does.
            case REQUEST_PERMISSION_TOTAL: {
                TLog.log(TAG,"request permission total ");
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED
                        || (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED)
                        || (grantResults.length > 2 && grantResults[2] == PackageManager.PERMISSION_GRANTED)
                        )) {
                    TLog.log(TAG,"permission success ");
                } else {
                    TLog.log(TAG,"permission fail");
                }
                return;
            }

        }
    }

    /**
     * Static, so it holds no implicit reference to the outer activity; the activity is reached
     * only through the weak reference, and every handled case goes through the activity's
     * updateManager.
     */
    static class UIHandler extends Handler {
        WeakReference<MainActivity> mActivity = null;

        public UIHandler(MainActivity activity) {
            mActivity = new WeakReference<MainActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // An answer that comes after onDestroy finds no activity and is dropped.
            if (mActivity.get() == null) return;
            switch (msg.what) {

                // The download-start and install-ready codes each only trigger the matching
                // UpdateManager notice.
                case START_DOWNLOAD_APK:
                    mActivity.get().updateManager.sendNotice();
                    break;

                case START_INSTALL_APK:
                    mActivity.get().updateManager.sendFinishNotice();
                    break;

                case UPDATE_SHOW_NOTICE_DIALOG:
                    // msg.obj has to be a String[] with at least four elements; element 3 is
                    // compared with the running version name, and the notice dialog opens only
                    // when the two differ, e.g. "2.1" against "2.0".
                    if(!((String[])msg.obj)[3].equals(String.valueOf(UpdateManager.getVersionName())) ) {
                            mActivity.get().updateManager.showNoticeDialog(((String[]) msg.obj), mActivity.get().mUIHandler);
                    }
                    break;

            }
        }
    }

}
