/*
 * Runs a phone-number login. The typed number is checked and normalized, then sent to
 * PasswordRestoreService. The password is typed into a dialog and sent to UserLoginService. Each
 * service replies through a local broadcast, caught by a receiver that is registered just before
 * the service starts and unregistered when the reply arrives. notifyWaitingForAuthCode and
 * authCodeReceiver form a loop that reopens the dialog after an empty or wrong password. The
 * normalized number and the latest started screen are kept in static fields shared across these
 * steps.
 */
package com.zendatro.wamachinga.controllers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.zendatro.wamachinga.R;
import com.zendatro.wamachinga.models.MUNDatabaseAdapter;
import com.zendatro.wamachinga.services.PasswordRestoreService;
import com.zendatro.wamachinga.services.UserLoginService;
import com.zendatro.wamachinga.utilities.MUNMessage;
import com.zendatro.wamachinga.utilities.MUNUtilites;

public class UserRegistration extends AppCompatActivity implements View.OnClickListener{
    String statusMessage="";
    ProgressBar progressBar;
    MUNDatabaseAdapter databaseAdapter;
    Button submitButton;
    private EditText phoneInput;
    /**
     * Set in onStart and read back by authCodeReceiver as the context for the dialog. Being
     * static, it holds whichever instance started last.
     */
    private static UserRegistration currentInstance;
    /**
     * The normalized number from loginUser. The dialog's send button reads it later, so loginUser
     * must have run before any password is sent.
     */
    private static String phoneNumber;
    /**
     * The most recent password dialog, replaced on each showPasswordDialog call. It is null until
     * the first dialog is shown, so authCodeReceiver checks for null before dismissing it.
     */
    AlertDialog dialog;

