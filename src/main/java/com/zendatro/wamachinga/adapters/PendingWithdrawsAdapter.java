/*
 * Fills each row from a PendingWithdrawItem: the requester's first name as title, their
 * description above the formatted creation date as subtitle, and the formatted amount above the
 * signature progress as value.
 */
package com.zendatro.wamachinga.adapters;

import android.content.Context;
import android.widget.TextView;

import com.zendatro.wamachinga.models.PendingWithdrawItem;
import com.zendatro.wamachinga.utilities.MUNUtilites;

import java.util.ArrayList;

/**
 * Rows of PendingWithdrawActivity: who asks, why and when, the amount and the signatures so far.
 */
public class PendingWithdrawsAdapter extends RowAdapter<PendingWithdrawItem> {

    public PendingWithdrawsAdapter(Context context, ArrayList<PendingWithdrawItem> withdraws) {
        super(context, withdraws);
    }

    @Override
    void bind(PendingWithdrawItem item, TextView title, TextView subtitle, TextView value) {
        title.setText(text(item.getFirstName()));
        subtitle.setText(text(item.getUserDescription())
                + "\nTarehe: " + MUNUtilites.formatMyDate(text(item.getCreatedAt())));
        // Signatures are shown as gathered over total; for example 2 of 3 signatories gives
        // "Sahihi: 2/3".
        value.setText(MUNUtilites.moneyFormat(item.getAmount())
                + "\nSahihi: " + item.getNumberOfSignatures() + "/" + item.getTotalNumberOfSignatories());
    }
}
