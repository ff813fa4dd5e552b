// A small stand-in written for this app for the NexusDialog forms library, which Maven does not
// serve here. Only what the app's screens use is here.
package com.github.dkharrat.nexusdialog.controllers;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

/**
 * A text field. What is typed goes into the model as a String; a field never typed in stays null.
 */
public class EditTextController extends LabeledFieldController {
    private final String placeholder;
    private final int inputType;
    private EditText editText;
    // True while refresh sets the text, so that it is not written back to the model
    private boolean refreshing;

    public EditTextController(Context context, String name, String labelText) {
        this(context, name, labelText, null, null, InputType.TYPE_CLASS_TEXT);
    }

    /**
     * placeholder is shown as the hint when not empty; isRequired may be null (not required).
     */
    public EditTextController(Context context, String name, String labelText, String placeholder,
                              Boolean isRequired, int inputType) {
        super(context, name, labelText, isRequired != null && isRequired);
        this.placeholder = placeholder;
        this.inputType = inputType;
    }

    @Override
    protected View createFieldView() {
        editText = new EditText(getContext());
        editText.setInputType(inputType);
        if (placeholder != null && !placeholder.isEmpty()) {
            editText.setHint(placeholder);
        }
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!refreshing) {
                    setModelValue(s.toString());
                }
            }
        });
        return editText;
    }

    @Override
    public void refresh() {
        if (editText == null) {
            return;
        }
        Object value = getModelValue();
        String text = value == null ? "" : value.toString();
        if (!text.equals(editText.getText().toString())) {
            refreshing = true;
            editText.setText(text);
            refreshing = false;
        }
    }
}
