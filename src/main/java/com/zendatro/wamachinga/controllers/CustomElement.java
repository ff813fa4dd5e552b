/*
 * A form field for the nexusdialog library that shows an inflated custom_form_button layout
 * instead of an input. Callers reach its button through getSubmitButton to attach their own click
 * handling.
 */
package com.zendatro.wamachinga.controllers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.zendatro.wamachinga.R;
import com.github.dkharrat.nexusdialog.controllers.LabeledFieldController;

public class CustomElement extends LabeledFieldController {

    public CustomElement(Context context, String label, String key){
        super(context,label,key,false);
    }

    @Override
    protected View createFieldView() {
        return LayoutInflater.from(getContext()).inflate(R.layout.custom_form_button, null);
    }

    public Button getSubmitButton(){
        return (Button) getView().findViewById(R.id.submit_button);
    }

    @Override
    public void refresh() {

    }
}
