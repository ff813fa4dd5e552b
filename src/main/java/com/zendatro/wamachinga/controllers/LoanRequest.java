/*
 * Collects a loan amount, a reason and a duration in months, checks the amount as it is typed
 * against the group's stored loan rule, and on submit stores a LoanRequestPreparationItem through
 * MUNDatabaseAdapter. onCreate must run first, because it loads loanRule, fills the duration
 * spinner and attaches the amount watcher. handleLoanRequest validates the amount and then the
 * duration, registers simulationReceiver, clears loan_simulation_table_tb and inserts the item
 * under a short random ID. When the receiver gets a "Finished" status it opens LoanSimulation, and
 * it unregisters itself after any broadcast.
 */
package com.zendatro.wamachinga.controllers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.zendatro.wamachinga.R;
import com.zendatro.wamachinga.models.LoanRequestPreparationItem;
import com.zendatro.wamachinga.models.LoanRule;
import com.zendatro.wamachinga.models.MUNDatabaseAdapter;
import com.zendatro.wamachinga.utilities.MUNMessage;
import com.zendatro.wamachinga.utilities.MUNUtilites;

import java.util.UUID;

public class LoanRequest extends AppCompatActivity {
    // init
    EditText loanAmountInput, reasonInput;
    TextView loanStatusView;
    MUNDatabaseAdapter databaseAdapter;
    Spinner durationSpinner;
    /**
     * Loaded once in onCreate, so the watcher and handleLoanRequest both read limits and the
     * interest rate from this one snapshot.
     */
    LoanRule loanRule;
    /**
     * Zero until an entry past the first is picked on this screen.
     */
    int loanMonths;
    ProgressBar progressBar;

