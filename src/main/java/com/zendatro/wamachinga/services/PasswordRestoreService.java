package com.zendatro.wamachinga.services;

import android.content.Intent;

import com.android.volley.VolleyError;
import com.zendatro.wamachinga.networking.VolleyCallback;

import org.json.JSONException;
import org.json.JSONObject;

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
                new VolleyCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        String status;
                        try {
                            switch (response.getString("status")) {
                                case "success": // the SMS is on its way
                                    status = "Finished";
                                    break;
                                case "unregistered": // the login screen opens the registration
                                    status = "unregisteredUser";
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
