// Stand-in for the Facebook SDK (login): logs the user in through the sign-in service. The login
// screen's result comes back on the main looper through the registered callback manager, which
// makes the new token current and tells the callback.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.CallbackManagerImpl;
import com.facebook.FacebookCallback;
import com.facebook.GraphService;

import java.util.Collection;

public class LoginManager {
    static final int REQUEST_CODE = 0xface;

    private static LoginManager instance;

    private LoginBehavior loginBehavior = LoginBehavior.NATIVE_WITH_FALLBACK;
    private CallbackManager callbackManager;
    private AccessToken pending;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void setLoginBehavior(LoginBehavior behavior) {
        // Stored but never read in this stub, whereas the Facebook SDK uses it to choose the login
        // screen.
        loginBehavior = behavior;
    }

    public void registerCallback(CallbackManager manager, final FacebookCallback<LoginResult> callback) {
        callbackManager = manager;
        ((CallbackManagerImpl) manager).registerCallback(REQUEST_CODE, new CallbackManagerImpl.Handler() {
            @Override
            public void onActivityResult(int resultCode, android.content.Intent data) {
                AccessToken token = takePending();
                if (resultCode != Activity.RESULT_OK || token == null) {
                    callback.onCancel();
                    return;
                }
                AccessToken.setCurrentAccessToken(token);
                callback.onSuccess(new LoginResult(token));
            }
        });
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        synchronized (this) {
            // Signs in at once with no screen and no check that the permissions are publish ones,
            // unlike the Facebook SDK, which starts a login activity and rejects read permissions.
            pending = GraphService.logIn(permissions);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callbackManager == null || !callbackManager.onActivityResult(REQUEST_CODE, Activity.RESULT_OK, null)) {
                    AccessToken token = takePending();
                    if (token != null) {
                        AccessToken.setCurrentAccessToken(token);
                    }
                }
            }
        });
    }

    public void logOut() {
        GraphService.logOut(AccessToken.getCurrentAccessToken());
        AccessToken.setCurrentAccessToken(null);
    }

    private synchronized AccessToken takePending() {
        AccessToken token = pending;
        pending = null;
        return token;
    }
}
