/*
 * Posts and then updates download notifications through one lazily created singleton.
 * createNotification must run before updateNotification on the instance, because it stores the
 * builder and NotificationManager that the update reuses. Only the latest builder is kept, so an
 * update starts from whichever notification was created most recently, whatever id it is given.
 * Ids come from a static AtomicInteger starting at 0, so the first issued id is 1.
 */
package com.renvovo.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.renvovo.R;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

public class NotificationUtils {

    private static NotificationUtils mInstance;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder notificationBuilder;
    private static final AtomicInteger notificationId = new AtomicInteger(0);
    private static final String CHANNEL_ID = "com.renvovo";

    public static NotificationUtils getInstance() {
        if (mInstance == null)
            mInstance = new NotificationUtils();
        return mInstance;
    }

    private NotificationUtils() {

    }

    /**
     * The atomic increment gives each caller a distinct id even when tasks start concurrently.
     */
    public static int incrementAndGetNotificationId() {
        return notificationId.incrementAndGet();
    }

    /**
     * Returns the last issued id without advancing it, or 0 before any id has been issued.
     */
    public static int getNotificationId() {
        return notificationId.get();
    }

    public void createNotification(Context context, String text, int notificationId) {
        createNotificationChannel(context);
        notificationBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_amni_notification)
                .setContentTitle(context.getString(R.string.notification_hdr))
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(text))
                .setAutoCancel(true);
        // With indeterminate set to true, the max and progress values are ignored and an animated
        // bar is shown.
        notificationBuilder.setProgress(100, 100, true);
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    public void updateNotification(Context context, int notificationId, String text, File outputFile, boolean isMulti) {

        if (outputFile != null) {
            try {
                // The authority must match a provider declared for this package. A file outside
                // the provider's configured paths makes getUriForFile throw
                // IllegalArgumentException, caught below, and the notification is then updated
                // without a tap action.
                Uri fileUrl = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".fileprovider", outputFile);
                Intent openFileIntent = new Intent(Intent.ACTION_VIEW);
                openFileIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                if (isMulti) {
                    openFileIntent.setDataAndType(fileUrl, "application/zip");
                } else {
                    openFileIntent.setDataAndType(fileUrl, "video/*");
                }
                // Lets the app picked in the chooser read the content URI.
                openFileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
                stackBuilder.addNextIntentWithParentStack(Intent.createChooser(openFileIntent, "Select"));
                // Using notificationId as the request code keeps each notification's PendingIntent
                // distinct. Otherwise intents differing only in extras would match and be
                // overwritten under FLAG_UPDATE_CURRENT.
                PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(notificationId, PendingIntent.FLAG_UPDATE_CURRENT);
                notificationBuilder.setContentIntent(resultPendingIntent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(context, context.getString(R.string.no_application_error_msg), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        notificationBuilder.setContentText(text);
        notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(text));
        // A zero max with indeterminate false removes the progress bar, and notifying with the
        // same id replaces the existing notification.
        notificationBuilder.setProgress(0, 0, false);
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    /**
     * Runs on every createNotification; registering an existing CHANNEL_ID again does not fail.
     */
    private void createNotificationChannel(Context context) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = context.getString(R.string.channel_name);
            String description = context.getString(R.string.channel_description);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }
}
