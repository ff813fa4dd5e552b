package com.zendatro.wamachinga.services;

import android.content.Intent;

import com.android.volley.VolleyError;
import com.zendatro.wamachinga.models.UserInfo;
import com.zendatro.wamachinga.networking.VolleyCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Resends the registration kept in pending_user_registration_tb (PendingMemberReg's resend).
 */
public class PendingUserRegistrationService extends MunService {
    private static final String ACTION = "pendingMemberRegistrationNotification";

    public PendingUserRegistrationService() {
        super("PendingUserRegistrationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        UserInfo userInfo = database.getPendingMemberInfo("pending_user_registration_tb");
        // nothing pending to send
        if (userInfo == null) {
            broadcast(answer(ACTION, "Data Error"));
            return;
        }
        send(munConnect.registerGroupMember(userInfo, url("members/register"), new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                String status;
                try {
                    switch (response.getString("status")) {
                        case "success":
                            status = "Finished";
                            break;
                        case "no_such_group":
                            status = "invalidOrNoSuchGroupNumber";
                            break;
                        case "already_registered":
                            status = "memberWithSuchNumberAlreadyExists";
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
