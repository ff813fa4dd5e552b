/*
 * Loads one of two transaction lists, chosen by transactionOperationType: the member's list from
 * transactions/member or the group's from transactions/group. One callback parses both into
 * Transaction objects that replace the rows of the matching table. The answer intent carries the
 * operation type back, so a listener can tell which list finished.
 */
package com.zendatro.wamachinga.services;

import android.content.Intent;

import com.zendatro.wamachinga.models.Transaction;
import com.zendatro.wamachinga.networking.VolleyCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Loads the user's transactions ("memberTypeTransactions", member_transactions_tb) or the group's
 * ("groupTypeTransactions", group_transactions_tb); the answer echoes transactionOperationType.
 */
public class TransactionsService extends MunService {
    private static final String ACTION = "transactionNotification";

    public TransactionsService() {
        super("TransactionsService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String operationType = intent.getStringExtra("transactionOperationType");
        // Only the exact text memberTypeTransactions picks the member list; null or any other
        // value, such as groupTypeTransactions, goes to the group request and table.
        final boolean member = "memberTypeTransactions".equals(operationType);
        final String tableName = member ? "member_transactions_tb" : "group_transactions_tb";

        // One callback serves both requests, as tableName and operationType are fixed before
        // either is sent; parsing ends before the delete, so a bad entry leaves the stored rows as
        // they were.
        VolleyCallback callback = storing(new Intent(ACTION).putExtra("transactionOperationType", operationType), response -> {
            JSONArray data = response.getJSONArray("data");
            ArrayList<Transaction> transactions = new ArrayList<>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject item = data.getJSONObject(i);
                Transaction transaction = new Transaction();
                transaction.setTransactionId(item.getInt("transaction_id"));
                transaction.setTransactionType(item.getInt("transaction_type"));
                transaction.setAmount(item.getInt("amount"));
                transaction.setDateCreated(item.getString("date_created"));
                transaction.setAmountDetails(item.getString("amount_details"));
                transaction.setDateInfo(item.getString("date_info"));
                transaction.setOperationType(item.getString("operation_type"));
                transaction.setUserName(item.getString("user_name"));
                transaction.setOperationDate(item.getString("operation_date"));
                transaction.setOperationAmount(item.getString("operation_amount"));
                transaction.setGroupOrMemberId(item.getInt("group_or_member_id"));
                transactions.add(transaction);
            }
            // the list replaces the stored one; it comes newest first and the table
            // is read newest row first
            database.deleteOldData(tableName);
            // Inserting from the last index down stores the oldest first: for a list [t3, t2, t1]
            // the inserts are t1, t2, t3.
            for (int i = transactions.size() - 1; i >= 0; i--) {
                // A null operation type is stored as an empty string.
                database.populateMemberTransactions(operationType == null ? "" : operationType,
                        transactions.get(i), tableName);
            }
            return "Finished";
        });

        if (member) {
            // The member request is keyed by user id and the group one by phone; both add the
            // group and request ids.
            send(munConnect.memberTransactionsOrLoans(userId(), groupId(), requestId(),
                    url("transactions/member"), callback));
        } else {
            send(munConnect.makeServerRequest(userPhone(), groupId(), requestId(),
                    url("transactions/group"), callback));
        }
    }
}
