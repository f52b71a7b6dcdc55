/*
 * Stand-in for the feedback SDK, which no registry serves: the answer to an asynchronous call.
 */
package com.alibaba.sdk.android.feedback.util;

public interface IWxCallback {

    void onSuccess(Object... result);

    void onError(int code, String msg);

    void onProgress(int progress);
}
