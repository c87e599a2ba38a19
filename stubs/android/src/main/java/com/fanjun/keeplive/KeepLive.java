// Stand-in for KeepLive's KeepLive: starts keep-alive work. It posts an ongoing notification
// (channel created on API 26+) whose tap reaches the ForegroundNotificationClickListener, and calls
// the service's onWorking() on the main thread; stopWork() cancels the notification and calls onStop().
// Starting again while running only refreshes the notification (a different service is swapped in:
// the old one gets onStop(), the new one onWorking()).
package com.fanjun.keeplive;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.fanjun.keeplive.config.ForegroundNotification;
import com.fanjun.keeplive.config.ForegroundNotificationClickListener;
import com.fanjun.keeplive.config.KeepLiveService;

public final class KeepLive {
    public enum RunMode {
        /** Saves power. */
        ENERGY,
        /** Keeps working harder. */
        ROGUE
    }

    public static final int NOTIFICATION_ID = 0x4b4c;
    public static final String CHANNEL_ID = "keep_live";
    public static final String ACTION_NOTIFICATION_CLICK = "com.fanjun.keeplive.NOTIFICATION_CLICK";

    private static Application application;
    private static RunMode runMode;
    private static ForegroundNotification foregroundNotification;
    private static KeepLiveService keepLiveService;
    private static boolean running;
    private static BroadcastReceiver clickReceiver;

    private KeepLive() {
    }

    /**
     * Unlike KeepLive, which starts its own keep-alive services and a foreground service, this
     * stub only posts a notification from the app's process and calls onWorking() itself; the
     * RunMode is stored and returned by getRunMode(), but nothing here acts on it.
     */
    public static void startWork(final Application app, final RunMode mode,
                                 final ForegroundNotification notification, final KeepLiveService service) {
        onMain(new Runnable() {
            @Override
            public void run() {
                if (app != application) {
                    // A new Application (new process, or a new test) starts from scratch.
                    running = false;
                    clickReceiver = null;
                }
                KeepLiveService previous = running ? keepLiveService : null;
                application = app;
                runMode = mode;
                foregroundNotification = notification;
                keepLiveService = service;
                running = true;
                postNotification();
                if (previous != service) {
                    if (previous != null) previous.onStop();
                    service.onWorking();
                }
            }
        });
    }

    /** Stops keep-alive: cancels the notification and calls the service's onStop(). */
    public static void stopWork() {
        onMain(new Runnable() {
            @Override
            public void run() {
                if (!running) return;
                running = false;
                NotificationManager nm = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
                nm.cancel(NOTIFICATION_ID);
                if (clickReceiver != null) {
                    application.unregisterReceiver(clickReceiver);
                    clickReceiver = null;
                }
                KeepLiveService service = keepLiveService;
                if (service != null) service.onStop();
            }
        });
    }

    public static boolean isRunning() {
        return running;
    }

    public static RunMode getRunMode() {
        return runMode;
    }

    public static ForegroundNotification getForegroundNotification() {
        return foregroundNotification;
    }

    public static KeepLiveService getKeepLiveService() {
        return keepLiveService;
    }

    private static void postNotification() {
        Application app = application;
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        if (clickReceiver == null) {
            clickReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    ForegroundNotification n = foregroundNotification;
                    ForegroundNotificationClickListener l = n == null ? null : n.getForegroundNotificationClickListener();
                    if (l != null) l.foregroundNotificationClick(context, intent);
                }
            };
            IntentFilter filter = new IntentFilter(ACTION_NOTIFICATION_CLICK);
            if (Build.VERSION.SDK_INT >= 33) {
                app.registerReceiver(clickReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                app.registerReceiver(clickReceiver, filter);
            }
        }
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
        PendingIntent click = PendingIntent.getBroadcast(app, NOTIFICATION_ID,
                new Intent(ACTION_NOTIFICATION_CLICK).setPackage(app.getPackageName()), flags);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            if (nm.getNotificationChannel(CHANNEL_ID) == null) {
                nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        foregroundNotification.getTitle() == null ? "KeepLive" : foregroundNotification.getTitle(),
                        NotificationManager.IMPORTANCE_LOW));
            }
            builder = new Notification.Builder(app, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(app);
        }
        Notification n = builder
                .setContentTitle(foregroundNotification.getTitle())
                .setContentText(foregroundNotification.getDescription())
                .setSmallIcon(foregroundNotification.getIconRes())
                .setContentIntent(click)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .build();
        nm.notify(NOTIFICATION_ID, n);
    }

    private static void onMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