    // receiver for the loan simulation result
    private BroadcastReceiver simulationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String status = intent.getStringExtra("localNotificationStatus");
            switch (status){
                case "Finished":
                    Intent simulation = new Intent(LoanRequest.this, LoanSimulation.class);
                    startActivity(simulation);
                    break;
            }
            // unregister
            LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(LoanRequest.this.simulationReceiver);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loan_request);

        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar_id);
        progressBar = findViewById(R.id.progressBar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(" ");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // assignment
        loanAmountInput = findViewById(R.id.lonRequestTextView);
        loanStatusView = findViewById(R.id.loanStatusTextView);
        reasonInput = findViewById(R.id.reasonForLoan);
        durationSpinner = findViewById(R.id.loanDurationSpinner);

        databaseAdapter = new MUNDatabaseAdapter(this);

        // attach text watcher
        attachAmountWatcher(loanAmountInput);

        // get loan rule info
        loanRule = this.databaseAdapter.getGroupAndLoanRules();

        // init spinner
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.loan_duration_in_months, R.layout.mun_spinner_text_item);
        adapter.setDropDownViewResource(R.layout.mun_spinner_text_item);
        durationSpinner.setAdapter(adapter);
        // action
        durationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is skipped and leaves loanMonths as it was. Every other entry of
                // loan_duration_in_months must parse as an integer, e.g. "6" sets loanMonths to 6.
                if(i > 0){
                    loanMonths = Integer.valueOf(adapterView.getItemAtPosition(i).toString());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    // handle onRequestLoan Button Click
    public void handleLoanRequest(View view){
        // run
        LoanRequestPreparationItem loanRequest = new LoanRequestPreparationItem();
        // check loanAmount input
        if(this.loanAmountInput.getText() != null && !this.loanAmountInput.getText().toString().isEmpty()){
            // The amount is checked before the duration, so a missing amount is reported first;
            // the text is parsed as a whole number.
            int kiasiChaMkopo = Integer.parseInt(this.loanAmountInput.getText().toString());
            // check duration
            if(loanMonths <= 0){
                // The spinner is shaken to point at the missing choice, and nothing is registered
                // or written to the database.
                MUNMessage.message(this, "Chagua muda, Unakopa kwa muda gani?");
                YoYo.with(Techniques.Shake)
                        .duration(500)
                        .repeat(1)
                        .playOn(this.durationSpinner);
                return;
            }else{
                // calculate other info
                int interestRate = (int) this.loanRule.getInterestRate();
                // interestRate is cast to double before dividing, so 10 / 100 gives 0.10 rather
                // than integer 0; the int cast above already dropped any fraction in the stored
                // rate. Example: amount 100000 at rate 10 over 5 months gives 1.10 × 100000 / 5 =
                // 22000, and that value is truncated to int when stored as rejesho.
                double rejesho = ((double)interestRate/100) + 1;
                rejesho = rejesho * kiasiChaMkopo;
                rejesho = rejesho/loanMonths;
                // init loan request
                loanRequest.setKiasiChaMkopo(kiasiChaMkopo);
                loanRequest.setRiba(interestRate);
                loanRequest.setRejesho((int) rejesho);
                loanRequest.setTarehe(MUNUtilites.getCurrentDate());
                loanRequest.setKiasiKililicholipwa(0);
                loanRequest.setKiasiKilichobaki(0);
                loanRequest.setMalezo(this.reasonInput.getText().toString());
                loanRequest.setMudaWaMkopo(loanMonths);
                // generate unique ID
                String uniqueID = UUID.randomUUID().toString();
                // A dashless UUID is 32 hex characters, and only the first 8 are kept as the ID.
                uniqueID = uniqueID.replace("-","");
                uniqueID = uniqueID.substring(0, 8);
                // register receiver
                LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(simulationReceiver,
                        new IntentFilter("loanSimulationNotification"));
                // delete before populate
                String tableName = "loan_simulation_table_tb";
                // The table is emptied first, so after the insert below it holds only this
                // request.
                this.databaseAdapter.deleteOldData(tableName);
                // db insert
                this.databaseAdapter.populateLoanRequestInfo(loanRequest, uniqueID, tableName);
            }

        }else{
            // run message, play animation
            MUNMessage.message(this, "Je mkopo ni kiasi gani");
            // With no amount, the field is shaken and the method returns before any receiver
            // registration or database work.
            YoYo.with(Techniques.Shake)
                    .duration(500)
                    .repeat(1)
                    .playOn(this.loanAmountInput);

            return;
        }

    }

    // method for watching loan amount input
    private void attachAmountWatcher(EditText amountInput){
        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence amount, int i, int i1, int i2) {
                // An empty field keeps the last status text instead of reaching parseInt with an
                // empty string.
                if(amount.toString().isEmpty())
                    return;
                int money = Integer.parseInt(amount.toString());
                int green = ContextCompat.getColor(getBaseContext(), R.color.ForestGreen);
                // init view
                loanStatusView.setTextColor(Color.GRAY);

                // The checks run in order. Below the minimum shows the minimum. Otherwise green
                // text confirms the amount, and then being above the maximum, or else above the
                // minimum deposit, replaces it in gray. Example with minimum 10000, maximum 500000
                // and deposit 200000: 5000 shows the minimum, 150000 stays green, and 300000 shows
                // the deposit notice.
                if (money < loanRule.getMinimumAmount()) {
                    loanStatusView.setText("Kiwango cha chini:\n" + MUNUtilites.moneyFormat(loanRule.getMinimumAmount()));
                    return;
                } else {
                    loanStatusView.setText("Kopa :\n" + MUNUtilites.moneyFormat(money));
                    loanStatusView.setTextColor(green);
                }
                // check maximum amount and minimum deposit balance
                if (money > loanRule.getMaximumAmount()) {
                    loanStatusView.setTextColor(Color.GRAY);
                    loanStatusView.setText("Kiwango cha juu:\n" + MUNUtilites.moneyFormat(loanRule.getMaximumAmount()));
                    return;
                }else if(money > loanRule.getMinimumDeposit()){
                    loanStatusView.setTextColor(Color.GRAY);
                    loanStatusView.setText("Miamala yako ya Akiba inatakiwa isipungue:\n" + MUNUtilites.moneyFormat(loanRule.getMinimumDeposit()));
                    return;
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }
}
