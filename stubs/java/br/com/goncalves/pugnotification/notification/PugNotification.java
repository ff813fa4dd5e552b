// A small stand-in written for this app for the PugNotification library, which Maven does not
// serve here. Only what the app uses is here.
package br.com.goncalves.pugnotification.notification;

import android.content.Context;

/**
 * Entry point: PugNotification.with(context).load() starts a notification to fill in.
 */
public class PugNotification {
    private final Context context;

    private PugNotification(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static PugNotification with(Context context) {
        return new PugNotification(context);
    }

    public Load load() {
        return new Load(context);
    }
}
