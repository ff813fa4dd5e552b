// A small stand-in written for this app for the PugNotification library, which Maven does not
// serve here. Only what the app uses is here.
package br.com.goncalves.pugnotification.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

/**
 * A plain notification; build() posts it through the NotificationManager.
 */
public class Simple {
    static final String CHANNEL_ID = "pugnotification_channel";
    // Each post replaces the one before
    private static final int NOTIFICATION_ID = 1;

    private final Context context;
    private final NotificationCompat.Builder builder;

    Simple(Context context, NotificationCompat.Builder builder) {
        this.context = context;
        this.builder = builder;
    }

    public void build() {
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        // From Android 8 a notification is shown only in a channel
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && manager.getNotificationChannel(CHANNEL_ID) == null) {
            CharSequence name = context.getApplicationInfo().loadLabel(context.getPackageManager());
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, name,
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
