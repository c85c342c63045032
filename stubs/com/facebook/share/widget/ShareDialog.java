// Stand-in for the Facebook SDK (share): the share screen. Showing content posts it through
// Facebook's servers with the current token; the outcome comes back on the main looper through
// the registered callback manager.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphService;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareOpenGraphContent;

public class ShareDialog {
    public enum Mode {
        AUTOMATIC,
        WEB
    }

    private static final int REQUEST_CODE = 0xfacf;
    private static final String EXTRA_POST_ID = "post_id";

    private final Activity activity;
    private CallbackManager callbackManager;
    private FacebookException lastError;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return contentType == ShareLinkContent.class || contentType == ShareOpenGraphContent.class;
    }

    public void registerCallback(CallbackManager manager, final FacebookCallback<Sharer.Result> callback) {
        callbackManager = manager;
        ((CallbackManagerImpl) manager).registerCallback(REQUEST_CODE, new CallbackManagerImpl.Handler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(new Sharer.Result(data.getStringExtra(EXTRA_POST_ID)));
                } else if (lastError != null) {
                    callback.onError(lastError);
                } else {
                    callback.onCancel();
                }
            }
        });
    }

    /**
     * The mode is ignored and no dialog opens, and the result reaches the callback manager without
     * the activity forwarding onActivityResult, which the SDK needs.
     */
    public void show(ShareContent content, Mode mode) {
        int resultCode;
        Intent data = new Intent();
        try {
            data.putExtra(EXTRA_POST_ID, GraphService.post(AccessToken.getCurrentAccessToken(), content.toPostText()));
            lastError = null;
            resultCode = Activity.RESULT_OK;
        } catch (FacebookException e) {
            lastError = e;
            resultCode = Activity.RESULT_CANCELED;
        }
        final int code = resultCode;
        final Intent result = data;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callbackManager != null) {
                    callbackManager.onActivityResult(REQUEST_CODE, code, result);
                }
            }
        });
    }
}
