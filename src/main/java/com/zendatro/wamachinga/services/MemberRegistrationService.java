/*
 * Posts the UserInfo from the intent to the registration endpoint and maps the server's status to
 * an answer on userRegistrationNotification. Three statuses count as "Finished" and differ only in
 * the newMemberRegistrationMessage text the screen shows: the server's own message, a fixed
 * Swahili text for an already registered number, or "No such group". Any other status, an
 * unreadable answer or a missing input gives "Data Error", and a network failure gives
 * failureStatus.
 */
package com.zendatro.wamachinga.services;

import android.content.Intent;

import com.android.volley.VolleyError;
import com.zendatro.wamachinga.models.UserInfo;
import com.zendatro.wamachinga.networking.VolleyCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers the member filled in on MemberRegistration (self registration or by the chairman).
 */
public class MemberRegistrationService extends MunService {
    private static final String ACTION = "userRegistrationNotification";
    private static final String MESSAGE = "newMemberRegistrationMessage";

    public MemberRegistrationService() {
        super("MemberRegistrationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        UserInfo userInfo = (UserInfo) intent.getSerializableExtra("userRegistrationData");
        if (userInfo == null) {
            broadcast(answer(ACTION, "Data Error"));
            return;
        }
        send(munConnect.registerGroupMember(userInfo, url("members/register"), new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                Intent answer;
                try {
                    // A missing status key throws here and ends in the catch as "Data Error". A
                    // status outside the three cases gets no message extra at all.
                    switch (response.getString("status")) {
                        case "success": // "Member registered and approved" or waiting for approval
                            answer = answer(ACTION, "Finished")
                                    .putExtra(MESSAGE, response.getString("message"));
                            break;
                        case "already_registered":
                            answer = answer(ACTION, "Finished")
                                    .putExtra(MESSAGE, "Mwanachama mwenye namba hii tayari amesajiliwa!");
                            break;
                        case "no_such_group":
                            answer = answer(ACTION, "Finished").putExtra(MESSAGE, "No such group");
                            break;
                        default:
                            answer = answer(ACTION, "Data Error");
                            break;
                    }
                } catch (JSONException e) {
                    answer = answer(ACTION, "Data Error");
                }
                broadcast(answer);
            }

            @Override
            public void onFailure(VolleyError error) {
                broadcast(answer(ACTION, failureStatus(error)));
            }
        }));
    }
}
