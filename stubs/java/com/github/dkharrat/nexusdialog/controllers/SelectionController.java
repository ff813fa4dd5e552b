// A small stand-in written for this app for the NexusDialog forms library, which Maven does not
// serve here. Only what the app's screens use is here.
package com.github.dkharrat.nexusdialog.controllers;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

/**
 * A drop-down list whose first entry is the prompt. The chosen item goes into the model; the
 * prompt puts null. Every caller passes useItemsAsValues = true, the only mode kept here.
 */
public class SelectionController extends LabeledFieldController {
    private final String prompt;
    private final List<String> items;
    private Spinner spinner;

    public SelectionController(Context context, String name, String labelText, boolean isRequired,
                               String prompt, List<String> items, boolean useItemsAsValues) {
        super(context, name, labelText, isRequired);
        this.prompt = prompt;
        this.items = items == null ? new ArrayList<>() : items;
    }

    @Override
    protected View createFieldView() {
        List<String> entries = new ArrayList<>();
        entries.add(prompt);
        entries.addAll(items);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),
                android.R.layout.simple_spinner_item, entries);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner = new Spinner(getContext());
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Object value = valueAt(position);
                Object current = getModelValue();
                if (value == null ? current != null : !value.equals(current)) {
                    setModelValue(value);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        return spinner;
    }

    @Override
    public void refresh() {
        if (spinner == null) {
            return;
        }
        Object value = getModelValue();
        int position = 0;
        if (value != null) {
            int index = items.indexOf(value.toString());
            if (index >= 0) {
                position = index + 1;
            }
        }
        if (spinner.getSelectedItemPosition() != position) {
            spinner.setSelection(position);
        }
    }

    // The model value for a spinner position: null for the prompt
    private Object valueAt(int position) {
        if (position <= 0) {
            return null;
        }
        return items.get(position - 1);
    }
}
