package com.zendatro.wamachinga.services;

import android.content.Intent;

import com.android.volley.VolleyError;
import com.zendatro.wamachinga.models.LoanRule;
import com.zendatro.wamachinga.networking.VolleyCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the loan rules edited in Settings (group_loan_rules_tb) to the server (chairman).
 */
public class LoanRuleUpdaterService extends MunService {
    private static final String ACTION = "generalLoanRulesUpdateNotification";

    public LoanRuleUpdaterService() {
        super("LoanRuleUpdaterService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        LoanRule loanRule = database.getLoanRules();
        // no rules stored to send
        if (loanRule == null) {
            broadcast(answer(ACTION, "Data Error"));
            return;
        }
        send(munConnect.updateLoanRules(loanRule, groupId(), userPhone(), requestId(),
                url("group/loan_rules/update"), new VolleyCallback() {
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
