// A small stand-in written for this app for the NexusDialog forms library, which Maven does not
// serve here. Only what the app's screens use is here.
package com.github.dkharrat.nexusdialog.controllers;

import android.app.DatePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * A date field: tapping it opens a DatePickerDialog. The model holds the picked day as a
 * java.util.Date at midnight, shown as text.
 */
public class DatePickerController extends LabeledFieldController {
    private TextView dateView;

    public DatePickerController(Context context, String name, String labelText) {
        super(context, name, labelText, false);
    }

    @Override
    protected View createFieldView() {
        dateView = new TextView(getContext(), null, android.R.attr.editTextStyle);
        dateView.setFocusable(false);
        dateView.setOnClickListener(v -> showDatePicker());
        return dateView;
    }

    private void showDatePicker() {
        Calendar calendar = Calendar.getInstance();
        Object value = getModelValue();
        if (value instanceof Date) {
            calendar.setTime((Date) value);
        }
        new DatePickerDialog(getContext(), (picker, year, month, dayOfMonth) -> {
            Calendar picked = Calendar.getInstance();
            picked.clear();
            picked.set(year, month, dayOfMonth);
            setModelValue(picked.getTime());
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    @Override
    public void refresh() {
        if (dateView == null) {
            return;
        }
        Object value = getModelValue();
        if (value instanceof Date) {
            dateView.setText(DateFormat.getDateInstance(DateFormat.MEDIUM).format((Date) value));
        } else {
            dateView.setText(value == null ? "" : value.toString());
        }
    }
}
