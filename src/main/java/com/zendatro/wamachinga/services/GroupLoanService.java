/*
 * Fetches the group's loan summary from group/loan and keeps it as one row in group_loan_tb. Here
 * data is a single JSON object, not an array, and it is read into a GroupLoan before the table is
 * cleared.
 */
package com.zendatro.wamachinga.services;

import android.content.Intent;

import com.zendatro.wamachinga.models.GroupLoan;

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
                storing(new Intent(ACTION), response -> {
                    JSONObject item = response.getJSONObject("data");
                    GroupLoan groupLoan = new GroupLoan();
                    groupLoan.setGroupId(item.getInt("group_id"));
                    groupLoan.setAmount(item.getInt("amount"));
                    // Both amounts are read as ints; a non-integer value throws before anything is
                    // stored.
                    groupLoan.setTotalAmount(item.getInt("total_amount"));
                    groupLoan.setDateCreated(item.getString("date_created"));
                    // one loan row: the header reads the first
                    database.deleteOldData("group_loan_tb");
                    database.populateGroupLoan(groupLoan, "group_loan_tb");
                    return "Finished";
                })));
    }
}
