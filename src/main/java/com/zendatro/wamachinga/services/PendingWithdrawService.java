/*
 * Fetches the group's pending withdraw requests using the stored phone, the group id and a fresh
 * request id. It uses its own callback, which echoes the caller's pendingWithdrawOperationTracker
 * on every answer, failures included. On "success", each element of "data" becomes a
 * PendingWithdrawItem, and the list replaces pending_withdraw_tb. Any other readable status
 * broadcasts "Unknown status" and leaves the table untouched.
 */
package com.zendatro.wamachinga.services;

import android.content.Intent;

import com.android.volley.VolleyError;
import com.zendatro.wamachinga.models.PendingWithdrawItem;
import com.zendatro.wamachinga.networking.VolleyCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Loads the group's withdraw requests still waiting for signatures into pending_withdraw_tb; the
 * answer echoes pendingWithdrawOperationTracker (who asked).
 */
public class PendingWithdrawService extends MunService {
    private static final String ACTION = "pendingWithdrawNotification";

    public PendingWithdrawService() {
        super("PendingWithdrawService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The tracker is captured as final so both callback paths echo the same value; a missing
        // extra is echoed as null.
        final String tracker = intent.getStringExtra("pendingWithdrawOperationTracker");
        send(munConnect.makeServerRequest(userPhone(), groupId(), requestId(), url("withdraws/pending"),
                new VolleyCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        String status;
                        try {
                            // A missing "status" key throws here and gives "Data Error", unlike a
                            // readable refusal, which gives "Unknown status".
                            if (response.getString("status").equals("success")) {
                                JSONArray data = response.getJSONArray("data");
                                ArrayList<PendingWithdrawItem> withdraws = new ArrayList<>();
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject item = data.getJSONObject(i);
                                    PendingWithdrawItem withdraw = new PendingWithdrawItem();
                                    withdraw.setWithdrawId(item.getInt("withdraw_id"));
                                    withdraw.setAmount(item.getInt("amount"));
                                    withdraw.setDuration(item.getInt("duration"));
                                    withdraw.setUserDescription(item.getString("user_description"));
                                    withdraw.setMemberId(item.getInt("member_id"));
                                    withdraw.setCreatedAt(item.getString("created_at"));
                                    withdraw.setNumberOfSignatures(item.getInt("number_of_signatures"));
                                    withdraw.setTotalNumberOfSignatories(item.getInt("total_number_of_signatories"));
                                    withdraw.setRequestId(item.getString("request_id"));
                                    withdraw.setGroupId(item.getInt("group_id"));
                                    withdraw.setFirstName(item.getString("first_name"));
                                    withdraw.setDateInfo(item.getString("date_info"));
                                    withdraws.add(withdraw);
                                }
                                // the list replaces the stored one, newest first as it came
                                database.deleteOldData("pending_withdraw_tb");
                                // Insertion runs in reverse: for data [A, B, C], the rows go in as
                                // C, B, A.
                                for (int i = withdraws.size() - 1; i >= 0; i--) {
                                    database.populatePendingWithdraw(withdraws.get(i), "pending_withdraw_tb");
                                }
                                status = "Finished";
                            } else {
                                // a refusal (no such group, not a member)
                                status = "Unknown status";
                            }
                        } catch (JSONException e) {
                            status = "Data Error";
                        }
                        broadcast(answer(ACTION, status).putExtra("pendingWithdrawOperationTracker", tracker));
                    }

                    @Override
                    public void onFailure(VolleyError error) {
                        // failureStatus maps a timeout or another no-response error to "Network
                        // Error", and a server error or a ParseError to "Data Error".
                        broadcast(answer(ACTION, failureStatus(error))
                                .putExtra("pendingWithdrawOperationTracker", tracker));
                    }
                }));
    }
}
