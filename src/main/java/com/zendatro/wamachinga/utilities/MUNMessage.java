package com.zendatro.wamachinga.utilities;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Toast;

/**
 * Toast messages shown to the user.
 */
public class MUNMessage {

    // a short toast
    public static void message(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    // a toast kept on screen for about durationMillis; a toast is never shorter than
    // Toast.LENGTH_SHORT, so a smaller value shows it that long
    public static void makeLongToastMessage(Context context, String message, long durationMillis) {
        final Toast toast = Toast.makeText(context, message,
                durationMillis > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.show();
        if (durationMillis <= 3500) {
            return;
        }
        // show it again every 3 s until the time is up, then take it away
        new CountDownTimer(durationMillis, 3000) {
            @Override
            public void onTick(long millisUntilFinished) {
                toast.show();
            }

            @Override
            public void onFinish() {
                toast.cancel();
            }
        }.start();
    }
}
