// A small stand-in written for this app for the NexusDialog forms library, which Maven does not
// serve here. Only what the app's screens use is here.
package com.github.dkharrat.nexusdialog;

/**
 * Holds the values of a form by field name. A change made through setValue is shown by the
 * fields of the form that show that name.
 */
public abstract class FormModel {
    private FormController formController;

    public abstract Object getValue(String name);

    public abstract void setValue(String name, Object value);

    // Set by the FormController that shows this model
    void setFormController(FormController formController) {
        this.formController = formController;
    }

    // Redraws the fields that show the given name
    protected void refreshFields(String name) {
        if (formController != null) {
            formController.refreshElements(name);
        }
    }
}
