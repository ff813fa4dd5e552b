package com.zendatro.wamachinga.services;

import android.content.Intent;

import com.android.volley.VolleyError;
import com.zendatro.wamachinga.models.GroupRule;
import com.zendatro.wamachinga.networking.VolleyCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the general rules edited in Settings (group_general_rules_tb) to the server (chairman).
 */
public class GeneralRulesUpdaterService extends MunService {
    private static final String ACTION = "generalGroupRulesUpdateNotification";

    public GeneralRulesUpdaterService() {
        super("GeneralRulesUpdaterService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        GroupRule groupRule = database.getGeneralRules();
        // no rules stored to send
        if (groupRule == null) {
            broadcast(answer(ACTION, "Data Error"));
            return;
        }
        send(munConnect.updateGeneralRules(groupRule, groupId(), userPhone(), requestId(),
                url("group/rules/update"), new VolleyCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        String status;
                        try {
                            switch (response.getString("status")) {
                                case "success":
                                    status = "Finished";
                                    break;
                                case "no_such_group":
                                    status = "No such group";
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
