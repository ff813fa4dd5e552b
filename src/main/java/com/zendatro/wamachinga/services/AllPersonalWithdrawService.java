/*
 * Fetches the current user's personal withdraw requests from savings/withdraws and replaces the
 * local all_personal_withdraw_tb table with them. The request is built from the stored user phone,
 * user id and group id plus a request id. The lambda passed to storing turns the JSON answer into
 * rows and returns the status text.
 */
package com.zendatro.wamachinga.services;

import android.content.Intent;

import com.zendatro.wamachinga.models.PersonalWithdrawItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Loads the user's savings withdraw requests into all_personal_withdraw_tb (LoanSavings' totals).
 */
public class AllPersonalWithdrawService extends MunService {
    private static final String ACTION = "allPersonalWithdrawsNotification";

    public AllPersonalWithdrawService() {
        super("AllPersonalWithdrawService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        send(munConnect.getAllPersonalWithdraws(userPhone(), userId(), groupId(), requestId(),
                url("savings/withdraws"), storing(new Intent(ACTION), response -> {
                    // A missing key or a wrong type in any item throws JSONException before the
                    // table is touched, so a malformed answer leaves the stored rows in place.
                    JSONArray data = response.getJSONArray("data");
                    ArrayList<PersonalWithdrawItem> withdraws = new ArrayList<>();
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject item = data.getJSONObject(i);
                        PersonalWithdrawItem withdraw = new PersonalWithdrawItem();
                        withdraw.setWithdrawId(item.getInt("withdraw_id"));
                        withdraw.setAmount(item.getInt("amount"));
                        withdraw.setDescription(item.getString("description"));
                        // The flag arrives as an integer: only 1 counts as approved, and any other
                        // value counts as not approved.
                        withdraw.setApproved(item.getInt("approved") == 1);
                        withdraw.setNumberOfVotes(item.getInt("number_of_votes"));
                        withdraw.setNumberOfSignatories(item.getInt("number_of_signatories"));
                        withdraw.setMemberId(item.getInt("member_id"));
                        withdraw.setGroupId(item.getInt("group_id"));
                        withdraw.setDateCreated(item.getString("date_created"));
                        withdraw.setSelection(item.getString("selection"));
                        withdraw.setRequestUIID(item.getString("request_uiid"));
                        withdraws.add(withdraw);
                    }
                    // the list replaces the stored one, newest first as it came
                    database.deleteOldData("all_personal_withdraw_tb");
                    // Inserting from the end: for an answer [a, b, c] the rows go in as c, b, a.
                    for (int i = withdraws.size() - 1; i >= 0; i--) {
                        database.populatePersonalWithdraws(withdraws.get(i), "all_personal_withdraw_tb");
                    }
                    return "Finished";
                })));
    }
}
