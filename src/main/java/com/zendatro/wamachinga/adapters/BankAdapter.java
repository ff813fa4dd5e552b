/*
 * Fills one list row per BankItem: the bank's name as title, its description as subtitle and its
 * support number as value, each passed through RowAdapter.text so a null field shows as empty
 * text.
 */
package com.zendatro.wamachinga.adapters;

import android.content.Context;
import android.widget.TextView;

import com.zendatro.wamachinga.models.BankItem;

import java.util.ArrayList;

/**
 * Rows of BankView: bank name, description and support number.
 */
public class BankAdapter extends RowAdapter<BankItem> {

    public BankAdapter(Context context, ArrayList<BankItem> banks) {
        super(context, banks);
    }

    @Override
    void bind(BankItem item, TextView title, TextView subtitle, TextView value) {
        title.setText(text(item.getName()));
        subtitle.setText(text(item.getDescription()));
        value.setText(text(item.getSupportNumber()));
    }
}
