/*
 * Stand-in for the feedback SDK, which no registry serves. Feedback goes out through the system's
 * send screen, carrying the extra info; the unread reply count is kept in this stand-in's own
 * preferences (UNREAD_COUNT in PREFS_NAME), 0 until something sets it.
 */
package com.alibaba.sdk.android.feedback.impl;

import android.content.Context;
import android.content.Intent;

import com.alibaba.sdk.android.feedback.util.IWxCallback;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class FeedbackAPI {

    public static final String PREFS_NAME = "feedback";
    public static final String UNREAD_COUNT = "unread_count";

    private static JSONObject appExtInfo = new JSONObject();
    private static Map<String, String> uiCustomInfo = new HashMap<String, String>();

    public static void setAppExtInfo(JSONObject info) {
        appExtInfo = info;
    }

    public static void setUICustomInfo(Map<String, String> info) {
        uiCustomInfo = info;
    }

    public static void openFeedbackActivity(Context context) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, appExtInfo.toString());
        context.startActivity(Intent.createChooser(send, null));
    }

    public static void getFeedbackUnreadCount(Context context, String userNick, IWxCallback callback) {
        callback.onSuccess(context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getInt(UNREAD_COUNT, 0));
    }
}
