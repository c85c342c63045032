/*
 * Wraps the AccountService calls for sign-in, account lookup, pairing, unpairing, password and
 * payment changes, each enqueued through LoaderRequest with results arriving later on the
 * callback. Where a call changes the session, a handler updates the shared HandheldAuthorization
 * singleton before the caller's onSuccess runs, so the callback already sees the new state. Error
 * answers and transport failures reach the caller through LoaderRequest without touching the
 * session; getMyAccount instead wraps the callback so it can also keep the device-limit flag.
 */
package com.belretra.viettelottcommons.loader;

import com.belretra.viettelottcommons.WindmillConfiguration;
import com.belretra.viettelottcommons.activity.GlobalActivity;
import com.belretra.viettelottcommons.api.WindmillCallback;
import com.belretra.viettelottcommons.manager.HandheldAuthorization;
import com.belretra.viettelottcommons.resource.ApiError;
import com.belretra.viettelottcommons.resource.MyDeviceAccount;
import com.belretra.viettelottcommons.service.AccountService;

import retrofit2.Call;

/**
 * Sign-in, the account and the pairing with a set-top box. The session goes to
 * HandheldAuthorization: a sign-in stores the user and token, a pairing its token and the box's
 * name and udid.
 */
public class FrontEndLoader {

    /** Server error code: too many devices on the account. */
    private static final String ERROR_DEVICE_LIMIT = "U0124";

    private static final FrontEndLoader instance = new FrontEndLoader();

    private FrontEndLoader() {
    }

    public static FrontEndLoader getInstance() {
        return instance;
    }

    /**
     * Looked up on each call through LoaderRequest.service; no proxy is held in a field.
     */
    private static AccountService service() {
        return LoaderRequest.service(AccountService.class);
    }

    /** Signs this device in again as its last user (the mobile-network sign-in); → AccountService.LoginRes. */
    public void autoLogin(WindmillCallback callback, GlobalActivity activity) {
        // A null password means the stored user keeps whatever password the server's user object
        // carries.
        signIn(service().autoLogin(WindmillConfiguration.deviceId), null, callback);
    }

    /** Signs in with a password; a wrong one ends in onError with 401 and F0102. */
    public void requestLogin(String userId, String password, WindmillCallback callback, GlobalActivity activity) {
        signIn(service().login(userId, password, WindmillConfiguration.deviceId), password, callback);
    }

    /**
     * Shared by both sign-ins; this handler runs only on a 2xx answer, so a failed sign-in never
     * touches the stored session.
     */
    private void signIn(Call<AccountService.LoginRes> call, final String password, final WindmillCallback callback) {
        LoaderRequest.enqueue(call, callback, new LoaderRequest.Handler<AccountService.LoginRes>() {
            @Override
            public void onResponse(AccountService.LoginRes body) {
                // A 2xx answer without a body, user or token becomes an ApiError with status 500
                // and no code, so a half-filled session is never stored.
                if (body == null || body.getUser() == null || body.getAccess_token() == null) {
                    if (callback != null) {
                        callback.onError(new ApiError(500, null, "empty sign-in answer"));
                    }
                    return;
                }
                HandheldAuthorization.LoginUserInfo user = body.getUser();
                // Keeping the password on the user is what later lets changePassword see a
                // non-null password and replace it.
                if (password != null) {
                    user.setPassword(password);
                }
                // Stored before onSuccess so the caller's callback already reads the new user and
                // token.
                HandheldAuthorization.getInstance().logIn(user, body.getAccess_token());
                if (callback != null) {
                    callback.onSuccess(body);
                }
            }
        });
    }

    /** Signs out on the server; the callers clear the local state. */
    public void requestLogout(WindmillCallback callback) {
        LoaderRequest.enqueue(service().logout(LoaderRequest.token()), callback);
    }

