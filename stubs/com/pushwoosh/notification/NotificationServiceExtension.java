// Stand-in for the Pushwoosh push SDK: the app's hook into push handling. The push service calls
// handleMessage for each push that arrives; when onMessageReceived does not take it, the service
// shows it as a notification itself. When the user taps such a notification, the service calls
// handleOpened, which starts the app's activity for it.
package com.pushwoosh.notification;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Process;
import android.support.v4.app.NotificationCompat;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotificationServiceExtension {
    private static final String CHANNEL_ID = "pushwoosh";
    private static final String ACTION_OPEN = "com.pushwoosh.OPEN";
    private static int nextNotificationId = 1;
    /** The pushes shown by the service, by notification id, until tapped. */
    private static final Map<Integer, PushMessage> shown = new HashMap<>();
    private static final Map<Integer, NotificationServiceExtension> handlers = new HashMap<>();
    private static Context receiverContext;

    private Context context;

    public final void handleMessage(Context context, PushMessage message) {
        this.context = context.getApplicationContext();
        if (!onMessageReceived(message)) {
            showNotification(message);
        }
    }

    public final void handleOpened(Context context, PushMessage message) {
        this.context = context.getApplicationContext();
        startActivityForPushMessage(message);
    }

    /** True when the app handled the message; false leaves showing it to the service. */
    protected boolean onMessageReceived(PushMessage message) {
        return false;
    }

    /** Opens the app for the message; the app overrides this to choose the screen. */
    protected void startActivityForPushMessage(PushMessage message) {
    }

    protected final boolean isAppOnForeground() {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.pid == Process.myPid()) {
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }

    protected final Context getApplicationContext() {
        return context;
    }

    private void showNotification(PushMessage message) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(message.getSmallIcon())
                .setContentTitle(message.getHeader())
                .setContentText(message.getMessage())
                .setTicker(message.getTicker())
                .setAutoCancel(true);
        synchronized (NotificationServiceExtension.class) {
            int id = nextNotificationId++;
            shown.put(id, message);
            handlers.put(id, this);
            listenForOpens();
            builder.setContentIntent(PendingIntent.getBroadcast(context, id,
                    new Intent(ACTION_OPEN).setPackage(context.getPackageName()).putExtra("id", id),
                    PendingIntent.FLAG_IMMUTABLE));
            manager.notify(id, builder.build());
        }
    }

    /** A tap on a notification the service showed opens its push through the extension that got it. */
    private void listenForOpens() {
        if (receiverContext == context) {
            return;
        }
        receiverContext = context;
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int id = intent.getIntExtra("id", 0);
                PushMessage message;
                NotificationServiceExtension handler;
                synchronized (NotificationServiceExtension.class) {
                    message = shown.remove(id);
                    handler = handlers.remove(id);
                }
                if (message != null) {
                    handler.handleOpened(context, message);
                }
            }
        };
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, new IntentFilter(ACTION_OPEN), Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, new IntentFilter(ACTION_OPEN));
        }
    }
}
