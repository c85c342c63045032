package com.belretra.viettelphone.start;

import android.content.Intent;
import android.view.KeyEvent;

import com.belretra.viettelottcommons.IETP.IETP;
import com.belretra.viettelphone.ui.activity.SplashActivity;

import com.pushwoosh.internal.network.PushServer;
import com.pushwoosh.notification.PushMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;

import standin.SetTopBox;
import standin.backend.BackendServer;

/**
 * The start: the backend and set-top-box stand-ins on loopback, the app pointed at them, and
 * SplashActivity launched under Robolectric as the launcher would. After each step it prints what
 * the screen shows and reads the next line: tap TEXT-OR-ID, type ID TEXT, enter ID (the keyboard's
 * action key), touch ID [left|up|right|down] (a finger's touch or flick), scroll ID, wait SECONDS
 * (the app's clock and the wall clock run on by them), back,
 * push KEY ID TITLE (a push notification from the push service), key NAME (a key of the phone's
 * own: volume_up, volume_down), quit.
 */
@RunWith(RobolectricTestRunner.class)
public class Console {

    public static void main(String[] args) throws Exception {
        BackendServer backend = new BackendServer(Integer.getInteger(BackendServer.PORT_PROPERTY, 0));
        backend.start();
        SetTopBox box = new SetTopBox(Integer.getInteger("windmill.ietpPort", 0), IETP.KEY, 4);
        box.start();
        System.setProperty("windmill.serverUrl", backend.getBaseUrl());
        System.setProperty("windmill.ietpPort", String.valueOf(box.port()));
        // Handed to the run, which Robolectric loads with its own class loader.
        System.getProperties().put(SetTopBox.class.getName(), box);
        System.out.println("backend " + backend.getBaseUrl() + ", set-top box on loopback port " + box.port());
        Result result = JUnitCore.runClasses(Console.class);
        if (!result.wasSuccessful()) {
            System.out.println(result.getFailures().get(0).getTrace());
        }
        // The remote-control client's threads outlive a dropped connection.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        AdMedia.install();
        Intent launch = new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        Phone phone = new Phone(launch);
        // The player's controls hide 3 s after they show: a step while a video plays runs its clock 2 s at most.
        phone.playingMillis = 2000;
        // A wait lets the wall clock pass too, as on a phone, for the app's timers on it (the ad banner's).
        phone.wallClock = true;
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        Object box = System.getProperties().get(SetTopBox.class.getName());
        int seen = 0;
        while (true) {
            phone.settle(15000);
            // What the set-top box got since the last step.
            List<?> events = (List<?>) box.getClass().getMethod("events").invoke(box);
            for (; seen < events.size(); seen++) {
                System.out.println("(set-top box: " + events.get(seen) + ")");
            }
            System.out.print(phone.screen());
            System.out.print("> ");
            System.out.flush();
            String line = in.readLine();
            if (line == null || line.trim().equals("quit")) {
                return;
            }
            String[] words = line.trim().split(" ", 3);
            boolean done;
            if (words[0].equals("tap") && words.length > 1) {
                done = phone.tap(line.trim().substring(4).trim());
            } else if (words[0].equals("type") && words.length > 2) {
                done = phone.type(words[1], words[2]);
            } else if (words[0].equals("enter") && words.length > 1) {
                done = phone.enter(words[1]);
            } else if (words[0].equals("touch") && words.length > 1) {
                done = phone.touch(words[1], words.length > 2 ? words[2] : "");
            } else if (words[0].equals("scroll") && words.length > 1) {
                done = phone.scroll(words[1]);
            } else if (words[0].equals("push") && words.length > 2) {
                // A push from the push service: push KEY ID TITLE
                String[] push = line.trim().split(" ", 4);
                PushServer.push(RuntimeEnvironment.getApplication(), new PushMessage(push.length > 3 ? push[3] : null, push[2],
                        new JSONObject().put("userdata", new JSONObject().put("key", push[1]).put("id", push[2])), false));
                done = true;
            } else if (words[0].equals("wait") && words.length > 1) {
                phone.watch(Long.parseLong(words[1]));
                done = true;
            } else if (words[0].equals("key") && words.length > 1) {
                // A key of the phone's own by its name: key volume_up
                int code = KeyEvent.keyCodeFromString("KEYCODE_" + words[1].toUpperCase());
                if (code != KeyEvent.KEYCODE_UNKNOWN) {
                    phone.key(code);
                }
                done = code != KeyEvent.KEYCODE_UNKNOWN;
            } else if (words[0].equals("back")) {
                phone.back();
                done = true;
            } else {
                System.out.println("tap TEXT-OR-ID | type ID TEXT | enter ID | touch ID [left|up|right|down] | scroll ID | wait SECONDS | key volume_up | back | push KEY ID TITLE | quit");
                continue;
            }
            if (!done) {
                System.out.println("(nothing like that on the screen)");
            }
        }
    }
}
