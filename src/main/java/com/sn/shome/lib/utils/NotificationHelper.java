/*
 * Shows or cancels the app's single notification, always posted under tag vhome.notification with
 * id 1, so a new one replaces the old. setApplication must be called first; until then both public
 * methods return without doing anything. Tapping the notification opens ChattingActivity, loaded
 * by name, with CLEAR_TOP and a boolean extra marking the launch as coming from the notification.
 * Exceptions while building, posting or cancelling are logged as warnings rather than thrown.
 */
package com.sn.shome.lib.utils;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.sn.shome.lib.Resources2;
import com.sn.shome.lib.ui.VhomeApplication;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class NotificationHelper {

    private static VhomeApplication application;

    private static final String className = NotificationHelper.class
            .getCanonicalName();

    public static void cancelNotification() {

        if (application == null) {
            return;
        }
        try {
            NotificationManager nm = (NotificationManager) application
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel("vhome.notification", 1);
        } catch (Exception e) {

            LogUtils.warning(className, "Remove notification error");
        }
    }

    public static void setApplication(VhomeApplication app) {
        application = app;
    }

    /**
     * Posts only when the application is set and initialized, imagePath is non-null, the
     * receive_notification preference in nexuc_preferences is true (its default) and debugMode is
     * off. note becomes the ticker text, the app name the title and title the content text.
     */
    @SuppressLint("NewApi")
    public static void showNotification(String imagePath, String note,
            String title, long time, int num) {
        if (application == null || imagePath == null) {
            return;
        }

        if (!application.isInitialized()) {
            return;
        }

        boolean mustDisplay = PrefsUtils.getPreferences(
                "nexuc_preferences").getBoolean(
                "com.sn.shome.lib.settings.receive_notification",
                true);

        if (!mustDisplay) {
            return;
        }

        if (application.debugMode) {
            return;
        }
        try {

            // A missing activity class throws ClassNotFoundException, which is caught below, so
            // nothing is posted.
            Class<?> clazz = Class.forName("com.sn.shome.app.activity.ChattingActivity");
            // API levels below 11 lack Notification.Builder, so this branch uses the old
            // constructor and setLatestEventInfo.
            if (Build.VERSION.SDK_INT < 11) {

                NotificationManager notificationManager = (NotificationManager) application
                        .getSystemService(Context.NOTIFICATION_SERVICE);

                notificationManager.cancel("vhome.notification", 1);

                Notification notification = new Notification(
                        Resources2.Drawables.icon_notification,
                        note, time);

                notification.flags |= Notification.FLAG_AUTO_CANCEL;

                Context context = application.getApplicationContext();

                Intent mainIntent = new Intent(context, clazz);
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mainIntent.putExtra("vhome.from.notification", true);
                // The request code comes from uptime milliseconds, so successive calls usually get
                // distinct PendingIntents.
                PendingIntent contentIntent = PendingIntent.getActivity(
                        context, (int) SystemClock.uptimeMillis(), mainIntent,
                        0);

                notification.setLatestEventInfo(context,
                        application.getString(Resources2.Strings.app_name),
                        title, contentIntent);

                notificationManager.notify("vhome.notification", 1, notification);

            } else {

                NotificationManager mgr = (NotificationManager) application
                        .getSystemService(Context.NOTIFICATION_SERVICE);

                mgr.cancel("vhome.notification", 1);

                Intent notificationIntent = new Intent(
                        application.getApplicationContext(), clazz);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                notificationIntent.putExtra("vhome.from.notification", true);

                int requestCode = (int) SystemClock.uptimeMillis();
                // FLAG_UPDATE_CURRENT makes a matching existing PendingIntent take this intent's
                // extras.
                PendingIntent pendingIntent = PendingIntent.getActivity(
                        application.getApplicationContext(),
                        requestCode, notificationIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

                Notification.Builder builder = new Notification.Builder(
                        application);
                builder.setSmallIcon(Resources2.Drawables.icon_notification).setTicker(note)
                        .setWhen(time)
                        .setContentTitle(application.getString(Resources2.Strings.app_name))
                        .setContentText(title)
                        .setContentIntent(pendingIntent).setAutoCancel(true);

                Notification notify = builder.getNotification();
                // Reflection looks for a field named extraNotification and passes num to its
                // setMessageCount(int) method. When either is absent, only a warning is logged and
                // the notification is still posted.
                try {
                    Field field = notify.getClass().getDeclaredField(
                            "extraNotification");
                    Object extraNotification = field.get(notify);
                    Method method = extraNotification.getClass()
                            .getDeclaredMethod("setMessageCount", int.class);
                    method.invoke(extraNotification,num);
                } catch (Exception e) {
                    LogUtils.warning(className, "no DeclaredField extraNotification " + "(is not xiaomi UI)");
                }
                mgr.notify("vhome.notification", 1,
                        notify);
            }
        } catch (Exception e) {
            LogUtils.warning(className, "Show notification error");
        }
    }

}
