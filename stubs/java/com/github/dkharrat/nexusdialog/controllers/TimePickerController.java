// A small stand-in written for this app for the NexusDialog forms library, which Maven does not
// serve here. Only what the app's screens use is here.
package com.github.dkharrat.nexusdialog.controllers;

import android.app.TimePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

/**
 * A time field: tapping it opens a TimePickerDialog. The model holds the picked hour and minute
 * (of today) as a java.util.Date, shown as text.
 */
public class TimePickerController extends LabeledFieldController {
    private TextView timeView;

    public TimePickerController(Context context, String name, String labelText) {
        super(context, name, labelText, false);
    }

    @Override
    protected View createFieldView() {
        timeView = new TextView(getContext(), null, android.R.attr.editTextStyle);
        timeView.setFocusable(false);
        timeView.setOnClickListener(v -> showTimePicker());
        return timeView;
    }

    private void showTimePicker() {
        Calendar calendar = Calendar.getInstance();
        Object value = getModelValue();
        if (value instanceof Date) {
            calendar.setTime((Date) value);
        }
        new TimePickerDialog(getContext(), (picker, hourOfDay, minute) -> {
            Calendar picked = Calendar.getInstance();
            picked.set(Calendar.HOUR_OF_DAY, hourOfDay);
            picked.set(Calendar.MINUTE, minute);
            picked.set(Calendar.SECOND, 0);
            picked.set(Calendar.MILLISECOND, 0);
            setModelValue(picked.getTime());
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
                android.text.format.DateFormat.is24HourFormat(getContext())).show();
    }

    @Override
    public void refresh() {
        if (timeView == null) {
            return;
        }
        Object value = getModelValue();
        if (value instanceof Date) {
            timeView.setText(android.text.format.DateFormat.getTimeFormat(getContext())
                    .format((Date) value));
        } else {
            timeView.setText(value == null ? "" : value.toString());
        }
    }
}
