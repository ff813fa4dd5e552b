// A small stand-in written for this app for the NexusDialog forms library, which Maven does not
// serve here. Only what the app's screens use is here.
package com.github.dkharrat.nexusdialog;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;

/**
 * An activity that shows one form. Subclasses build the form in initForm; its views are then put
 * in the layout's form_elements_container.
 */
public abstract class FormWithAppCompatActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nexusdialog_form_activity);

        FormController formController = new FormController(this, new MapFormModel());
        initForm(formController);
        formController.recreateViews((ViewGroup) findViewById(R.id.form_elements_container));
    }

    /**
     * Adds the form's sections and fields to the given controller.
     */
    public abstract void initForm(FormController controller);
}
