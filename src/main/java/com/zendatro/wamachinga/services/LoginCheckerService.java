package com.zendatro.wamachinga.services;

import android.content.Intent;

import com.android.volley.VolleyError;
import com.zendatro.wamachinga.networking.VolleyCallback;

import org.json.JSONException;
import org.json.JSONObject;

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
                requestId(), url("user/login"), new VolleyCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        String status;
                        try {
                            switch (response.getString("status")) {
                                case "success":
                                    status = "Finished";
                                    break;
                                case "invalid_password":
                                    status = "invalid password or possible duplicate logins";
                                    break;
                                case "unregistered":
                                case "not_in_group": // no longer an approved member
                                    status = "unregistered member";
                                    break;
                                default:
                                    status = "Data Error";
                                    break;
                            }
                        } catch (JSONException e) {
                            status = "Data Error";
                        }
                        broadcast(answer(ACTION, status));
                    }

                    @Override
                    public void onFailure(VolleyError error) {
                        broadcast(answer(ACTION, failureStatus(error)));
                    }
                }));
    }
}
