/*
 * Sends one WithdrawItem from the starting intent to savings/withdraw and broadcasts the outcome
 * under personalWithdrawNotification. The status is Finished only when the server's status is
 * success. A missing item, an unreadable answer or a refusal all come back as Data Error, and a
 * transport failure gives whatever failureStatus returns.
 */
package com.zendatro.wamachinga.services;

import android.content.Intent;

import com.android.volley.VolleyError;
import com.zendatro.wamachinga.models.WithdrawItem;
import com.zendatro.wamachinga.networking.VolleyCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a request to withdraw from the user's savings (PersonalSavingsWithdraw); the server's
 * message travels as newMemberRegistrationMessage.
 */
public class PersonalSavingService extends MunService {
    private static final String ACTION = "personalWithdrawNotification";

    public PersonalSavingService() {
        super("PersonalSavingService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        WithdrawItem withdrawItem = (WithdrawItem) intent.getSerializableExtra("personalWithdrawRequestData");
        // Without an item no request is made, yet an answer is still broadcast.
        if (withdrawItem == null) {
            broadcast(answer(ACTION, "Data Error"));
            return;
        }
        send(munConnect.sendWithdrawRequest(withdrawItem, url("savings/withdraw"),
                new VolleyCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        String status;
                        // Starts empty so the message extra is always present. It is read with
                        // optString before getString, so an answer with a message but no status
                        // still carries its message beside Data Error.
                        String message = "";
                        try {
                            message = response.optString("message");
                            // a refusal (savings too low, bad amount, ...) keeps the form open
                            status = response.getString("status").equals("success")
                                    ? "Finished" : "Data Error";
                        } catch (JSONException e) {
                            status = "Data Error";
                        }
                        broadcast(answer(ACTION, status).putExtra("newMemberRegistrationMessage", message));
                    }

                    @Override
                    public void onFailure(VolleyError error) {
                        broadcast(answer(ACTION, failureStatus(error)));
                    }
                }));
    }
}
