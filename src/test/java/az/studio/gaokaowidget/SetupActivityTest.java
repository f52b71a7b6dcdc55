/*
 * Robolectric tests open SetupActivity and the screens it leads to, click their rows, then check
 * the dialog, toast, notification or started intent each click leaves. For update checks,
 * serveVersion starts a local UpdateServer once per test, writes the JSON reply the app fetches
 * and routes HTTPS through its proxy. awaitThreads waits for the app's worker threads before
 * running what they posted, and stopServer shuts the server after each test that started one.
 */
package az.studio.gaokaowidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.widget.TextView;

import az.studio.gaokaowidget.ui.AboutActivity;
import az.studio.gaokaowidget.ui.AgreementActivity;
import az.studio.gaokaowidget.ui.MainActivity;
import az.studio.gaokaowidget.ui.SetupActivity;
import az.studio.gaokaowidget.wxapi.WXEntryActivity;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;

import java.io.File;
import java.nio.file.Files;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import updateserver.UpdateServer;

/**
 * Jobs 8 to 13: the settings screen and what it opens, and WeChat's callback entry.
 */
@RunWith(RobolectricTestRunner.class)
public class SetupActivityTest {

    /**
     * Null until serveVersion first runs; JUnit makes a fresh instance per test, so each test that
     * serves versions gets its own server.
     */
    private UpdateServer server;
    private File folder;

    @After
    public void stopServer() throws Exception {
        if (server != null) {
            server.stop();
            // The proxy property is global to the JVM and outlives this test, so it is moved off
            // the port just closed.
            System.setProperty("https.proxyPort", "9");
        }
    }

    /**
     * The update server answers with a version of this name and a link to that file; the app reaches
     * it over TLS through the proxy. countdown.apk goes with its length, stream.apk without one.
     */
    private void serveVersion(String name, String apk) throws Exception {
        // Only the first call in a test builds the folder and server; later calls just rewrite the
        // reply, which lets one test serve two downloads.
        if (server == null) {
            folder = Files.createTempDirectory("updates").toFile();
            // The app's check asks for /d/chkandroid, so the reply lives in this subfolder.
            new File(folder, "d").mkdir();
            Files.write(new File(folder, "countdown.apk").toPath(), new byte[2000]);
            // Port 0 lets the system choose a free proxy port; the host names go into the server's
            // certificate.
            server = new UpdateServer(0, folder, "updates.example", "api.studio-site.example");
            // A response length of 0 makes HttpServer send the body chunked, so this download
            // reaches the app with no Content-Length.
            server.server.createContext("/stream.apk", exchange -> {
                exchange.sendResponseHeaders(200, 0);
                exchange.getResponseBody().write(new byte[3000]);
                exchange.close();
            });
            // Every HttpsURLConnection in this JVM then uses the server's TLS context, which
            // trusts the certificate just generated for it.
            HttpsURLConnection.setDefaultSSLSocketFactory(server.server.getHttpsConfigurator().getSSLContext().getSocketFactory());
            System.setProperty("https.proxyPort", String.valueOf(server.proxy.getLocalPort()));
        }
        // Rewritten on every call; the name decides the outcome: 2.0, above the app's 1.0, gets
        // the update offered, while 1.0 gets it reported as latest.
        Files.write(new File(folder, "d/chkandroid").toPath(), new JSONObject().put("code", 2).put("updatelist", "修复了提醒")
                .put("link", "https://updates.example/" + apk).put("name", name).toString().getBytes("UTF-8"));
    }

