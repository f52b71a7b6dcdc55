/*
 * Settings screen. initView sets the title and shows the back button, and initDatas asks the
 * feedback SDK for the unread count; a positive count reaches UIHandler as HAVE_FEEDBACK_MESSAGE
 * and is written into feedbackText. The six clickable views route through onClick to the update
 * check, feedback, sharing, the about screen, going back, or opening the gkztc app or its site.
 * checkForUpdate creates an UpdateManager that reports through the same handler using
 * MainActivity's message codes. The update messages dereference manager, which only checkForUpdate
 * sets.
 */
package az.studio.gaokaowidget.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import az.studio.gaokaowidget.Base.BaseActivity;
import az.studio.gaokaowidget.R;
import az.studio.gaokaowidget.bean.Constants;
import az.studio.gaokaowidget.utils.TLog;
import az.studio.gaokaowidget.utils.UpdateManager;

import butterknife.Bind;
import butterknife.OnClick;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.alibaba.sdk.android.feedback.util.IWxCallback;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SetupActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Private code for the unread-feedback message, handled only by this activity's UIHandler.
     */
    private static final int HAVE_FEEDBACK_MESSAGE = 111;//有反馈内容

    @Bind(R.id.title)
    TextView title;
    @Bind(R.id.back)
    ImageButton back;
    @Bind(R.id.feedback_text)
    public TextView feedbackText;

    /**
     * Built during field initialisation, so it is tied to the thread that creates the activity and
     * is shared by the update manager and the feedback callback.
     */
    UIHandler handler = new UIHandler(this);

    /**
     * Replaced by each checkForUpdate call and null before the first one.
     */
    public UpdateManager manager = null;

    /**
     * Static and holding the activity only weakly, so queued messages do not keep a destroyed
     * activity alive.
     */
    private static class UIHandler extends Handler {
        WeakReference<SetupActivity> mActivity;

        public UIHandler(SetupActivity activity) {
            this.mActivity = new WeakReference<SetupActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // An answer that comes after onDestroy finds no activity and is dropped.
            if (mActivity.get() == null) return;
            switch (msg.what) {
                case MainActivity.UPDATE_SHOW_NOTICE_DIALOG:
                    //是否最新版本
                    if (!((String[]) msg.obj)[3].equals(String.valueOf(UpdateManager.getVersionName()))) {
                        mActivity.get().manager.showNoticeDialog(((String[]) msg.obj),mActivity.get().handler);
                    } else {
                        Toast.makeText(mActivity.get(), "已是最新版本", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // START_DOWNLOAD_APK gives the start notice and START_INSTALL_APK the finish notice.
                // Unlisted codes are ignored.
                case MainActivity.START_INSTALL_APK:
                    mActivity.get().manager.sendFinishNotice();
                    break;
                case MainActivity.START_DOWNLOAD_APK:
                    mActivity.get().manager.sendNotice();
                    break;
                //有反馈内容吧
                case HAVE_FEEDBACK_MESSAGE:
                    // For arg1 = 3 the label reads 新消息(3).
                    mActivity.get().feedbackText.setText
                            ("新消息(" + msg.arg1 + ")");
                    TLog.log("SetupActivity", "new Message ");
                    TLog.log("SetupActivity", "Message count is " + msg.arg1);
                    break;
            }
        }

    }

    /**
     * removeCallbacksAndMessages(null) clears the whole queue, including the Runnable posted by
     * checkFeedbackMessage, and the handler lets go of the activity, so nothing pending or still
     * to come runs against this activity after it is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeMessages(MainActivity.START_DOWNLOAD_APK);
        handler.removeMessages(MainActivity.START_INSTALL_APK);
        handler.removeMessages(HAVE_FEEDBACK_MESSAGE);
        handler.removeCallbacksAndMessages(null);
        handler.mActivity.clear();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_setup;
    }

    @Override
    public void initView() {
        title.setText(getString(R.string.setup));
        back.setVisibility(View.VISIBLE);
    }

    @Override
    public void initDatas() {
        checkFeedbackMessage();
    }

    /**
     * Ids outside the switch fall through and do nothing.
     */
    @OnClick({R.id.gkztc_lay, R.id.update_lay, R.id.feedback_lay,
            R.id.share_lay, R.id.back, R.id.about_lay})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gkztc_lay:
                redirectToGKZTC();
                break;
            case R.id.update_lay:
                checkForUpdate();
                break;
            case R.id.feedback_lay:
                feedback();
                break;
            case R.id.share_lay:
                share();
                break;
            case R.id.about_lay:
                startActivity(new Intent(SetupActivity.this, AboutActivity.class));
                break;
            case R.id.back:
                onBackPressed();
                break;
        }
    }

    public void checkForUpdate() {
        // A fresh UpdateManager is created on every tap and replaces the previous one in manager.
        manager = new UpdateManager(this, handler);
        manager.checkVersionFromNet("https://api.studio-site.example/d/chkandroid");

    }


    public void checkFeedbackMessage() {
        // The context and the callback are handed to the SDK; the result is moved onto the
        // handler's thread before touching views.
        FeedbackAPI.getFeedbackUnreadCount(this, null, new IWxCallback() {
            @Override
            public void onSuccess(final Object... result) {
                // Only a single Integer result is accepted; any other shape is ignored and the
                // label keeps its text.
                if (result != null && result.length == 1 && result[0] instanceof Integer) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            int count = (Integer) (result[0]);
                            // A count of zero sends nothing, so feedbackText keeps its layout
                            // text.
                            if (count > 0) {
                                Message msg = handler.obtainMessage();
                                msg.what = HAVE_FEEDBACK_MESSAGE;
                                msg.arg1 = count;
                                handler.sendMessage(msg);

                            }
                        }
                    });

                }
            }

            @Override
            public void onError(int code, String msg) {

            }

            @Override
            public void onProgress(int progress) {

            }
        });
    }

    public void share() {
        // The app icon is decoded on every share and attached as the share image.
        UMImage image = new UMImage(SetupActivity.this, BitmapFactory.decodeResource(getResources(), R.drawable.icon));
        // Constants.DISPLAY_LIST picks the platforms shown; each outcome of the share shows its
        // own toast.
        new ShareAction(SetupActivity.this).setDisplayList(Constants.DISPLAY_LIST)
                .withText(getString(R.string.share_content))
                .withTitle(getString(R.string.share_title))
                .withMedia(image)
                .withTargetUrl(getString(R.string.share_url))
                .setListenerList(new UMShareListener() {
                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        Toast.makeText(SetupActivity.this, getString(R.string.share_success), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        Toast.makeText(SetupActivity.this, getString(R.string.share_fail), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                        Toast.makeText(SetupActivity.this, getString(R.string.share_cancel), Toast.LENGTH_SHORT).show();
                    }
                }).open();
    }

    public void feedback() {

        // If either exception is thrown the object keeps whatever was put before it, possibly
        // nothing, and feedback still opens with it.
        JSONObject jsonObject = new JSONObject();
        PackageManager manager = getPackageManager();
        PackageInfo info;
        try {
            info = manager.getPackageInfo(getPackageName(), 0);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // loginTime holds the moment the feedback screen is opened, formatted for example as
            // 2020-01-31 08:05:09.
            String time = format.format(System.currentTimeMillis());
            jsonObject.put("loginTime", time);
            jsonObject.put("version", info.versionName);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        FeedbackAPI.setAppExtInfo(jsonObject);
        TLog.log(TAG, "JSONObject String " + jsonObject.toString());
        // The custom UI info is passed to the SDK as given.
        Map<String, String> map = new HashMap();
        map.put("enableAudio", "1");
        FeedbackAPI.setUICustomInfo(map);
        FeedbackAPI.openFeedbackActivity(SetupActivity.this);

    }

    public void redirectToGKZTC() {
        // Opens the gkztc app through its launch intent when it is installed, otherwise sends the
        // site URL to any viewer app.
        if (isGKZTCAvilible(SetupActivity.this)) {
            Intent intent = getPackageManager().getLaunchIntentForPackage("az.studio.gkztc");
            startActivity(intent);
        } else {
            Uri uri = Uri.parse("http://www.studio-site.example/");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    public static boolean isGKZTCAvilible(Context context) {
        PackageManager pm = context.getPackageManager();
        // Scans every installed package linearly; a null list counts as not installed.
        List<PackageInfo> pinfo = pm.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String packageName = pinfo.get(i).packageName;
                if (packageName.equals("az.studio.gkztc")) {
                    return true;
                }
            }
        }
        return false;

    }
}
