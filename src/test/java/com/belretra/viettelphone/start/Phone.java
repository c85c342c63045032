package com.belretra.viettelphone.start;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone as the start console and the job tests drive it: the activities the app starts, in a
 * stack, the screen's visible views as text, and taps, typing and back.
 */
public class Phone {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private ShadowActivity.PermissionsRequest answered;
    private Toast toast;

    public Phone(Intent launch) {
        open(launch);
    }

    public Activity activity() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    private void open(Intent intent) {
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause().stop();
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            stack.add(Robolectric.buildActivity(type, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper, with time passing, until the app has been quiet for a while. */
    public void settle(long maxMillis) {
        long end = System.currentTimeMillis() + maxMillis;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            busy |= follow();
            for (View root : windows()) {
                scroll(root);
            }
            if (busy) {
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 400) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Moves the views' scroll animations (a drawer sliding open) on, as drawing each frame would. */
    private static void scroll(View view) {
        view.computeScroll();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                scroll(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /**
     * Grants what the top activity asks permission for, as the user would, opens what an activity
     * started and drops the activities that finished.
     */
    private boolean follow() {
        boolean changed = false;
        Activity top = activity();
        ShadowActivity.PermissionsRequest request = top == null ? null : shadowOf(top).getLastRequestedPermission();
        if (request != null && request != answered) {
            answered = request;
            shadowOf(top.getApplication()).grantPermissions(request.requestedPermissions);
            System.out.println("(allowed " + String.join(", ", request.requestedPermissions) + ")");
            // As the platform does when it hands the answer back, the activity may ask again.
            ReflectionHelpers.setField(top, "mHasCurrentPermissionsRequest", false);
            top.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[request.requestedPermissions.length]);
            changed = true;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).get();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                open(next);
                changed = true;
                break;
            }
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                ActivityController<? extends Activity> gone = stack.remove(i);
                gone.pause().stop().destroy();
                if (i == stack.size() && i > 0) {
                    stack.get(i - 1).start().resume();
                }
                changed = true;
            }
        }
        return changed;
    }

    private List<View> windows() {
        List<View> roots = new ArrayList<>();
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root.isShown()) {
                roots.add(root);
            }
        }
        return roots;
    }

    /** The visible texts, images and fields of each window, bottom first, one a line, with their ids. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        List<View> roots = windows();
        if (activity() != null) {
            out.append("== ").append(activity().getClass().getSimpleName()).append('\n');
        }
        for (int i = 0; i < roots.size(); i++) {
            if (i > 0) {
                out.append("-- over it --\n");
            }
            describe(roots.get(i), out, 0);
        }
        if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != toast) {
            toast = ShadowToast.getLatestToast();
            out.append("[toast] ").append(ShadowToast.getTextOfLatestToast().replace('\n', ' ')).append('\n');
        }
        for (StatusBarNotification shown : notifications()) {
            out.append("[notification] ").append(shown.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE)).append('\n');
        }
        return out.toString();
    }

    private void describe(View view, StringBuilder out, int depth) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String line = null;
        if (view instanceof EditText) {
            line = "[field] " + ((EditText) view).getText() + (((EditText) view).getHint() != null ? "  (" + ((EditText) view).getHint() + ")" : "");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line = (view.isClickable() ? "[button] " : "") + ((TextView) view).getText();
        } else if (view instanceof Checkable && !(view instanceof TextView)) {
            line = ((Checkable) view).isChecked() ? "[switch on]" : "[switch off]";
        } else if (view instanceof ImageView && view.isClickable() && view.getId() != View.NO_ID) {
            line = "[image button]";
        }
        if (line != null) {
            for (int i = 0; i < depth; i++) {
                out.append(' ');
            }
            out.append(line.replace('\n', ' ')).append(idName(view)).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), out, Math.min(depth + 1, 12));
            }
        }
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID || view.getId() < 0x01000000) {
            return "";
        }
        try {
            return "  #" + view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** The first visible view, topmost window first, whose text or id name is the given one. */
    public View find(String textOrId) {
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View found = find(roots.get(i), textOrId);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private View find(View view, String textOrId) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (idName(view).equals("  #" + textOrId)
                || (view instanceof TextView && ((TextView) view).getText().toString().trim().equalsIgnoreCase(textOrId))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), textOrId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps a view: its own or its nearest clickable ancestor's click, or the item click of its list. */
    public boolean tap(String textOrId) {
        View view = find(textOrId);
        for (StatusBarNotification shown : view == null ? notifications() : new StatusBarNotification[0]) {
            if (textOrId.equalsIgnoreCase(String.valueOf(shown.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                notificationManager().cancel(shown.getId());
                try {
                    shown.getNotification().contentIntent.send();
                } catch (PendingIntent.CanceledException e) {
                    return false;
                }
                return true;
            }
        }
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            ViewParent parent = v.getParent();
            if (v.hasOnClickListeners() || v.isClickable() && v != view.getRootView()) {
                v.performClick();
                return true;
            }
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return true;
            }
        }
        return false;
    }

    private static NotificationManager notificationManager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The notifications in the status bar. */
    public static StatusBarNotification[] notifications() {
        return notificationManager().getActiveNotifications();
    }

    public boolean type(String id, String text) {
        View view = find(id);
        if (!(view instanceof EditText)) {
            return false;
        }
        ((EditText) view).setText(text);
        return true;
    }

    public void back() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.onBackPressed();
        } else if (activity() != null) {
            activity().onBackPressed();
        }
    }
}