    /**
     * → MyDeviceAccount. A pairing the server no longer has is cleared here; the device-limit error
     * (U0124) is remembered under its code for the callers.
     */
    public void getMyAccount(final WindmillCallback callback, boolean b1, GlobalActivity activity, boolean b2) {
        final HandheldAuthorization auth = HandheldAuthorization.getInstance();
        LoaderRequest.enqueue(service().getMyAccount(LoaderRequest.token(), WindmillConfiguration.deviceId),
                new WindmillCallback() {
                    @Override
                    public void onFailure(Call call, Throwable throwable) {
                        if (callback != null) {
                            callback.onFailure(call, throwable);
                        }
                    }

                    @Override
                    public void onSuccess(Object data) {
                        // Any successful answer resets the flag, so a U0124 from an earlier call
                        // does not outlive it.
                        auth.putBoolean(ERROR_DEVICE_LIMIT, false);
                        MyDeviceAccount account = (MyDeviceAccount) data;
                        // Only an account answer that has no pairing while this device still holds
                        // one drops the pairing token; a null account leaves the state alone.
                        if (account != null && account.getPairing() == null && auth.isPairing()) {
                            auth.setPairingAccessToken(null);
                        }
                        if (callback != null) {
                            callback.onSuccess(account);
                        }
                    }

                    @Override
                    public void onError(ApiError error) {
                        // Stores true only for U0124 and false for any other code, including a
                        // null one; a transport failure goes to onFailure and leaves the flag as
                        // it was.
                        auth.putBoolean(ERROR_DEVICE_LIMIT, ERROR_DEVICE_LIMIT.equals(error.getErrorCode()));
                        if (callback != null) {
                            callback.onError(error);
                        }
                    }
                });
    }

    /** Pairs with the set-top box showing the code; → AccountService.PairingRes. */
    public void requestPairing(String otp, final WindmillCallback callback, GlobalActivity activity) {
        LoaderRequest.enqueue(service().pair(LoaderRequest.token(), otp, WindmillConfiguration.deviceId), callback,
                new LoaderRequest.Handler<AccountService.PairingRes>() {
                    @Override
                    public void onResponse(AccountService.PairingRes body) {
                        // A null body still reaches onSuccess as null, but any stored pairing is
                        // left as it was.
                        if (body != null) {
                            HandheldAuthorization.getInstance().setPairingInfo(body.getAccess_token(),
                                    body.getStbName(), body.getStbUdid());
                        }
                        if (callback != null) {
                            callback.onSuccess(body);
                        }
                    }
                });
    }

    /** Ends the pairing on the server, then here. */
    public void requestUnPairing(final WindmillCallback callback, GlobalActivity activity) {
        LoaderRequest.enqueue(service().unpair(LoaderRequest.token()), callback, new LoaderRequest.Handler<Void>() {
            @Override
            public void onResponse(Void body) {
                // Cleared only after the server answers 2xx; on an error answer the device stays
                // paired locally.
                HandheldAuthorization.getInstance().setPairingAccessToken(null);
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }
        });
    }

    /**
     * After a 2xx answer, the stored password is replaced only if one was stored; for example,
     * after autoLogin with a server user carrying no password, getPassword() is null and the new
     * password is not kept.
     */
    public void changePassword(String oldPassword, final String newPassword, final WindmillCallback callback) {
        LoaderRequest.enqueue(service().changePassword(LoaderRequest.token(), oldPassword, newPassword), callback,
                new LoaderRequest.Handler<Void>() {
                    @Override
                    public void onResponse(Void body) {
                        HandheldAuthorization.LoginUserInfo user = HandheldAuthorization.getInstance().getCurrentUser();
                        if (user != null && user.getPassword() != null) {
                            user.setPassword(newPassword);
                        }
                        if (callback != null) {
                            callback.onSuccess(null);
                        }
                    }
                });
    }

    /** "MB" charges the mobile account, anything else the wallet. */
    public void changePaymentOption(String method, WindmillCallback callback) {
        // The answer goes straight to onSuccess through the default handler.
        LoaderRequest.enqueue(service().changePaymentOption(LoaderRequest.token(), method), callback);
    }
}
