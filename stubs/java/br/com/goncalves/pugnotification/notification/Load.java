// A small stand-in written for this app for the PugNotification library, which Maven does not
// serve here. Only what the app uses is here.
package br.com.goncalves.pugnotification.notification;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

/**
 * Fills in a notification's texts, icons and defaults; simple() then gives the plain notification.
 */
public class Load {
    private final Context context;
    private final NotificationCompat.Builder builder;

    Load(Context context) {
        this.context = context;
        builder = new NotificationCompat.Builder(context, Simple.CHANNEL_ID).setAutoCancel(true);
    }

    public Load title(String title) {
        builder.setContentTitle(title);
        return this;
    }

    public Load message(String message) {
        builder.setContentText(message);
        return this;
    }

    // Text shown when the notification is expanded
    public Load bigTextStyle(String bigText) {
        builder.setStyle(new NotificationCompat.BigTextStyle().bigText(bigText));
        return this;
    }

    public Load smallIcon(int smallIconRes) {
        builder.setSmallIcon(smallIconRes);
        return this;
    }

    public Load largeIcon(int largeIconRes) {
        Bitmap bitmap = toBitmap(ContextCompat.getDrawable(context, largeIconRes));
        if (bitmap != null) {
            builder.setLargeIcon(bitmap);
        }
        return this;
    }

    /**
     * The value the app passes is Notification.DEFAULT_ALL, a set of defaults (sound, vibration,
     * lights), so it is applied as the notification's defaults.
     */
    public Load flags(int defaults) {
        builder.setDefaults(defaults);
        return this;
    }

    public Simple simple() {
        return new Simple(context, builder);
    }

    // Draws any drawable (bitmap or vector) into a bitmap
    private static Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
