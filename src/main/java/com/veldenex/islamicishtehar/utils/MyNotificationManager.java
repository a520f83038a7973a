/*
 * Posts notifications built by createBuilder, which ensures the channel on Android 8 and later and
 * wraps the intent in a PendingIntent. The show methods then add a big-text style or, when the
 * picture can be downloaded, a big-picture style before notify posts it. Small and big
 * notifications each use one fixed id, so a new one of a kind replaces the one shown before, while
 * the two kinds can appear side by side.
 */
package com.veldenex.islamicishtehar.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.veldenex.islamicishtehar.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Shows the app's push notifications; tapping one opens the given intent.
 */
public class MyNotificationManager {

    private static final String TAG = "MyNotificationManager";
    private static final String CHANNEL_ID = "islamicishtehar_notifications";
    private static final int ID_SMALL_NOTIFICATION = 235;
    private static final int ID_BIG_NOTIFICATION = 234;
    /**
     * Used for both the connect and the read timeout, so each of those waits up to 15 seconds.
     */
    private static final int TIMEOUT_MILLIS = 15000;

    private final Context mCtx;

    public MyNotificationManager(Context mCtx) {
        this.mCtx = mCtx;
    }

    //a notification with the title and the message
    public void showSmallNotification(String title, String message, Intent intent) {
        NotificationCompat.Builder builder = createBuilder(title, message, intent)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        notify(ID_SMALL_NOTIFICATION, builder);
    }

    //a notification with the title, the message and the picture at the url (fetched on the calling thread)
    public void showBigNotification(String title, String message, String url, Intent intent) {
        // The download happens before any builder is made. The caller's thread must not be the
        // main thread, where Android rejects network access with NetworkOnMainThreadException.
        Bitmap picture = getBitmapFromURL(url);
        NotificationCompat.Builder builder = createBuilder(title, message, intent);
        if (picture != null) {
            // The downloaded picture replaces the launcher icon set in createBuilder; without a
            // picture, the notification falls back to the big-text look.
            builder.setLargeIcon(picture)
                    .setStyle(new NotificationCompat.BigPictureStyle()
                            .setBigContentTitle(title)
                            .setSummaryText(message)
                            .bigPicture(picture));
        } else {
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
        }
        notify(ID_BIG_NOTIFICATION, builder);
    }

    private NotificationCompat.Builder createBuilder(String title, String message, Intent intent) {
        // Runs first, so CHANNEL_ID exists before the builder refers to it.
        createChannel();
        // FLAG_ACTIVITY_NEW_TASK is needed when mCtx is not an activity, and CLEAR_TOP reuses an
        // existing instance of the target activity rather than stacking another. The caller's
        // intent is changed in place.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT means each call reuses one PendingIntent and
        // replaces its extras with this intent's. FLAG_IMMUTABLE exists from Android 6 and is
        // required from Android 12.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        PendingIntent resultPendingIntent = PendingIntent.getActivity(mCtx, 0, intent, flags);

        // PRIORITY_HIGH and DEFAULT_SOUND apply before Android 8; from then on the channel's
        // IMPORTANCE_HIGH decides. Auto-cancel removes the notification when it is tapped.
        return new NotificationCompat.Builder(mCtx, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(mCtx.getResources(), R.mipmap.ic_launcher))
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(resultPendingIntent)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setDefaults(NotificationCompat.DEFAULT_SOUND);
    }

    private void createChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) mCtx.getSystemService(Context.NOTIFICATION_SERVICE);
            // The null check creates the channel only once, named after app_name.
            if (notificationManager != null && notificationManager.getNotificationChannel(CHANNEL_ID) == null) {
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                        mCtx.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    private void notify(int id, NotificationCompat.Builder builder) {
        NotificationManager notificationManager = (NotificationManager) mCtx.getSystemService(Context.NOTIFICATION_SERVICE);
        // getSystemService can return null, and then nothing is shown.
        if (notificationManager != null) {
            notificationManager.notify(id, builder.build());
        }
    }

    //downloads the picture of a big notification (null when it cannot be had)
    private Bitmap getBitmapFromURL(String strURL) {
        // Null or blank urls skip the network entirely.
        if (strURL == null || strURL.trim().isEmpty()) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            URL url = new URL(strURL);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setDoInput(true);
            // An HTTP error status makes getInputStream throw, which ends in null, as a bad url or
            // a timeout does. A body that is not an image makes decodeStream return null.
            connection.connect();
            InputStream input = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(input);
            } finally {
                input.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "getBitmapFromURL: " + e.getMessage());
            return null;
        } finally {
            // Releases the connection whether decoding succeeded or failed.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
