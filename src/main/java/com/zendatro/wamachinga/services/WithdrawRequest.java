/*
 * Sends one LoanItem from the starting intent to loans/request and broadcasts the outcome under
 * loanRequestNotification, with the item attached whenever the intent had one. Finished means the
 * server's status was success and Unknown status means any other status. Data Error means an
 * answer without a readable status, and a transport failure gives failureStatus.
 */
package com.zendatro.wamachinga.services;

import android.content.Intent;

import com.android.volley.VolleyError;
import com.zendatro.wamachinga.models.LoanItem;
import com.zendatro.wamachinga.networking.VolleyCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a loan application (LoanSimulation); the answer echoes loanRequstItemData so that the
 * screen can keep a request that did not go through in failed_loan_req_tb.
 */
public class WithdrawRequest extends MunService {
    private static final String ACTION = "loanRequestNotification";

    public WithdrawRequest() {
        super("WithdrawRequest");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Final so both callbacks can echo the same item.
        final LoanItem loanItem = (LoanItem) intent.getSerializableExtra("loanRequstItemData");
        if (loanItem == null) {
            broadcast(answer(ACTION, "Data Error"));
            return;
        }
        send(munConnect.sendLoanRequest(loanItem, url("loans/request"),
                new VolleyCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        String status;
                        try {
                            // a refusal (amount or duration outside the rules, savings too low, ...)
                            status = response.getString("status").equals("success")
                                    ? "Finished" : "Unknown status";
                        } catch (JSONException e) {
                            status = "Data Error";
                        }
                        broadcast(answer(ACTION, status).putExtra("loanRequstItemData", loanItem));
                    }

                    @Override
                    public void onFailure(VolleyError error) {
                        broadcast(answer(ACTION, failureStatus(error)).putExtra("loanRequstItemData", loanItem));
                    }
                }));
    }
}