    /**
     * The start notice and the completion notice are both read under id 1; posting again under one
     * id replaces the earlier notice, so this returns the latest.
     */
    private static Notification notice() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    /** Waits for UpdateManager's threads of that name to end, then runs what they posted. */
    private static void awaitThreads(String name) throws InterruptedException {
        // Polls every 20 ms at most 500 times, about 10 seconds, matching threads by class simple
        // name; past that bound the assertions run anyway.
        for (int i = 0; i < 500 && Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getClass().getSimpleName().equals(name)); i++) {
            Thread.sleep(20);
        }
        Screens.idle();
    }

    private static SetupActivity open() {
        // Idling after setup() runs work posted while the screen opened, such as showing the
        // unread count.
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class).setup().get();
        Screens.idle();
        return setup;
    }

    private static Intent sent(Activity activity) {
        // Clicks leave through a chooser, so the started intent is the chooser and the send intent
        // sits in its EXTRA_INTENT.
        return shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void newerVersionOffersTheDownloadAndItsInstall() throws Exception {
        SetupActivity setup = open();
        // Two passes on one activity and one server: the first download states its length, the
        // second is chunked.
        for (String apk : new String[]{"countdown.apk", "stream.apk"}) {
            serveVersion("2.0", apk);
            Screens.click(setup, R.id.update_lay);
            awaitThreads("CheckThread");
            assertEquals("修复了提醒", ((TextView) Screens.latestDialog().findViewById(android.R.id.message)).getText().toString());
            Screens.clickPositive();
            awaitThreads("DownThread");

            assertEquals("下载完成", notice().extras.getString(Notification.EXTRA_TEXT));
            Intent install = shadowOf(notice().contentIntent).getSavedIntent();
            assertEquals("application/vnd.android.package-archive", install.getType());
            // Sizes 2000 and 3000 equal the bytes served, so the whole body was saved with or
            // without a stated length.
            assertEquals(apk.equals("countdown.apk") ? 2000 : 3000, new File(install.getData().getPath()).length());
        }
    }

    /**
     * START_DOWNLOAD_APK sent to the launched MainActivity's handler must post the start notice
     * without any server.
     */
    @Test
    public void downloadStartGivesItsNoticeAndLateAnswersAreDropped() throws Exception {
        ((Handler) Screens.launch().mUIHandler).sendEmptyMessage(MainActivity.START_DOWNLOAD_APK);
        Screens.idle();
        assertEquals("开始下载", notice().extras.getString(Notification.EXTRA_TEXT));

        serveVersion("2.0", "countdown.apk");
        ActivityController<SetupActivity> setup = Robolectric.buildActivity(SetupActivity.class).setup();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        setup.get().findViewById(R.id.update_lay).performClick();
        // Both screens are destroyed before awaitThreads waits, so a check answer arriving after
        // destroy must not open a dialog.
        main.destroy();
        setup.destroy();
        awaitThreads("CheckThread");
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void sameVersionIsLatestInSettingsAndSilentAtLaunch() throws Exception {
        // Name 1.0 matches the installed version, which the about screen shows.
        serveVersion("1.0", "countdown.apk");
        Screens.launch();
        awaitThreads("CheckThread");
        assertNull(ShadowDialog.getLatestDialog());

        Screens.click(open(), R.id.update_lay);
        awaitThreads("CheckThread");
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void feedbackCarriesTheExtraInfoAndShowsUnreadReplies() throws Exception {
        // Seeded before opening, since the count is fetched while the screen opens.
        RuntimeEnvironment.getApplication().getSharedPreferences(FeedbackAPI.PREFS_NAME, Context.MODE_PRIVATE)
                .edit().putInt(FeedbackAPI.UNREAD_COUNT, 2).commit();
        SetupActivity setup = open();
        assertEquals("新消息(2)", ((TextView) setup.findViewById(R.id.feedback_text)).getText().toString());
        Screens.click(setup, R.id.feedback_lay);
        JSONObject info = new JSONObject(sent(setup).getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("1.0", info.getString("version"));
        assertTrue(info.getString("loginTime").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void sharePicksAPlatformOrIsCancelled() {
        SetupActivity setup = open();
        Screens.click(setup, R.id.share_lay);
        AlertDialog board = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(5, board.getListView().getAdapter().getCount());
        // Picking the first platform starts the chooser and reports onResult, which shows the
        // success toast.
        shadowOf(board).clickOnItem(0);
        Intent share = sent(setup);
        assertEquals("高考倒计时", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(setup.getString(R.string.share_content) + " " + setup.getString(R.string.share_url), share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

        Screens.click(setup, R.id.share_lay);
        // Cancelling fires the board's OnCancelListener, so each listener gets onCancel; idling
        // lets the cancel toast show.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        Screens.idle();
        assertEquals("分享取消", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gkztcOpensTheCompanionAppOrItsSite() {
        SetupActivity setup = open();
        Screens.click(setup, R.id.gkztc_lay);
        Intent site = shadowOf(setup).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://www.studio-site.example/", site.getDataString());

        // Installs the companion package with a launcher activity matching MAIN and LAUNCHER, so
        // the same click now starts that activity instead of the site.
        PackageInfo companion = new PackageInfo();
        companion.packageName = "az.studio.gkztc";
        ComponentName launcher = new ComponentName("az.studio.gkztc", "az.studio.gkztc.Main");
        shadowOf(setup.getPackageManager()).installPackage(companion);
        shadowOf(setup.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(setup.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        Screens.click(setup, R.id.gkztc_lay);
        assertEquals(launcher, shadowOf(setup).getNextStartedActivity().getComponent());
    }

    @Test
    public void aboutOpensTheAgreementAndBackLeavesSettings() {
        SetupActivity setup = open();
        Screens.click(setup, R.id.about_lay);
        Intent about = shadowOf(setup).getNextStartedActivity();
        // The about screen is built from the intent the click sent, so it gets whatever extras
        // that intent carries.
        AboutActivity aboutScreen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertEquals("高考倒计时 1.0", ((TextView) aboutScreen.findViewById(R.id.about_text)).getText().toString());
        Screens.click(aboutScreen, R.id.agreement);
        Intent agreement = shadowOf(aboutScreen).getNextStartedActivity();
        AgreementActivity agreementScreen = Robolectric.buildActivity(AgreementActivity.class, agreement).setup().get();
        assertTrue(Screens.texts(agreementScreen.getWindow().getDecorView()).contains(setup.getString(R.string.agreement_text)));

        Screens.click(setup, R.id.back);
        assertTrue(setup.isFinishing());
    }

    @Test
    public void weChatEntryOpensAndCloses() {
        // isFinishing right after setup() shows the screen closes itself while opening.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
    }
}
