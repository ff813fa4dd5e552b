package com.zendatro.wamachinga.services;

import android.content.Intent;

import com.android.volley.VolleyError;
import com.zendatro.wamachinga.models.LoanItem;
import com.zendatro.wamachinga.networking.VolleyCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Resends the loan applications kept in failed_loan_req_tb (MainActivity's 5-minute alarm). A
 * request the server answered is removed; one that got no usable answer stays for the next run.
 * When every request has been answered, one broadcast on "failedWithdrawResendNotification"
 * (MainActivity's withdrawReceiver): "Finished" when all went through, else the worst of
 * "Unknown status" (refused), "Data Error", "Network Error".
 */
public class FailedWithdrawResend extends MunService {
    public static final String ACTION = "failedWithdrawResendNotification";
    private static final String TABLE = "failed_loan_req_tb";

    public FailedWithdrawResend() {
        super("FailedWithdrawResend");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ArrayList<LoanItem> requests = database.getFailedWithdrawRequests(TABLE);
        // nothing kept: nothing to say
        if (requests.isEmpty()) {
            return;
        }
        final int[] waiting = {requests.size()};
        final String[] worst = {"Finished"};
        for (final LoanItem loanItem : requests) {
            send(munConnect.sendLoanRequest(loanItem, url("loans/request"),
                    new VolleyCallback() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            String status;
                            try {
                                status = response.getString("status").equals("success")
                                        ? "Finished" : "Unknown status";
                                // answered (taken or refused): resending it cannot change that
                                database.removeItemFromDBByGiven("request_uuid", loanItem.getRequestId(), TABLE);
                            } catch (JSONException e) {
                                status = "Data Error";
                            }
                            done(status);
                        }

                        @Override
                        public void onFailure(VolleyError error) {
                            done(failureStatus(error));
                        }

                        // answers arrive one by one on the main thread; the last one broadcasts
                        private void done(String status) {
                            if (rank(status) > rank(worst[0])) {
                                worst[0] = status;
                            }
                            if (--waiting[0] == 0) {
                                broadcast(answer(ACTION, worst[0]));
                            }
                        }
                    }));
        }
    }

    private static int rank(String status) {
        switch (status) {
            case "Unknown status":
                return 3;
            case "Data Error":
                return 2;
            case "Network Error":
                return 1;
            default:
                return 0;
        }
    }
}
