package com.zendatro.wamachinga.services;

import android.content.Intent;

import com.android.volley.VolleyError;
import com.zendatro.wamachinga.models.GroupLoan;
import com.zendatro.wamachinga.networking.VolleyCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the group's bank loan into group_loan_tb (the home screen's header).
 */
public class GroupLoanService extends MunService {
    private static final String ACTION = "groupLoanNotification";

    public GroupLoanService() {
        super("GroupLoanService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        send(munConnect.makeServerRequest(userPhone(), groupId(), requestId(), url("group/loan"),
                new VolleyCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        String status = "Data Error";
                        try {
                            if (response.getString("status").equals("success")) {
                                JSONObject item = response.getJSONObject("data");
                                GroupLoan groupLoan = new GroupLoan();
                                groupLoan.setGroupId(item.getInt("group_id"));
                                groupLoan.setAmount(item.getInt("amount"));
                                groupLoan.setTotalAmount(item.getInt("total_amount"));
                                groupLoan.setDateCreated(item.getString("date_created"));
                                // one loan row: the header reads the first
                                database.deleteOldData("group_loan_tb");
                                database.populateGroupLoan(groupLoan, "group_loan_tb");
                                status = "Finished";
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
