/*
 * Fills each row from a LoanHistoryItem: the formatted amount as title, the description with the
 * duration number under "Muda" as subtitle, and the start date above the end date as value.
 */
package com.zendatro.wamachinga.adapters;

import android.content.Context;
import android.widget.TextView;

import com.zendatro.wamachinga.models.LoanHistoryItem;
import com.zendatro.wamachinga.utilities.MUNUtilites;

import java.util.ArrayList;

/**
 * Rows of NonPaidLoans: amount, reason and duration, and the loan's start and end.
 */
public class NonPaidLoansAdapter extends RowAdapter<LoanHistoryItem> {

    public NonPaidLoansAdapter(Context context, ArrayList<LoanHistoryItem> loans) {
        super(context, loans);
    }

    @Override
    void bind(LoanHistoryItem item, TextView title, TextView subtitle, TextView value) {
        title.setText(MUNUtilites.moneyFormat(item.getAmount()));
        subtitle.setText(text(item.getDescription()) + "\nMuda: miezi " + item.getDuration());
        // Both dates share one view, split by a newline; a null date reaches formatMyDate as an
        // empty string.
        value.setText(MUNUtilites.formatMyDate(text(item.getStartDate()))
                + "\n" + MUNUtilites.formatMyDate(text(item.getEndDate())));
    }
}
