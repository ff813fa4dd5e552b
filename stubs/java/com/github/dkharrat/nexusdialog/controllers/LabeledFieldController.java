// A small stand-in written for this app for the NexusDialog forms library, which Maven does not
// serve here. Only what the app's screens use is here.
package com.github.dkharrat.nexusdialog.controllers;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.dkharrat.nexusdialog.FormModel;

/**
 * A form field: a label above the view made by createFieldView. The field's value is kept in the
 * form's model under the field's name.
 */
public abstract class LabeledFieldController {
    private final Context context;
    private final String name;
    private final String labelText;
    private FormModel model;
    private View view;

    /**
     * isRequired is not acted on here: the screens mark the labels of required fields with a "*"
     * and check the values themselves on submit.
     */
    public LabeledFieldController(Context context, String name, String labelText, boolean isRequired) {
        this.context = context;
        this.name = name;
        this.labelText = labelText;
    }

    /**
     * Makes the view the person fills in. Called once, on the first getView.
     */
    protected abstract View createFieldView();

    /**
     * Shows the model's current value in the field view.
     */
    public abstract void refresh();

    public Context getContext() {
        return context;
    }

    public String getName() {
        return name;
    }

    // Set when the field joins a form
    public void setModel(FormModel model) {
        this.model = model;
        if (view != null) {
            refresh();
        }
    }

    /**
     * The field's whole view (label and field view), made on first use.
     */
    public View getView() {
        if (view == null) {
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            int padding = Math.round(4 * context.getResources().getDisplayMetrics().density);
            layout.setPadding(0, padding, 0, padding);
            TextView label = new TextView(context);
            label.setText(labelText);
            layout.addView(label);
            layout.addView(createFieldView());
            view = layout;
            refresh();
        }
        return view;
    }

    // The value under this field's name, or null while the field is in no form
    protected Object getModelValue() {
        return model == null ? null : model.getValue(name);
    }

    // Puts a value from the field view into the model
    protected void setModelValue(Object value) {
        if (model != null) {
            model.setValue(name, value);
        }
    }
}
