/*
 * Logs in again with the phone and password from the intent, falling back to those in user_info_tb
 * when an extra is missing, and sends the group id and device id with them. A "success" answer
 * stores nothing and broadcasts "Finished". The three named refusals map to the screen's texts,
 * and "unregistered" and "not_in_group" share one text, so the screen cannot tell them apart.
 */
package com.zendatro.wamachinga.services;

import android.content.Intent;

/**
 * Checks on the home screen that the stored user's phone and password still log in.
 */
public class LoginCheckerService extends MunService {
    private static final String ACTION = "passwordCheckerNotifidation";

    public LoginCheckerService() {
        super("LoginCheckerService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String phone = intent.getStringExtra("userPhone");
        if (phone == null) {
            phone = userPhone();
        }
        String password = intent.getStringExtra("userPassword");
        if (password == null) {
            password = database.getStoredUserInfo("password", "user_info_tb");
        }
        send(munConnect.userLogin(phone, password, groupId(), UserLoginService.deviceId(this),
                requestId(), url("user/login"), storing(new Intent(ACTION), response -> "Finished",
                        "invalid_password", "invalid password or possible duplicate logins",
                        "unregistered", "unregistered member",
                        "not_in_group", "unregistered member"))); // no longer an approved member
    }
}
