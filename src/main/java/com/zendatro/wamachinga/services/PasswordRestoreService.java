package com.zendatro.wamachinga.services;

import android.content.Intent;

/**
 * Asks the server to send the user's password by SMS (UserRegistration's login step).
 */
public class PasswordRestoreService extends MunService {
    private static final String ACTION = "userPasswordRestoreNotification";

    public PasswordRestoreService() {
        super("PasswordRestoreService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String phone = intent.getStringExtra("userPhone");
        if (phone == null) {
            phone = userPhone();
        }
        send(munConnect.passwordRestore(phone, requestId(), url("user/password_restore"),
                storing(new Intent(ACTION), response -> "Finished",
                        // the login screen opens the registration
                        "unregistered", "unregisteredUser")));
    }
}
