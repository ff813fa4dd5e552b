// A small stand-in written for this app for the NexusDialog forms library, which Maven does not
// serve here. Only what the app's screens use is here.
package com.github.dkharrat.nexusdialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.github.dkharrat.nexusdialog.controllers.FormSectionController;
import com.github.dkharrat.nexusdialog.controllers.LabeledFieldController;

import java.util.ArrayList;
import java.util.List;

/**
 * A form: its sections of fields and the model that holds the fields' values.
 */
public class FormController {
    private final FormModel model;
    private final List<FormSectionController> sections = new ArrayList<>();

    // The fields have their own context; the form needs none of its own
    public FormController(Context context, FormModel model) {
        this.model = model;
        model.setFormController(this);
    }

    public FormModel getModel() {
        return model;
    }

    public void addSection(FormSectionController section) {
        sections.add(section);
        section.setModel(model);
    }

    /**
     * Returns the field with the given name, or null when the form has none.
     */
    public LabeledFieldController getElement(String name) {
        for (FormSectionController section : sections) {
            for (LabeledFieldController element : section.getElements()) {
                if (element.getName().equals(name)) {
                    return element;
                }
            }
        }
        return null;
    }

    /**
     * Clears the container, then adds each section's title and each of its fields' views.
     */
    public void recreateViews(ViewGroup container) {
        container.removeAllViews();
        for (FormSectionController section : sections) {
            addDetached(container, section.getTitleView());
            for (LabeledFieldController element : section.getElements()) {
                addDetached(container, element.getView());
            }
        }
    }

    // Redraws every field shown under the given name
    void refreshElements(String name) {
        for (FormSectionController section : sections) {
            for (LabeledFieldController element : section.getElements()) {
                if (element.getName().equals(name)) {
                    element.refresh();
                }
            }
        }
    }

    // A view shown before in another container is moved into this one
    private static void addDetached(ViewGroup container, View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
    }
}
