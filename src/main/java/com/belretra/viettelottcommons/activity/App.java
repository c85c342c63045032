/*
 * Lifecycle callbacks registered in onCreate count the started activities to decide foreground or
 * background, and clear the current activity when it is destroyed. Every alert helper ends in
 * showAlert, which builds a one-button MessageDialog and keeps sAlertShown true from a successful
 * show until its dismissal. getErrorMeassage can fall back to a resource string only after
 * onCreate has stored sContext; before that its fallback is an empty string.
 */
package com.belretra.viettelottcommons.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.widget.Toast;

import com.belretra.viettelottcommons.R;
import com.belretra.viettelottcommons.dialog.MessageDialog;
import com.belretra.viettelottcommons.loader.ProgramLoader;
import com.belretra.viettelottcommons.resource.ApiError;

/**
 * The application: keeps the current activity and whether the app is in the foreground, and
 * gives the alert, toast and error-message helpers the screens call.
 */
public class App extends Application {

    /** Whether an activity of the app is in the foreground; null until one was created. */
    public enum AppStatus {
        FOREGROUND, BACKGROUND
    }

    /** The sort order chosen for VOD lists. */
    public static ProgramLoader.SortOption currentOption;

    /**
     * Set once in onCreate; the static helpers read it so they can get strings without a caller's
     * context.
     */
    private static Context sContext;
    private static AppStatus sAppStatus;
    /**
     * Activities started and not yet stopped; the status follows it, and it is reset to zero
     * rather than allowed to go negative.
     */
    private static int sStartedActivities;
    /**
     * One flag for all alerts: the first dismissal clears it, even while another alert is still on
     * screen.
     */
    private static boolean sAlertShown;

    /**
     * Changed only by setCurrentActivity and by the destroy callback below.
     */
    private Activity mCurrentActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                // Only the first creation sets a status, so getAppStatus stays null until an
                // activity has been created and later creations leave it alone.
                if (sAppStatus == null) {
                    sAppStatus = AppStatus.BACKGROUND;
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Any start, including the next screen's start before the previous one stops,
                // makes the app count as in the foreground.
                sStartedActivities++;
                sAppStatus = AppStatus.FOREGROUND;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Switching screens runs the new activity's start before the old one's stop, so
                // the count goes 1, 2, 1 and the app stays in the foreground; only when it reaches
                // zero is it in the background.
                sStartedActivities--;
                if (sStartedActivities <= 0) {
                    sStartedActivities = 0;
                    sAppStatus = AppStatus.BACKGROUND;
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Compared by identity: destroying an activity that is not the current one leaves
                // the stored activity as it is.
                if (activity == mCurrentActivity) {
                    mCurrentActivity = null;
                }
            }
        });
    }

    public void setCurrentActivity(Activity activity) {
        mCurrentActivity = activity;
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    /** Null when no activity of the app was created (the app is not running). */
    public static AppStatus getAppStatus() {
        return sAppStatus;
    }

    /** True while one of the alerts below is on screen. */
    public static boolean isAlertShown() {
        return sAlertShown;
    }

    /** The server's message of the error, or a general one; never null. */
    public static String getErrorMeassage(ApiError error) {
        String message = null;
        // Either the error or its inner error may be null; a null or empty server message falls
        // through to the general message.
        if (error != null && error.getError() != null) {
            message = error.getError().getMessage();
        }
        if (message == null || message.isEmpty()) {
            message = sContext != null ? sContext.getString(R.string.commons_error_unknown) : "";
        }
        return message;
    }

    public static void showAlertDialogNetwork(Context context, FragmentManager fm, DialogInterface.OnDismissListener listener) {
        showAlert(context, fm, context.getString(R.string.commons_network_title),
                context.getString(R.string.commons_network_error), listener);
    }

    public static void showAlertDialog(Context context, FragmentManager fm, ApiError error) {
        showAlertDialog(context, fm, error, null);
    }

    /** Title: the error's code; message: the server's message. */
    public static void showAlertDialog(Context context, FragmentManager fm, ApiError error, DialogInterface.OnDismissListener listener) {
        // A missing code gives an empty title rather than the text "null".
        String code = error == null ? null : error.getErrorCode();
        showAlert(context, fm, code == null ? "" : code, getErrorMeassage(error), listener);
    }

    public static void showAlertDialog(Context context, FragmentManager fm, String title, String message,
                                       DialogInterface.OnDismissListener listener) {
        showAlert(context, fm, title, message, listener);
    }

    public static void showAlertMessageDialog(Context context, FragmentManager fm, String title, String message,
                                              DialogInterface.OnDismissListener listener) {
        showAlert(context, fm, title, message, listener);
    }

    public static void showAlertNoContent(Context context, FragmentManager fm, DialogInterface.OnDismissListener listener) {
        showAlert(context, fm, "", context.getString(R.string.commons_no_content), listener);
    }

    public static void showDialog(Context context, FragmentManager fm, ApiError error, DialogInterface.OnDismissListener listener) {
        showAlertDialog(context, fm, error, listener);
    }

    /** A toast; an error's toast leads with its code, e.g. "[H0211] message". */
    public static Toast getToast(Context context, String title, String message, boolean isError) {
        String text;
        // Example: title "H0211", message "timeout" and isError give "[H0211] timeout" as a long
        // toast; without isError they give "H0211" and "timeout" on two lines as a short toast; an
        // empty title gives the message alone.
        if (title == null || title.isEmpty()) {
            text = message;
        } else if (isError) {
            text = "[" + title + "] " + message;
        } else {
            text = title + "\n" + message;
        }
        return Toast.makeText(context, text, isError ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, String title, String message, boolean isError) {
        getToast(context, title, message, isError).show();
    }

    /** One OK button; the listener hears the dismissal. Nothing shows on a manager that is gone. */
    private static void showAlert(Context context, FragmentManager fm, String title, String message,
                                  final DialogInterface.OnDismissListener listener) {
        // With no usable manager nothing is shown and the listener is never called, so callers
        // waiting for a dismissal get no callback.
        if (fm == null || fm.isDestroyed()) {
            return;
        }
        final MessageDialog dialog = new MessageDialog();
        Bundle args = new Bundle();
        args.putString(MessageDialog.PARAM_TITLE, title);
        args.putString(MessageDialog.PARAM_MESSAGE, message);
        args.putString(MessageDialog.PARAM_BUTTON_1, context.getString(R.string.commons_ok));
        dialog.setArguments(args);
        // Dismissing here also runs the dismiss listener below, so the flag is cleared and the
        // caller is told.
        dialog.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // The flag is cleared before the caller's listener runs, so that listener can
                // already open another alert.
                sAlertShown = false;
                if (listener != null) {
                    listener.onDismiss(dialogInterface);
                }
            }
        });
        // The flag is set only after show returns, so a show refused while the state is being
        // saved leaves the flag unchanged and the listener uncalled.
        try {
            dialog.show(fm, MessageDialog.CLASS_NAME);
            sAlertShown = true;
        } catch (IllegalStateException e) {
            // the screen is being saved or closed: the alert would not be seen
        }
    }
}
