package com.zendatro.wamachinga.controllers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zendatro.wamachinga.R;
import com.zendatro.wamachinga.models.MUNDatabaseAdapter;
import com.zendatro.wamachinga.services.PendingUserRegistrationService;

/**
 * Retry screen for a registration kept in "pending_user_registration_tb". Resend runs
 * PendingUserRegistrationService, and new registration opens MemberRegistration instead.
 */
public class PendingMemberReg extends AppCompatActivity implements View.OnClickListener {
    Button newRegistrationButton;
    Button resendButton;
    MUNDatabaseAdapter databaseAdapter;
    ProgressBar progressBar;

    //Dialog
    AlertDialog waitingDialog;
    TextView titleView;
    ImageView statusImageView;
    ProgressBar waitingProgressBar;

    /**
     * Registered on every resend tap. It unregisters itself after handling a single broadcast.
     */
    private BroadcastReceiver registrationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String status = intent.getStringExtra("localNotificationStatus");
            //Hide Progressbar
            progressBar.setVisibility(View.GONE);

            //Now check status
            switch (status){
                // The pending row is deleted on a bad group number, on a duplicate member and on
                // success, so a later resend has nothing to send. On data and network errors the
                // row is kept, so resend can retry.
                case "invalidOrNoSuchGroupNumber":
                    //Delete data from local database
                    databaseAdapter.deleteOldData("pending_user_registration_tb");
                    //Update waiting dialog
                    updateWaitingDialog(0, "Namba ya kikundi imekosewa au haipo");
                    break;

                case "memberWithSuchNumberAlreadyExists":
                    //Delete data from local database
                    databaseAdapter.deleteOldData("pending_user_registration_tb");

                    //Update waiting dialog
                    updateWaitingDialog(0, "Mwanachama mwenye namba ya simu hii tayari ameshasajiliwa");
                    //Now close the pending view, once the message has been read
                    waitingDialog.setOnDismissListener(dialog -> finish());
                    break;
                case "Data Error":
                    //Update waiting dialog
                    updateWaitingDialog(0, "Data Error 604");
                    break;

                case "Network Error":
                    //Update waiting dialog
                    updateWaitingDialog(0, "Kuna tatizo la mtandao, jaribu tena");
                    break;
                case "Finished":
                    //Delete data from local database
                    databaseAdapter.deleteOldData("pending_user_registration_tb");

                    //Update waiting dialog
                    updateWaitingDialog(200, "Imefanikiwa sasa unaweza ku-Login");
                    //Now close the pending view, once the message has been read
                    waitingDialog.setOnDismissListener(dialog -> finish());
                    break;
            }

            //Unregister the receiver once everything is done
            LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(registrationReceiver);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pending_member_reg);
        Toolbar toolbar = (Toolbar)findViewById(R.id.app_bar_id);
        //Connect to the local database
        databaseAdapter = new MUNDatabaseAdapter(this);
        //Set buttons
        newRegistrationButton = (Button)findViewById(R.id.new_registration_button);
        resendButton = (Button)findViewById(R.id.resend_button);
        progressBar = (ProgressBar)findViewById(R.id.infoProgressBar);
        //Listeners
        newRegistrationButton.setOnClickListener(this);
        resendButton.setOnClickListener(this);
        //Don't forget to include these settings in order to make the back button work (Since supportActionBar comes with a go up button)
        try{
            // A missing support action bar throws here. It is caught so the buttons and database
            // set up above keep working.
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle(" ");
            ActionBar ab = getSupportActionBar();
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.resend_button:
                //Show progress bar
                progressBar.setVisibility(View.VISIBLE);
                //Show waiting dialog
                showWaitingDialog("Usajili unafanyika...");
                //Start broadcast receiver after the web service has done processing things
                LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(registrationReceiver, new IntentFilter("pendingMemberRegistrationNotification"));
                //Start the service
                startService(new Intent(this, PendingUserRegistrationService.class));
                break;
            // This screen is closed after the registration screen opens, so back does not return
            // to it.
            case R.id.new_registration_button:
                //Open the member registration screen for a new registration
                openRegistrationScreen();
                //Close the screen
                finish();
                break;
        }
    }

    /**
     * Each call builds a new dialog and repoints the view fields, so updateWaitingDialog always
     * changes the latest dialog.
     */
    private void showWaitingDialog(String title){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.waiting_view,null);
        titleView = (TextView)view.findViewById(R.id.titleTextView);
        statusImageView = (ImageView)view.findViewById(R.id.waitingImageView);
        waitingProgressBar  = (ProgressBar)view.findViewById(R.id.waitingProgressBar);
        builder.setView(view);
        builder.setTitle("");
        titleView.setText(title);
        waitingDialog = builder.create();
        waitingDialog.show();
        //The dialog should not be cancelable while waiting
        waitingDialog.setCancelable(false);
        //Show the progress bar
        waitingProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing if no dialog has been shown yet, for example when a broadcast comes before any
     * resend.
     */
    private void updateWaitingDialog(int state, String message){
        if(waitingDialog != null){
            //Hide progress bar
            waitingProgressBar.setVisibility(View.GONE);
            //Update the message
            titleView.setText(message);
            //Now Update the image only
            if(state == 200){
                statusImageView.setImageResource(R.drawable.ic_success_96);
            }

            //Make waiting dialog cancellable
            waitingDialog.setCancelable(true);
        }

    }

    //Open the member registration screen
    private void openRegistrationScreen(){
        Intent showNewRegistrationIntent = new Intent(this, MemberRegistration.class);
        //Send the source of the registration request
        showNewRegistrationIntent.putExtra("userRegistrationActivitySource", "fromLoginScreen");
        startActivity(showNewRegistrationIntent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Covers leaving before the reply arrives; unregistering a receiver that already removed
        // itself does nothing.
        LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(registrationReceiver);
    }
}
