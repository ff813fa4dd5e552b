// A small stand-in written for this app for the NexusDialog forms library, which Maven does not
// serve here. Only what the app's screens use is here.
package com.github.dkharrat.nexusdialog.controllers;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import com.github.dkharrat.nexusdialog.FormModel;

import java.util.ArrayList;
import java.util.List;

/**
 * A titled group of fields in a form.
 */
public class FormSectionController {
    private final Context context;
    private final String title;
    private final List<LabeledFieldController> elements = new ArrayList<>();
    private FormModel model;
    private TextView titleView;

    public FormSectionController(Context context, String title) {
        this.context = context;
        this.title = title;
    }

    public void addElement(LabeledFieldController element) {
        elements.add(element);
        if (model != null) {
            element.setModel(model);
        }
    }

    public List<LabeledFieldController> getElements() {
        return elements;
    }

    // Set by the FormController the section is added to; passed on to its fields
    public void setModel(FormModel model) {
        this.model = model;
        for (LabeledFieldController element : elements) {
            element.setModel(model);
        }
    }

    // The section's title, made once and shown above its fields
    public View getTitleView() {
        if (titleView == null) {
            titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            titleView.setTextSize(18);
            int padding = dp(8);
            titleView.setPadding(0, padding, 0, padding);
        }
        return titleView;
    }

    private int dp(int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }
}
