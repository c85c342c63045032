package com.belretra.viettelphone.start;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.SurfaceTexture;
import android.os.LocaleList;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Choreographer;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.graphics.PixelFormat;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.TextureView;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belretra.media.AltiPlayer;
import com.belretra.viettelottcommons.WindmillConfiguration;
import com.belretra.viettelottcommons.resource.Program;
import com.belretra.viettelottcommons.resource.Vod;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import static org.robolectric.Shadows.shadowOf;

/**
 * The phone as the start console and the job tests drive it: the activities the app starts, in a
 * stack, the screen's visible views as text, and taps, typing and back.
 */
public class Phone {
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private ShadowActivity.PermissionsRequest answered;
    private final Map<View, SurfaceHolder> surfaces = new WeakHashMap<>();
    private Toast toast;
    /**
     * At most this much of the app's clock passes in a settle once a video plays or the player
     * shows (0: no bound), so controls that hide on a timer, and an ad's skip, are still there
     * after a step.
     */
    public long playingMillis;
    /**
     * Whether a watch lets as much wall-clock time pass as it runs the app's clock, for the app's
     * timers on the wall clock (a java.util.Timer's, as the ad banner's).
     */
    public boolean wallClock;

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
            if (activity() instanceof FragmentActivity) {
                ((FragmentActivity) activity()).getSupportFragmentManager()
                        .registerFragmentLifecycleCallbacks(UNDRAWN_EXITS, true);
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A phone runs a view's animation only as it draws it, so the exit animation of a fragment
     * whose frame is off the window never runs (the fragment stays leaving); Robolectric runs it
     * regardless, and the support library's exit animation then waits for a draw that never
     * comes, each frame asking for the next. Such an animation is stopped in its first frame.
     */
    private static final FragmentManager.FragmentLifecycleCallbacks UNDRAWN_EXITS =
            new FragmentManager.FragmentLifecycleCallbacks() {
                @Override
                public void onFragmentViewDestroyed(FragmentManager fm, Fragment f) {
                    final View view = f.getView();
                    if (view == null || view.isAttachedToWindow()) {
                        return;
                    }
                    Choreographer.getInstance().postFrameCallback(new Choreographer.FrameCallback() {
                        public void doFrame(long frameTimeNanos) {
                            if (!view.isAttachedToWindow()) {
                                view.clearAnimation();
                            }
                        }
                    });
                }
            };

    /** Runs the main looper, with time passing, until the app has been quiet for a while. */
    public void settle(long maxMillis) {
        long end = System.currentTimeMillis() + maxMillis;
        long quietSince = System.currentTimeMillis();
        long playingSince = -1;
        while (System.currentTimeMillis() < end) {
            if (playingMillis > 0 && playingSince < 0 && (AltiPlayer.isPlaying() || find("playback") != null)) {
                playingSince = SystemClock.uptimeMillis();
            }
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
            // Past the bound the app's clock stands still: only what is due and what its threads post runs.
            boolean bounded = playingSince >= 0 && SystemClock.uptimeMillis() - playingSince >= playingMillis;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(bounded ? 0 : 100));
            for (View root : windows()) {
                scroll(root);
            }
            busy |= follow();
            busy |= createSurfaces();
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

    /** The user watches for that many seconds: the app's clock runs on by them (and the wall clock, with wallClock). */
    public void watch(long seconds) {
        long start = System.currentTimeMillis();
        for (long i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            long ahead = start + (i + 1) * 100 - System.currentTimeMillis();
            if (wallClock && ahead > 0) {
                try {
                    Thread.sleep(ahead);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
        settle(5000);
    }

    /** Settles until a view with that text or id shows, at most maxMillis; whether it showed. */
    public boolean waitFor(String textOrId, long maxMillis) {
        long end = System.currentTimeMillis() + maxMillis;
        while (find(textOrId) == null && System.currentTimeMillis() < end) {
            settle(1000);
        }
        return find(textOrId) != null;
    }

    /** What drawing does for views that animate by scrolling (the drawer sliding in): nothing draws here. */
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
        changed |= turn();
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

    /**
     * Turns the screen when the top activity asks for landscape or portrait, as a phone does (the
     * user turns it with the screen; sensor and unspecified leave it as it is): the activity hears
     * the change if its manifest's configChanges take it, else it is made anew.
     */
    private boolean turn() {
        Activity top = activity();
        int asked = top == null ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : top.getRequestedOrientation();
        int want = asked == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || asked == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                ? Configuration.ORIENTATION_LANDSCAPE
                : asked == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || asked == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_UNDEFINED;
        if (want == Configuration.ORIENTATION_UNDEFINED || want == top.getResources().getConfiguration().orientation) {
            return false;
        }
        // Only the screen turns, not the language the app set: the activity is made anew only
        // when the turn itself is not in its manifest's configChanges.
        LocaleList language = RuntimeEnvironment.getApplication().getResources().getConfiguration().getLocales();
        RuntimeEnvironment.setQualifiers(want == Configuration.ORIENTATION_LANDSCAPE ? "+land" : "+port");
        Resources device = RuntimeEnvironment.getApplication().getResources();
        Configuration turned = new Configuration(device.getConfiguration());
        turned.setLocales(language);
        device.updateConfiguration(turned, device.getDisplayMetrics());
        stack.get(stack.size() - 1).configurationChange(turned);
        return true;
    }

    /**
     * As the compositor does once a SurfaceView is on screen: gives it a surface and tells its
     * holder's callbacks (Robolectric's own holder has none to give).
     */
    private boolean createSurfaces() {
        boolean created = false;
        for (final View root : windows()) {
            if (!surfaces.containsKey(root)) {
                surfaces.put(root, null);
                // From then on at each layout, as the window's views come on screen.
                root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        createSurfaces(root);
                    }
                });
            }
            created |= createSurfaces(root);
        }
        return created;
    }

    private boolean createSurfaces(View view) {
        boolean created = false;
        if (view instanceof SurfaceView && view.isShown() && !surfaces.containsKey(view)) {
            final ShadowSurfaceView.FakeSurfaceHolder fake = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
            final Surface surface = new Surface(new SurfaceTexture(0));
            SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
                    new Class<?>[]{SurfaceHolder.class}, new InvocationHandler() {
                        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                            return method.getName().equals("getSurface") ? surface : method.invoke(fake, args);
                        }
                    });
            surfaces.put(view, holder);
            for (SurfaceHolder.Callback callback : new ArrayList<>(fake.getCallbacks())) {
                callback.surfaceCreated(holder);
                callback.surfaceChanged(holder, PixelFormat.RGBX_8888, view.getWidth(), view.getHeight());
            }
            created = true;
        } else if (view instanceof TextureView && view.isShown() && !surfaces.containsKey(view)
                && ((TextureView) view).getSurfaceTextureListener() != null) {
            // A TextureView's listener hears that its texture is there, as on a device.
            surfaces.put(view, null);
            ((TextureView) view).getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), view.getWidth(), view.getHeight());
            created = true;
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                created |= createSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
        return created;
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
        } else if ((view instanceof ImageView || !(view instanceof ViewGroup || view instanceof TextView)) && view.getId() != View.NO_ID
                && (view.isClickable() || touchable(view) || view.getParent() instanceof View && ((View) view.getParent()).hasOnClickListeners())) {
            line = "[image button]";
        } else if (posterOf(view) != null) {
            line = "[poster] " + posterOf(view);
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

    /** Whether the view hears touches itself (an OnTouchListener, as the ad banner's), though not clickable. */
    private static boolean touchable(View view) {
        Object listeners = ReflectionHelpers.getField(view, "mListenerInfo");
        return listeners != null && ReflectionHelpers.getField(listeners, "mOnTouchListener") != null;
    }

    /** A poster's programme id and title, from the Vod its list tags it with. */
    private static String posterOf(View view) {
        if (!(view.getTag() instanceof Vod) || ((Vod) view.getTag()).getProgram() == null) {
            return null;
        }
        Program program = ((Vod) view.getTag()).getProgram();
        return program.getId() + " " + program.getTitle(WindmillConfiguration.LANGUAGE);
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

    /**
     * The first visible view, topmost window first, whose text or id name is the given one; with
     * #N after it (icon_tab#3), the Nth of them in the screen's order.
     */
    public View find(String textOrId) {
        int nth = 0;
        if (textOrId.matches(".+#[0-9]+")) {
            nth = Integer.parseInt(textOrId.substring(textOrId.lastIndexOf('#') + 1)) - 1;
            textOrId = textOrId.substring(0, textOrId.lastIndexOf('#'));
        }
        List<View> roots = windows();
        List<View> found = new ArrayList<>();
        for (int i = roots.size() - 1; i >= 0; i--) {
            find(roots.get(i), textOrId, found);
        }
        return nth < found.size() ? found.get(nth) : null;
    }

    private void find(View view, String textOrId, List<View> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (idName(view).equals("  #" + textOrId)
                || (view instanceof TextView && ((TextView) view).getText().toString().trim().equalsIgnoreCase(textOrId))
                || (posterOf(view) != null && posterOf(view).startsWith(textOrId + " "))) {
            found.add(view);
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                find(group.getChildAt(i), textOrId, found);
            }
        }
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

    /** The keyboard's action key (Done, Go, Send) in a field. */
    public boolean enter(String id) {
        View view = find(id);
        if (!(view instanceof EditText)) {
            return false;
        }
        ((EditText) view).onEditorAction(EditorInfo.IME_ACTION_DONE);
        return true;
    }

    /** A finger on a view: a still touch, or a quick flick of 100 px left, up, right or down. */
    public boolean touch(String id, String direction) {
        View view = find(id);
        if (view == null) {
            return false;
        }
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        float dx = direction.equals("left") ? -100 : direction.equals("right") ? 100 : 0;
        float dy = direction.equals("up") ? -100 : direction.equals("down") ? 100 : 0;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        return true;
    }

    /** Swipes the view with that id on by about its height (or width, when it scrolls sideways). */
    public boolean scroll(String id) {
        View view = find(id);
        if (view == null) {
            return false;
        }
        boolean down = view.canScrollVertically(1) || !view.canScrollHorizontally(1);
        float w = view.getWidth();
        float h = view.getHeight();
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, down ? w / 2 : w * 0.9f, down ? h * 0.9f : h / 2, 0));
        for (int i = 1; i <= 10; i++) {
            float f = 0.9f - 0.08f * i;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, MotionEvent.ACTION_MOVE, down ? w / 2 : w * f, down ? h * f : h / 2, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, down ? w / 2 : w * 0.1f, down ? h * 0.1f : h / 2, 0));
        return true;
    }

    /** A key of the phone's own (volume up or down) pressed and let go, to the top activity. */
    public void key(int keyCode) {
        activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    /** The user leaves the app (the home key) and comes back to it: the top activity stops and restarts. */
    public void leaveAndComeBack() {
        stack.get(stack.size() - 1).pause().stop().restart().resume();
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
