/*
 * Collects a personal savings withdraw request on a form (amount, phone or bank destination,
 * description) and sends it to PersonalSavingService as a WithdrawItem. onCreate builds the form
 * and binds the submit button. makeWithdrawRequest checks the fields, builds the item and
 * registers withdrawReceiver before starting the service. The receiver gives the button back,
 * reports the result, closes the screen on success and unregisters itself.
 */
package com.zendatro.wamachinga.controllers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.zendatro.wamachinga.R;
import com.zendatro.wamachinga.models.MUNDatabaseAdapter;
import com.zendatro.wamachinga.models.WithdrawItem;
import com.zendatro.wamachinga.services.PersonalSavingService;
import com.zendatro.wamachinga.utilities.MUNMessage;
import com.github.dkharrat.nexusdialog.FormController;
import com.github.dkharrat.nexusdialog.MapFormModel;
import com.github.dkharrat.nexusdialog.controllers.EditTextController;
import com.github.dkharrat.nexusdialog.controllers.FormSectionController;
import com.github.dkharrat.nexusdialog.controllers.SelectionController;

import java.util.Arrays;
import java.util.UUID;

public class PersonalSavingsWithdraw extends AppCompatActivity {
    ProgressBar progressBar;
    MUNDatabaseAdapter databaseAdapter;
    /**
     * Holds the MapFormModel whose values are read and reset by the keys given in setupForm.
     */
    private FormController formController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the member registration layout, which supplies the progressBar,
        // form_elements_container and newUserButton ids.
        setContentView(R.layout.activity_member_reg);
        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar_id);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(" ");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        databaseAdapter =  new MUNDatabaseAdapter(this);
        // Keeps the keyboard hidden on entry and resizes the window when it opens, so the form is
        // not covered.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setupForm();
        bindSubmitButton();
    }


    protected void setupForm() {
        formController = new FormController(this, new MapFormModel());

        // Get the section which binds to views
        FormSectionController section = new FormSectionController(this, "Fomu ya kutoa fedha");
        // The keys given here are the ones makeWithdrawRequest and clearForm use, so renaming one
        // means changing all three places.
        section.addElement(new EditTextController(this, "requestAmount", "Kiasi", "", null, InputType.TYPE_CLASS_NUMBER));
        section.addElement(new SelectionController(this, "phoneOrBankOptions", "Kwenda katika", true, "Chagua", Arrays.asList("Simu", "Benki akaunti"), true));
        section.addElement(new EditTextController(this, "requestDescription", "Weka maelezo"));

        formController.addSection(section);

        ViewGroup formContainer = (ViewGroup) findViewById(R.id.form_elements_container);
        // Recreate the views and populate it with the form. This should be called only once right after the form is built.
        formController.recreateViews(formContainer);
    }

    private void bindSubmitButton() {
        Button submitButton = (Button) findViewById(R.id.newUserButton);
        submitButton.setOnClickListener((view)-> {
                makeWithdrawRequest();
        });
    }

    public void makeWithdrawRequest(){

        // Values come back as Object, and each one is turned into text with toString.
        Object requestAmount = formController.getModel().getValue("requestAmount");
        Object requestDescription = formController.getModel().getValue("requestDescription");
        Object phoneOrBankOption = formController.getModel().getValue("phoneOrBankOptions");

        // an emptied field, or an amount past the int range, is no amount
        if(requestAmount == null || !requestAmount.toString().matches("\\d+")
                || Double.parseDouble(requestAmount.toString()) > Integer.MAX_VALUE){
            // Shakes the field for 500 ms, repeated once, and returns before anything is sent.
            YoYo.with(Techniques.Shake).duration(500).repeat(1).playOn(formController.getElement("requestAmount").getView());
            Toast.makeText(getBaseContext(), "Weka kiasi", Toast.LENGTH_SHORT).show();
            return;
        }

        // Past the check the text holds only digits and is at most Integer.MAX_VALUE, so
        // Integer.valueOf below cannot throw. For example, "1500" passes, while "12a" and
        // "3000000000" do not.
        String requestAmountString = requestAmount.toString();

        // Only null is rejected; unlike the amount, the text is not checked further.
        if(requestDescription == null){
            YoYo.with(Techniques.Shake).duration(500).repeat(1).playOn(formController.getElement("requestDescription").getView());
            Toast.makeText(getBaseContext(), "Weka maelezo", Toast.LENGTH_SHORT).show();
            return;
        }

        String requestDescriptionString = requestDescription.toString();

        if(phoneOrBankOption == null){
            YoYo.with(Techniques.Shake).duration(500).repeat(1).playOn(formController.getElement("phoneOrBankOptions").getView());
            Toast.makeText(getBaseContext(), "Tafadhali chagua", Toast.LENGTH_SHORT).show();
            return;
        }

        String phoneOrBankOptionString = phoneOrBankOption.toString();

        // Shown only once every field has passed the null checks. withdrawReceiver hides it again
        // and gives the button back, so one request is sent at a time.
        this.progressBar.setVisibility(View.VISIBLE);
        // The button is disabled only after every field has passed, so a rejected form can be
        // corrected and sent at once.
        findViewById(R.id.newUserButton).setEnabled(false);

        //generating request id
        String requestId = UUID.randomUUID().toString().replace("-", "").substring(0, 8);

        // The sender's phone and group come from the stored user row, not from the form.
        String userPhone = this.databaseAdapter.getStoredUserInfo("phone", "user_info_tb");

        int groupId = this.databaseAdapter.getIntValueFromDB("group_id", "user_info_tb");

        // requestId above is the first 8 of the 32 hex characters of a random UUID with its dashes
        // removed.
        WithdrawItem personalWithdrawRequest = new WithdrawItem();
        personalWithdrawRequest.setAmount(Integer.valueOf(requestAmountString));
        personalWithdrawRequest.setSelection(phoneOrBankOptionString);
        personalWithdrawRequest.setDescription(requestDescriptionString);
        personalWithdrawRequest.setRequestId(requestId);
        personalWithdrawRequest.setUserPhone(userPhone);
        personalWithdrawRequest.setGroupId(groupId);

        // Registered before the service starts so that its reply is caught. Each submit registers
        // again, since the receiver unregisters after one reply.
        LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(withdrawReceiver,new IntentFilter("personalWithdrawNotification"));
        Intent withdrawIntent = new Intent(PersonalSavingsWithdraw.this, PersonalSavingService.class);
        withdrawIntent.putExtra("personalWithdrawRequestData", personalWithdrawRequest);
        startService(withdrawIntent);
    }

    /**
     * Handles one reply from PersonalSavingService for the request sent last.
     */
    private BroadcastReceiver withdrawReceiver = new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent) {
            String serviceStatusMessage =intent.getStringExtra("localNotificationStatus");
            progressBar.setVisibility(View.GONE);
            // Given back for every status, so the user can retry after an error.
            findViewById(R.id.newUserButton).setEnabled(true);

            // A missing localNotificationStatus makes this switch throw. Statuses not listed show
            // nothing, but the receiver still unregisters.
            switch(serviceStatusMessage){
                case "Finished":

                    String withdrawalSuccess = intent.getStringExtra("newMemberRegistrationMessage");
                    MUNMessage.message(getBaseContext(), "Ombi lako linafanyiwa kazi");
                    // The form is cleared before the activity closes.
                    clearForm();
                    finish();

                    break;
                case "Network Error":
                    MUNMessage.message(getBaseContext(), "Tafadhali jaribu tena");
                    break;
                case "Data Error":
                    Toast.makeText(getBaseContext(), "Data error!", Toast.LENGTH_SHORT).show();
                    break;

            }
            LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(withdrawReceiver);
        }
    };

    /**
     * Only the two text fields are reset; the phone or bank choice keeps its value.
     */
    private void clearForm() {
        formController.getModel().setValue("requestAmount", "");
        formController.getModel().setValue("requestDescription", "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Covers leaving before the reply arrives; unregistering a receiver that already removed
        // itself does nothing.
        LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(withdrawReceiver);
    }
}