    /**
     * Reopens the password dialog whenever notifyWaitingForAuthCode broadcasts on
     * "showEnterAuthCodeNotification". It is registered once in onCreate and removed after a
     * successful login or when the screen is destroyed.
     */
    private BroadcastReceiver authCodeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String status = intent.getStringExtra("localNotificationStatus");
            switch (status) {
                case "waitingForAuthCodeVerification":
                    // The dialog is built on the instance returned by getCurrentContext, not
                    // necessarily on the one whose receiver fired.
                    currentInstance = UserRegistration.getCurrentContext();
                    showPasswordDialog("",currentInstance);
                    break;
                case "Finished":
                    if(dialog != null){
                        dialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Handles UserLoginService replies on "userLoginNotification". It is registered in the
     * dialog's send handler, and each branch unregisters it, so every submitted password gets one
     * reply handled. The next submission registers it again.
     */
    private BroadcastReceiver passwordReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String status = intent.getStringExtra("localNotificationStatus");
            // The spinner is hidden first, whatever the status turns out to be.
            progressBar.setVisibility(View.GONE);
            switch (status){
                case "Network Error":
                    Toast.makeText(getBaseContext(), "Kuna tatizo la mtandao, hakikisha internet ipo vizuri", Toast.LENGTH_SHORT).show();
                    LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(passwordReceiver);
                    break;
                case "Finished":
                    String userStatus = intent.getStringExtra("UserPasswordStatus");
                    // The outcome comes from the "UserPasswordStatus" extra. Each inner case
                    // returns, so control never falls through into the "Data Error" case below.
                    switch (userStatus) {
                        case "Invalid Password":
                            Toast.makeText(getBaseContext(), "Neno la siri si sahihi", Toast.LENGTH_SHORT).show();
                            // A wrong password triggers another broadcast, so authCodeReceiver
                            // reopens the dialog. The static phoneNumber is kept for the retry.
                            notifyWaitingForAuthCode();
                            LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(passwordReceiver);
                            return;
                        case "Passsword Success":
                            Toast.makeText(getBaseContext(), "Karibu tena!", Toast.LENGTH_SHORT).show();
                            View view = UserRegistration.this.getCurrentFocus();
                            if (view != null) {
                                Animation bounce = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.horizontal); // load animation
                                view.startAnimation(bounce);
                            }
                            Intent activityIntent = new Intent(UserRegistration.this, MainActivity.class);
                            startActivity(activityIntent);
                            // The logged_in column of current_user_type_tb is set to 1 only on
                            // this path. authCodeReceiver is dropped before finish so that no
                            // dialog can open on the closing screen.
                            databaseAdapter.updateTableColumnByValue( "logged_in",1, "current_user_type_tb");
                            LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(authCodeReceiver);
                            UserRegistration.this.finish();
                            LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(passwordReceiver);
                            return;
                        // This label is matched as exact text. A matching number is sent to
                        // MemberRegistration, tagged "fromLoginScreen" so that screen knows where
                        // it came from.
                        case "Hii namba haijajiunga na Kikundi chochote bado":
                            MUNMessage.message(getBaseContext(), "Hii namba haijajiunga na Kikundi chochote bado");
                            activityIntent = new Intent(UserRegistration.this, MemberRegistration.class);
                            activityIntent.putExtra("userRegistrationActivitySource","fromLoginScreen");
                            startActivity(activityIntent);
                            LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(passwordReceiver);
                            return;
                        default:
                            LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(passwordReceiver);
                            return;
                    }
                case "Data Error":
                    Toast.makeText(getBaseContext(), "Data error!", Toast.LENGTH_SHORT).show();
                    LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(passwordReceiver);
                    break;
                // Only stops listening and leaves this screen as it is.
                case "selectGroupToLogin":
                    LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(passwordReceiver);
                    break;
                default:
                    progressBar.setVisibility(View.GONE);
                    LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(passwordReceiver);
                    break;
            }
        }
    };

    /**
     * On "waitingForAuthCodeVerification" it asks for the dialog and then finishes this screen. It
     * unregisters itself after any status.
     */
    private BroadcastReceiver codeStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String status = intent.getStringExtra("localNotificationStatus");
            // Unlike the other receivers, this one checks progressBar for null before hiding it.
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            switch (status) {
                case "waitingForAuthCodeVerification":
                    notifyWaitingForAuthCode();
                    UserRegistration.this.finish();
                    break;
                case "Network Error":
                    MUNMessage.message(UserRegistration.this, "Tafadhali subiri utapa code kwa SMS, ikichelewa cheki intaneti yako!");
                    break;
                case "Data Error":
                    MUNMessage.message(UserRegistration.this, "DATA error: 603, Tafadhali tufahamishe");
                default:
                    break;
            }
            LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(codeStatusReceiver);
        }
    };

    /**
     * Handles PasswordRestoreService replies on "userPasswordRestoreNotification". On "Finished"
     * the password has been issued, so notifyWaitingForAuthCode opens the dialog to type it in.
     * "unregisteredUser" leads to MemberRegistration, tagged like the login path.
     */
    private BroadcastReceiver passwordRestoreReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String status = intent.getStringExtra("localNotificationStatus");
            progressBar.setVisibility(View.GONE);
            switch (status) {
                case "Finished":
                    Toast.makeText(getBaseContext(), "Umetumiwa namba ya siri katika SMS", Toast.LENGTH_SHORT).show();
                    notifyWaitingForAuthCode();
                    break;
                case "Network Error":
                    Toast.makeText(getBaseContext(), "Kuna tatizo la mtandao, hakikisha internet ipo vizuri", Toast.LENGTH_SHORT).show();
                    break;
                case "Data Error":
                    Toast.makeText(getBaseContext(), "Data error! 605", Toast.LENGTH_SHORT).show();
                    break;
                case "unregisteredUser":
                    Intent registrationIntent = new Intent(getBaseContext(), MemberRegistration.class);
                    registrationIntent.putExtra("userRegistrationActivitySource","fromLoginScreen");
                    startActivity(registrationIntent);
                default:
                    break;
            }
            // registered anew for each phone sent
            LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(passwordRestoreReceiver);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Wires the views and the database adapter before the action bar setup, so that a failure
        // there cannot leave them unset.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_registration);
        Toolbar toolbar =(Toolbar) findViewById(R.id.app_bar_id);
        progressBar = findViewById(R.id.progressBar);
        phoneInput = findViewById(R.id.user_phone);
        submitButton = findViewById(R.id.submit_button_view);
        submitButton.setOnClickListener(this);
        databaseAdapter = new MUNDatabaseAdapter(this);
        progressBar.setVisibility(View.GONE);
        // getSupportActionBar can return null. The catch lets the screen run without a title or an
        // up button.
        try {
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle(" ");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }catch(NullPointerException npe){
            statusMessage = "";
            npe.printStackTrace();
        }
        // authCodeReceiver stays registered for the whole life of the screen, unlike the receivers
        // that are registered per request. onDestroy or a successful login removes it.
        LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(authCodeReceiver, new IntentFilter("showEnterAuthCodeNotification"));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Recorded here rather than in onCreate, so the static always points at the screen that
        // most recently became visible.
        currentInstance = this;
    }


    public static UserRegistration getCurrentContext() {
        return currentInstance;
    }

    /**
     * Builds a new dialog on every call. The number sent is the static phoneNumber, so a wrong
     * password can be retried without typing the number again.
     */
    private void showPasswordDialog(String numberPhone, UserRegistration activity){
        final EditText passwordInput = new EditText(this);
        // A one-element array lets the lambda store the text, because lambdas may capture only
        // effectively final locals.
        final String[] passwordHolder = new String[1];
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Weka Neno la SIRI, kupitia SMS/meseji");
        builder.setView(passwordInput);
        builder.setPositiveButton("Tuma", (dialog, which) -> {
            passwordHolder[0] = passwordInput.getText().toString();
            // If the user didn't enter the password
            if(passwordHolder[0].equals("")){
                MUNMessage.message(UserRegistration.this, "Hakuna neno la siri  lililowekwa");
                // the dialog has closed: open it again for the code
                notifyWaitingForAuthCode();
            }else {
                if(progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                // The receiver is registered before startService so that a quick reply cannot
                // arrive while nothing is listening.
                LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(passwordReceiver, new IntentFilter("userLoginNotification"));
                Intent intent = new Intent(this, UserLoginService.class);
                intent.putExtra("userLoginType","single");
                intent.putExtra("userPhone", phoneNumber);
                intent.putExtra("userPassword", passwordHolder[0]);
                startService(intent);
            }
        });

        // The neutral and negative buttons do nothing beyond the dialog closing itself, so after
        // either one the dialog stays closed until another broadcast asks for it.
        builder.setNeutralButton("Rudia", (dialog, which) -> {

        });
        builder.setNegativeButton("Acha", (dialog, which) -> {

        });
        dialog = builder.create();
        // Cancelling with back or an outside tap sends no broadcast, so the dialog is not
        // reopened.
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Sends on the action authCodeReceiver listens for. LocalBroadcastManager delivers it on the
     * main looper after the current handler returns, so a dialog that is closing has already gone
     * when the new one appears.
     */
    private void notifyWaitingForAuthCode(){
        Intent intent = new Intent("showEnterAuthCodeNotification");
        intent.putExtra("localNotificationStatus", "waitingForAuthCodeVerification");
        LocalBroadcastManager.getInstance(getBaseContext()).sendBroadcast(intent);
    }

    /**
     * Three checks guard the request: empty input, isValidPhoneNo, and the "Invalid" result of
     * checkPhoneNumberValidity. Each failure shakes the field, hides the spinner that onClick
     * showed, shows a toast and returns before any service starts.
     */
    public void loginUser(){
        String phone = phoneInput.getText().toString();
        if (phone.isEmpty()) {
            YoYo.with(Techniques.Shake).duration(500).repeat(1).playOn(phoneInput);
            progressBar.setVisibility(View.GONE);
            Toast.makeText(getBaseContext(), "Weka namba ya simu", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!MUNUtilites.isValidPhoneNo(phone)) {
            YoYo.with(Techniques.Shake).duration(500).repeat(1).playOn(phoneInput);
            progressBar.setVisibility(View.GONE);
            Toast.makeText(getBaseContext(), "Namba ya simu si sahihi", Toast.LENGTH_SHORT).show();
            return;
        }
        // Stores the normalized form in the static field. From here on, that form is what both
        // services receive.
        phoneNumber = MUNUtilites.checkPhoneNumberValidity(this, phone);
        if (phoneNumber.equals("Invalid")) {
            YoYo.with(Techniques.Shake).duration(500).repeat(1).playOn(phoneInput);
            progressBar.setVisibility(View.GONE);
            Toast.makeText(getBaseContext(), "Namba ya simu si sahihi", Toast.LENGTH_SHORT).show();
            return;
        }
        // a registration of this phone still waits to be sent: offer to resend it instead
        if (databaseAdapter.checkIfMemberRegIsPending("namba_ya_simu", phone, "pending_user_registration_tb")
                || databaseAdapter.checkIfMemberRegIsPending("namba_ya_simu", phoneNumber, "pending_user_registration_tb")) {
            // Both the typed and the normalized number are looked up, so a pending row stored in
            // either form is found.
            progressBar.setVisibility(View.GONE);
            startActivity(new Intent(this, PendingMemberReg.class));
            return;
        }
        hideKeyboard ();
        progressBar.setVisibility(View.VISIBLE);
        // Registered before the service starts, just like passwordReceiver, so the reply cannot be
        // missed.
        LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(passwordRestoreReceiver, new IntentFilter("userPasswordRestoreNotification"));
        Intent intent = new Intent(this, PasswordRestoreService.class);
        intent.putExtra("userPhone", phoneNumber);
        startService(intent);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.submit_button_view)
        {
            // The spinner is shown before validation runs, and loginUser hides it again on every
            // early return.
            progressBar.setVisibility(View.VISIBLE);
            loginUser();
        }
    }

    /**
     * Hides the soft keyboard only while it is taking text. getCurrentFocus can return null, and
     * the catch absorbs the exception that follows.
     */
    private void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if(imm != null)
        {
            if (imm.isAcceptingText()) {
                try {
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                } catch (NullPointerException npe) {
                    npe.printStackTrace();
                }
            }

        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering a receiver that is not currently registered does nothing in
        // LocalBroadcastManager, so all three receivers can be removed whichever ones are active.
        super.onDestroy();
        // A screen left or recreated stops listening, so only the one in front opens a dialog.
        LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(authCodeReceiver);
        LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(passwordReceiver);
        LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(passwordRestoreReceiver);
    }
}
