/*
 * Checks a server for a newer app build, offers it in a dialog, downloads the package to a fixed
 * file on external storage and hands it to the system installer. checkVersionFromNet starts
 * CheckThread, which fetches JSON and posts UPDATE_SHOW_NOTICE_DIALOG with a string array.
 * showNoticeDialog reads that array's message and link, and its download button starts DownThread.
 * DownThread posts START_DOWNLOAD_APK and then START_INSTALL_APK. The worker threads never touch
 * the context; dialogs, installs and notifications run only in the instance methods, and those
 * methods find the download through the shared FILE_NAME path.
 */
package az.studio.gaokaowidget.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.NotificationCompat;

import az.studio.gaokaowidget.AppContext;
import az.studio.gaokaowidget.R;
import az.studio.gaokaowidget.ui.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateManager {

    /**
     * Used for the dialog, the install intent and both notifications; the worker threads never
     * receive it.
     */
    private Context context;
    /**
     * Passed to CheckThread by checkVersionFromNet; downloads report to whatever handler
     * downloadApp is given instead.
     */
    public Handler handler = null;
    private static final String FILE_SEPARATOR = "/";
    /**
     * Built once when the class loads: a "countdown" directory directly under the external storage
     * root.
     */
    private static final String FILE_PATH = Environment.getExternalStorageDirectory() + FILE_SEPARATOR + "countdown" + FILE_SEPARATOR;
    /**
     * One fixed target, so each download overwrites the previous file, and installApp and
     * sendFinishNotice both look only here.
     */
    private static final String FILE_NAME = FILE_PATH + "countdown.apk";

    public UpdateManager(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * Expects the array CheckThread builds, with at least three entries: index 1 becomes the
     * dialog text and index 2 the download URL. The negative button only dismisses.
     */
    public void showNoticeDialog(final String data[], final Handler mhandler) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        builder.setTitle("软件版本更新").setMessage(data[1])
                .setPositiveButton("下载", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                        downloadApp(data[2], mhandler);
                    }
                }).setNegativeButton("以后再说", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog,
                                int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * Returns at once; progress reaches the caller only as messages on mHandler.
     */
    public void downloadApp(String downUrl, Handler mHandler) {
        new DownThread(downUrl, mHandler).start();
    }


    /**
     * Static, so it holds no reference to the outer instance or its context; it works only from
     * the URL, the handler and the static paths.
     */
    static class DownThread extends Thread {

        private Handler mHandler = null;
        private String url = "";

        public DownThread(String url, Handler handler) {
            this.url = url;
            mHandler = handler;
        }

        @Override
        public void run() {

            super.run();

            // Posted before connecting, so the receiver hears of a start even when the connection
            // then fails.
            Message msg = mHandler.obtainMessage();
            msg.what = MainActivity.START_DOWNLOAD_APK;
            mHandler.sendMessage(msg);
            InputStream inputStream = null;
            HttpURLConnection conn = null;
            FileOutputStream fileOutputStream = null;
            try {
                URL url = new URL(this.url);
                conn = (HttpURLConnection) url.openConnection();
                conn.connect();
                // getContentLength gives -1 when the server sends no length, which selects the
                // end-of-stream branch below.
                long fileLength = conn.getContentLength();
                inputStream = conn.getInputStream();
                File p = new File(FILE_PATH);
                // mkdir creates only the last level, so the storage root itself must already
                // exist.
                if (!p.exists()) p.mkdir();
                fileOutputStream = new FileOutputStream(new File(FILE_NAME));
                byte[] buffer = new byte[1024];
                int len;
                long readedLength = 0l;
                // With a declared length of 2500 and reads returning 1024, 1024 and 452 bytes,
                // readedLength reaches 2500 on the third pass, START_INSTALL_APK is posted and the
                // loop ends.
                while ((len = inputStream.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, len);
                    readedLength += len;
                    // The message goes out as soon as the count reaches the declared length,
                    // before the flush and the close in finally run.
                    if (fileLength >= 0 && readedLength >= fileLength) {
                        msg = mHandler.obtainMessage();
                        msg.what = MainActivity.START_INSTALL_APK;
                        mHandler.sendMessage(msg);
                        break;
                    }
                }
                // When a length was declared but the stream ends short of it, neither branch sends
                // an install message and the partial file remains.
                if (fileLength < 0) {
                    // A download of unknown length is finished at the end of the stream.
                    msg = mHandler.obtainMessage();
                    msg.what = MainActivity.START_INSTALL_APK;
                    mHandler.sendMessage(msg);
                }
                fileOutputStream.flush();
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure removes the partial file, so installApp and sendFinishNotice, which
                // check that it exists, then do nothing. No message is posted for the failure.
                new File(FILE_NAME).delete();
            } finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

    }


    /**
     * Does nothing when no file exists, for example after a failed download deleted it.
     */
    public void installApp() {
        TLog.log("MainActivity", "install app ");
        File appFile = new File(FILE_NAME);
        if (appFile.exists()) {
            installAPK(context, appFile);
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start the installer from a context that is not an Activity.
     */
    public static void installAPK(Context context, File file) {
        if (file == null || !file.exists())
            return;
        Intent intent = new Intent();
        //执行动作
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        //执行的数据类型
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    public void checkVersionFromNet(String urlStr) {
        new CheckThread(urlStr, handler).start();
    }

    /**
     * Like DownThread, static and in contact with the UI only through the handler.
     */
    private static class CheckThread extends Thread {

        private Handler mHandler;
        private String urlStr;

        public CheckThread(String urlStr, Handler handler) {
            this.urlStr = urlStr;
            this.mHandler = handler;
        }

        @Override
        public void run() {
            super.run();
            byte[] buffer = new byte[1024];
            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(urlStr);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setRequestProperty("Charset", "UTF-8");
                urlConnection.setDoOutput(false);
                // Connect and read each give up after 10 seconds, raising an IOException that is
                // caught below.
                urlConnection.setConnectTimeout(10000);
                urlConnection.setReadTimeout(10000);
                urlConnection.connect();
                // Any status other than 200 ends the thread without sending a message.
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    TLog.log("MainActivity", "request success");
                    InputStream in = urlConnection.getInputStream();
                    ByteArrayOutputStream content = new ByteArrayOutputStream();
                    int len = -1;
                    // The whole body is buffered in memory before parsing.
                    while ((len = in.read(buffer)) != -1) {
                        content.write(buffer, 0, len);
                    }
                    if (buffer != null && buffer.length > 0) {
                        // ByteArrayOutputStream.toString decodes with the platform default
                        // charset.
                        String jsonStr = content.toString();
                        TLog.log("MainActivity", "buffer size " + jsonStr);
                        // Requires the keys code, updatelist, link and name; a missing key throws
                        // JSONException, caught below, so no dialog appears.
                        JSONObject object = new JSONObject(jsonStr);
                        int code = object.getInt("code");
                        // The server's code alone decides whether an update is offered; it is not
                        // compared with getVersionCode here. Zero or negative sends nothing.
                        if (code > 0) {
                            String updateMessage = object.getString("updatelist");
                            String link = object.getString("link");
                            String name = object.getString("name");
                            // Index 1 and index 2 are the positions showNoticeDialog reads for the
                            // text and the URL.
                            String[] arr = new String[]{String.valueOf(code), updateMessage, link, name};
                            TLog.log("MainActiivty", "link " + link);
                            // obj holds code, message, link and name
                            Message msg = mHandler.obtainMessage();
                            msg.what = MainActivity.UPDATE_SHOW_NOTICE_DIALOG;
                            msg.obj = arr;
                            mHandler.sendMessage(msg);
                        }
                        in.close();
                    }
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
        }

    }

    /**
     * Falls back to "0" when the package lookup fails, since the empty catch leaves the default in
     * place.
     */
    public static String getVersionCode() {
        String versionCode = "0";
        try {
            versionCode = String.valueOf(AppContext.getInstance().getPackageManager().getPackageInfo(AppContext.getInstance().getPackageName(), 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
        }
        TLog.log("MainActivity", "versionCode " + versionCode);
        return versionCode;
    }

    /**
     * Same lookup and "0" fallback as getVersionCode, returning versionName instead.
     */
    public static String getVersionName() {
        String versionName = "0";
        try {
            versionName = AppContext.getInstance().getPackageManager().getPackageInfo(AppContext.getInstance().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        TLog.log("MainActivity", "versionCode " + versionName);
        return versionName;
    }

    /**
     * The content intent is empty, so tapping only dismisses the notification. Notification id 1
     * is shared with sendFinishNotice, whose notice replaces this one.
     */
    public void sendNotice() {

        PendingIntent pi = PendingIntent.getActivity(context,
                0, new Intent(),
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.icon);
        builder.setTicker(context.getResources().getString(R.string.app_name));
        builder.setContentTitle(context.getResources().getString(R.string.app_name));
        builder.setContentText("开始下载");
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setContentIntent(pi);
        Notification notification = builder.build();
        // Plain assignment, not OR, so FLAG_AUTO_CANCEL is the only flag left set on the built
        // notification.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(1, notification);
    }

    /**
     * Posts only when the downloaded file exists; tapping opens the installer with the same intent
     * installAPK builds, and id 1 replaces the start notice.
     */
    public void sendFinishNotice() {
        File appFile = new File(FILE_NAME);
        if (appFile.exists()) {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(appFile), "application/vnd.android.package-archive");
            PendingIntent pi = PendingIntent.getActivity(context,
                    0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setSmallIcon(R.drawable.icon);
            builder.setTicker(context.getResources().getString(R.string.app_name));
            builder.setContentTitle(context.getResources().getString(R.string.app_name));
            builder.setContentText("下载完成");
            builder.setDefaults(Notification.DEFAULT_ALL);
            builder.setContentIntent(pi);
            Notification notification = builder.build();
            // Same assignment as in sendNotice: any flags the builder set are replaced by
            // FLAG_AUTO_CANCEL alone.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(1, notification);
        }
    }
}
