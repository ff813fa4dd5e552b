/*
 * Requests the user's unpaid loans with the stored user and group ids and a fresh request id,
 * through the shared storing callback. On "success", each element of the "data" array becomes a
 * LoanHistoryItem, and the list replaces unpaid_laons_tb. Other statuses broadcast "Data Error" on
 * nonPaidLoansNotification, and network failures broadcast failureStatus.
 */
package com.zendatro.wamachinga.services;

import android.content.Intent;

import com.zendatro.wamachinga.models.LoanHistoryItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Loads the user's unpaid loans into unpaid_laons_tb (LoanCredits, NonPaidLoans).
 */
public class NonPaidLoansService extends MunService {
    private static final String ACTION = "nonPaidLoansNotification";

    public NonPaidLoansService() {
        super("NonPaidLoansService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        send(munConnect.memberTransactionsOrLoans(userId(), groupId(), requestId(), url("loans/unpaid"),
                storing(new Intent(ACTION), response -> {
                    JSONArray data = response.getJSONArray("data");
                    ArrayList<LoanHistoryItem> loans = new ArrayList<>();
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject item = data.getJSONObject(i);
                        LoanHistoryItem loan = new LoanHistoryItem();
                        // Amount and duration are read as ints, and a missing key throws before
                        // the table is cleared.
                        loan.setAmount(item.getInt("amount"));
                        loan.setDescription(item.getString("description"));
                        loan.setDuration(item.getInt("duration"));
                        loan.setStartDate(item.getString("start_date"));
                        loan.setEndDate(item.getString("end_date"));
                        loan.setMemberId(item.getInt("member_id"));
                        loan.setGroupId(item.getInt("group_id"));
                        loan.setLoanUpdatedAt(item.getString("loan_updated_at"));
                        loan.setRequestUUId(item.getString("request_uuid"));
                        loans.add(loan);
                    }
                    // the list replaces the stored one, newest first as it came
                    database.deleteOldData("unpaid_laons_tb");
                    // Rows are inserted from the last element to the first: for an array [A, B,
                    // C], they go in as C, B, A, so the array's first element is the last row
                    // added.
                    for (int i = loans.size() - 1; i >= 0; i--) {
                        database.loadUnpaidLoans(loans.get(i), "unpaid_laons_tb");
                    }
                    return "Finished";
                })));
    }
}
