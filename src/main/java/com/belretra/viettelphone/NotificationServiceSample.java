/*
 * Shows Pushwoosh push messages and turns taps on them into app navigation. When the app is in the
 * foreground, onMessageReceived takes over: it posts handlePush to the main looper, and handlePush
 * calls makeNotification to build and post a system notification itself. Otherwise
 * startActivityForPushMessage handles the tap. Each tap route checks whether
 * MainApp.getAppStatus() is null to choose its target. Where the payload parses, its key and id go
 * into a Bundle stored as the "NOTIFICATION" extra.
 */
package com.belretra.viettelphone;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.MainThread;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.belretra.viettelottcommons.activity.App;
import com.belretra.viettelottcommons.resource.PushDataModel;
import com.belretra.viettelottcommons.util.Logger;
import com.belretra.viettelphone.ui.activity.NavigationActivity;
import com.belretra.viettelphone.ui.activity.SplashActivity;
import com.google.gson.Gson;
import com.pushwoosh.notification.NotificationServiceExtension;
import com.pushwoosh.notification.PushMessage;

public class NotificationServiceSample extends NotificationServiceExtension {
    @Override

    public boolean onMessageReceived(final PushMessage message) {
        Log.d("NotificationServiceSample", "NotificationService.onMessageReceived: " + message.toJson().toString());

        // handlePush is marked @MainThread, so the work is posted to the main looper instead of
        // running on the thread that delivered the message.
        if (isAppOnForeground()) {
            new Handler(getApplicationContext().getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    handlePush(message);
                }
            });

