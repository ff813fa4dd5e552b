package com.zendatro.wamachinga.utilities;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast messages shown to the user.
 */
public class MUNMessage {

    // a short toast
    public static void message(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    // a long toast when durationMillis is over 2 s, a short one otherwise
    public static void makeLongToastMessage(Context context, String message, long durationMillis) {
        Toast.makeText(context, message,
                durationMillis > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
