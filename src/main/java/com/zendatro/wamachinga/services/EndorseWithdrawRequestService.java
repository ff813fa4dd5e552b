/*
 * Builds an endorsement from the EndorseItem passed in the intent, fills missing fields from the
 * stored user, posts it to withdraws/endorse and broadcasts one status on
 * endorseRequestNotification. A missing item ends at once with "Data Error"; otherwise the Volley
 * callback turns the server's answer into a status.
 */
package com.zendatro.wamachinga.services;

import android.content.Intent;

import com.android.volley.VolleyError;
import com.zendatro.wamachinga.models.EndorseItem;
import com.zendatro.wamachinga.networking.VolleyCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs or refuses a pending withdraw request (PendingWithdrawActivity): the chairman agrees
 * ("withdrawAccepted") or refuses ("withdrawRejected"), a signatory agrees.
 */
public class EndorseWithdrawRequestService extends MunService {
    private static final String ACTION = "endorseRequestNotification";

    public EndorseWithdrawRequestService() {
        super("EndorseWithdrawRequestService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        EndorseItem endorseItem = (EndorseItem) intent.getSerializableExtra("loanRequstItemData");
        if (endorseItem == null) {
            broadcast(answer(ACTION, "Data Error"));
            return;
        }
        // the signatory's agreement carries no endorse status: it is a "yes"
        if (endorseItem.getEndorseStatus() == null) {
            String endorseStatus = intent.getStringExtra("endorseStatus");
            // Example: the extra "withdrawRejected" gives "no"; "withdrawAccepted", any other
            // value or no extra at all gives "yes".
            endorseItem.setEndorseStatus("withdrawRejected".equals(endorseStatus) ? "no" : "yes");
        }
        // A null phone means the caller set none, so the stored user's phone is used.
        if (endorseItem.getCurrentUserPhone() == null) {
            endorseItem.setCurrentUserPhone(userPhone());
        }
        // A group id of 0 counts as unset and is replaced by the stored group.
        if (endorseItem.getCurrentUserGroup() == 0) {
            endorseItem.setCurrentUserGroup(groupId());
        }
        send(munConnect.sendEndorseRequest(endorseItem, url("withdraws/endorse"),
                new VolleyCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        String status;
                        try {
                            // a refusal (already signed, already decided, not allowed, ...)
                            status = response.getString("status").equals("success")
                                    ? "Finished" : "Unknown status";
                        } catch (JSONException e) {
                            // Reached when the answer has no status key, so a malformed reply is
                            // reported rather than dropped.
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
