/*
 * Drives push notifications end to end. PushServer.push injects a PushMessage whose userdata
 * carries a content key and id, and the tests then tap the notification it produces. The app's
 * process state differs per test: foreground by default, background via inBackground, or not
 * running by also clearing App's static sAppStatus. Each test then checks where the tap leads: the
 * pushed content on screen, NavigationActivity, or SplashActivity. The last two must carry the
 * userdata in the NOTIFICATION bundle extra.
 */
package com.belretra.viettelphone;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.belretra.viettelottcommons.activity.App;
import com.belretra.viettelphone.start.Phone;
import com.belretra.viettelphone.start.Started;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.ui.activity.SplashActivity;
import com.pushwoosh.internal.network.PushServer;
import com.pushwoosh.notification.PushMessage;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push notifications: the push service hands them to NotificationServiceSample; a tap opens the pushed content. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * The Started rule provides the app and the phone driver (screen, tap, settle) that every test
     * uses.
     */
    @Rule
    public Started app = new Started();

    /**
     * The userdata object holds the key and id that later reappear in the started activity's
     * NOTIFICATION bundle. The following settle(5000) lets the push handling finish before the
     * caller reads the screen or the notifications.
     */
    private void push(String title, String key, String id) throws Exception {
        PushServer.push(RuntimeEnvironment.getApplication(), new PushMessage(title, "message",
                new JSONObject().put("userdata", new JSONObject().put("key", key).put("id", id)), false));
        app.phone.settle(5000);
    }

    private void inBackground() {
        // Registers this process as the only running one, with IMPORTANCE_CACHED, so anything
        // asking ActivityManager about the app's importance sees it as not in the foreground.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
                RuntimeEnvironment.getApplication().getPackageName(), Process.myPid(), null);
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(info));
    }

    @Test
    public void aTappedPushOpensThePushedProgram() throws Exception {
        push("Phim mới", "program", "p1002");
        String screen = app.phone.screen();
        // The notification must appear in the screen dump under its title before the tap.
        assertTrue(screen, screen.contains("[notification] Phim mới"));
        app.phone.tap("Phim mới");
        app.phone.settle(8000);
        screen = app.phone.screen();
        // After the tap, the pushed program's content must be on screen.
        assertTrue(screen, screen.contains("Biển xanh"));
    }

    @Test
    public void inTheBackgroundThePushServiceShowsItAndATapOpensNavigationWithThePushedChannel() throws Exception {
        inBackground();
        push("Kênh mới", "channel", "ch3");
        // Exactly one notification must be posted for the push.
        assertEquals(1, Phone.notifications().length);
        app.phone.tap("Kênh mới");
        app.phone.settle(8000);
        assertTrue(app.phone.activity() instanceof NavigationActivity);
        Intent started = app.phone.activity().getIntent();
        // The key and id from the push's userdata arrive unchanged in the NOTIFICATION bundle of
        // the started NavigationActivity.
        assertEquals("channel", started.getBundleExtra("NOTIFICATION").getString("key"));
        assertEquals("ch3", started.getBundleExtra("NOTIFICATION").getString("id"));
    }

    @Test
    public void whenTheAppIsNotRunningATapStartsTheSplashScreenWithThePush() throws Exception {
        inBackground();
        push("Phim mới", "program", "p1002");
        // Clearing App's sAppStatus makes the app look as if it is not running, so the tap must
        // start the app from SplashActivity instead.
        ReflectionHelpers.setStaticField(App.class, "sAppStatus", null);
        app.phone.tap("Phim mới");
        // Runs the work the tap posted to the main looper, so the activity start gets recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = null;
        // Drains the shadow application's queue of started activities and keeps the last one,
        // since earlier starts may still be queued.
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            started = next;
        }
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("p1002", started.getBundleExtra("NOTIFICATION").getString("id"));
    }
}