            /* This will disable all handling of push notification by Pushwoosh */
            return true;
        }

        // In the background, false leaves display of the message to Pushwoosh's default handling.
        return false;
    }

    @Override
    protected void startActivityForPushMessage(PushMessage message) {
        // A null app status sends the tap to SplashActivity, and any other status sends it
        // straight to NavigationActivity.
        Intent launchIntent;
        if (MainApp.getAppStatus() == null) {
            launchIntent = new Intent(getApplicationContext(), SplashActivity.class);
        } else {
            launchIntent = new Intent(getApplicationContext(), NavigationActivity.class);
        }
        launchIntent.setAction("NOTIFICATION");

        // The whole message JSON is parsed into PushDataModel so that only its key and id travel
        // in the intent. Any exception during parsing or launch ends the method without starting
        // an activity.
        String pushPayload = message.toJson().toString();
        if (pushPayload != null) {
            Gson gson = new Gson();
            try {
                PushDataModel pushData = gson.fromJson(pushPayload, PushDataModel.class);
                Bundle bundle = new Bundle();
                bundle.putString("key", pushData.getKey());
                bundle.putString("id", pushData.getId());
                // NEW_TASK is required because the start comes from the application context, not
                // an activity, and CLEAR_TASK drops whatever task was already running.
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                if (bundle != null) {
                    Logger.print(this, "Has notify");
                    launchIntent.putExtra("NOTIFICATION", bundle);
                } else {
                    Logger.print(this, "Has no notify");
                }
                getApplicationContext().startActivity(launchIntent);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Called only through the Handler posted in onMessageReceived.
     */
    @MainThread
    private void handlePush(PushMessage pushMessage) {
        Log.d("NotificationServiceSample", "NotificationService.handlePush: " + pushMessage.toJson().toString());

        makeNotification(pushMessage);
    }

    private void makeNotification(PushMessage pushMessage) {
        // Notification Title
        String title = pushMessage.getHeader();
        // Notification content
        String msgContent = pushMessage.getMessage();
        // With no usable header, the message text becomes the title and the body is left empty.
        // For example, header "" and message "Sale" give title "Sale" and null content text.
        if(title == null || title.equals("null") || title.equals("")){
            title = msgContent;
            msgContent = null;
        }

        Intent startIntent;
        PendingIntent pendingIntent;
        Bundle bundle = pushMessage.toBundle();
        // Masking keeps the low 28 bits, so the cast always gives a non-negative int from 0 to
        // 268435455. It serves as both the notification id and the PendingIntent request code, so
        // separate notifications keep separate intents and extras.
        long ctmIn = (System.currentTimeMillis() & 0xfffffff);
        int notifyId = (int) ctmIn;
        if (bundle != null && bundle.getString("key") != null) {
            Log.e("makeNotification", "Has info");
            Log.e("makeNotification", "title " + title);
            Log.e("makeNotification", "key " + bundle.getString("key"));
            // With no app status the tap opens SplashActivity through a one-shot PendingIntent.
            // With a status it sends a broadcast, which wrapIntent gives the action
            // "NOTIFICATION" that NavigationActivity listens for.
            if (MainApp.getAppStatus() == null) {
                Log.e("makeNotification", "Has info - no status");
                startIntent = new Intent(getApplicationContext(), SplashActivity.class);
                wrapIntent(startIntent, pushMessage, MainApp.getAppStatus());
                // FLAG_ONE_SHOT lets this PendingIntent fire only once.
                pendingIntent = PendingIntent.getActivity(
                        getApplicationContext(), notifyId, startIntent, PendingIntent.FLAG_ONE_SHOT);
            } else {
                Log.e("makeNotification", "Has info - has status");
                startIntent = new Intent(getApplicationContext().getPackageName());
                wrapIntent(startIntent, pushMessage, MainApp.getAppStatus());
                pendingIntent = PendingIntent.getBroadcast(
                        getApplicationContext(), notifyId, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
        } else {
            // Without a key no extras are added.
            if (MainApp.getAppStatus() == null) {// SPLASH INTENT
                startIntent = new Intent(getApplicationContext(), SplashActivity.class);
                pendingIntent = PendingIntent.getActivity(
                        getApplicationContext(), notifyId, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                // The broadcast keeps the package name as its action, unlike the keyed branch,
                // where wrapIntent replaces it with "NOTIFICATION".
                startIntent = new Intent(getApplicationContext().getPackageName());
                pendingIntent = PendingIntent.getBroadcast(
                        getApplicationContext(), notifyId, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            }
        }

        // The same id names the channel created below on Android O and later, where a notification
        // is only shown on an existing channel.
        String CHANNEL_ID = "10001";
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(getApplicationContext(),CHANNEL_ID)
                        .setContentIntent(pendingIntent)
                        .setSmallIcon(pushMessage.getSmallIcon())
                        .setContentTitle(title)
                        .setAutoCancel(true)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(msgContent))
                        .setContentText(msgContent)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setTicker(pushMessage.getTicker());

        // Vibration comes from the push payload's own flag.
        if (pushMessage.getVibration()) {
            mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
        }

        NotificationManager mNotificationManager =
                (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.O){
            String CHANNEL_NAME = "ViettelTV notifycation";
            String CHANNEL_DESCRIPTION = "ViettelTV notifycation";
            int IMPORTANCE_LEVEL = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME,IMPORTANCE_LEVEL);
            mChannel.setDescription(CHANNEL_DESCRIPTION);
            NotificationManager mNotificationChannelManager = getApplicationContext().getSystemService(NotificationManager.class);
            // Creating a channel whose id already exists does not add a second one, so this runs
            // on every notification.
            mNotificationChannelManager.createNotificationChannel(mChannel);
        }

        mNotificationManager.notify(notifyId, mBuilder.build());
    }

    /**
     * Adds the action and the key/id Bundle to an intent that the caller already built, and leaves
     * the intent unchanged when either argument is null. If parsing throws, the action is already
     * set but no extra is added.
     */
    public void wrapIntent(Intent inputIntent, PushMessage message, App.AppStatus status) {
        if (message == null || inputIntent == null)
            return;
        inputIntent.setAction("NOTIFICATION");
        Gson gson = new Gson();
        try {
            PushDataModel pushData = gson.fromJson(message.toJson().toString(), PushDataModel.class);
            Bundle bundle = new Bundle();
            bundle.putString("key", pushData.getKey());
            bundle.putString("id", pushData.getId());
            inputIntent.putExtra("NOTIFICATION", bundle);
            // With no app status, CLEAR_TOP with SINGLE_TOP delivers the intent to an existing top
            // instance of the target activity instead of stacking a new one. setFlags replaces any
            // flags already on the intent.
            if (status == null) {
                Log.e("wrapIntent", "Has bundle - no status");
                inputIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
            inputIntent.putExtra("NOTIFICATION", bundle);
        } catch (Exception e) {
        }
    }
}
