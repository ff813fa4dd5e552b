/*
 * Fills each row from a Transaction: the operation type as title, the user name above the
 * formatted creation date as subtitle, and the amount formatted by MUNUtilites.moneyFormat as
 * value.
 */
package com.zendatro.wamachinga.adapters;

import android.content.Context;
import android.widget.TextView;

import com.zendatro.wamachinga.models.Transaction;
import com.zendatro.wamachinga.utilities.MUNUtilites;

import java.util.ArrayList;

/**
 * Rows of TransactionTracker: kind of transaction, member and date, and the amount.
 */
public class TransactionsAdapter extends RowAdapter<Transaction> {

    public TransactionsAdapter(Context context, ArrayList<Transaction> transactions) {
        super(context, transactions);
    }

    @Override
    void bind(Transaction item, TextView title, TextView subtitle, TextView value) {
        title.setText(text(item.getOperationType()));
        // A null name or date becomes empty text first, so formatMyDate is always handed a string.
        subtitle.setText(text(item.getUserName())
                + "\n" + MUNUtilites.formatMyDate(text(item.getDateCreated())));
        value.setText(MUNUtilites.moneyFormat(item.getAmount()));
    }
}
