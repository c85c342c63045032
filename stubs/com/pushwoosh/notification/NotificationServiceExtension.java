// Stand-in for the Pushwoosh push SDK: the app's hook into push handling. The push service calls
// handleMessage for each push that arrives; when onMessageReceived does not take it, the service
// shows it as a notification itself. When the user opens a push, the service calls
// handleOpened, which starts the app's activity for it.
package com.pushwoosh.notification;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.support.v4.app.NotificationCompat;

import java.util.List;

public class NotificationServiceExtension {
    private static final String CHANNEL_ID = "pushwoosh";
    private static int nextNotificationId = 1;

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
            manager.notify(nextNotificationId++, builder.build());
        }
    }
}
