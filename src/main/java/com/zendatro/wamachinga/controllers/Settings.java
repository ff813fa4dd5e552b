/*
 * Shows the group's general and loan rules in editable fields and saves each field to the local
 * database when it loses focus. onCreate reads the chairman flag, binds the fields, then fills
 * them from group_general_rules_tb and group_loan_rules_tb. Only a chairman sees the update
 * button. Clicking it saves the focused field, registers two local broadcast receivers, shows a
 * waiting dialog and starts GeneralRulesUpdaterService. When that reports "Finished",
 * LoanRuleUpdaterService starts, and its "Finished" starts three more services. Each receiver
 * removes itself after its first reply, and onDestroy removes any left.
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
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zendatro.wamachinga.R;
import com.zendatro.wamachinga.models.MUNDatabaseAdapter;
import com.zendatro.wamachinga.services.GeneralRulesUpdaterService;
import com.zendatro.wamachinga.services.GroupLoanService;
import com.zendatro.wamachinga.services.GroupRulesService;
import com.zendatro.wamachinga.services.LoanRuleUpdaterService;
import com.zendatro.wamachinga.services.LoanRulesService;
import com.zendatro.wamachinga.utilities.MUNMessage;

public class Settings extends AppCompatActivity implements View.OnClickListener, View.OnFocusChangeListener {
    /**
     * Each numeric field maps to one integer column of a rules table and is saved through
     * updateTableColumnByValue; customerType, like groupActivity below, holds free text and is
     * saved through updateValueStringOnDB instead.
     */
    EditText numberOfLoans, membershipDuration, minimumSavings, numberOfShares, purchasingPrice, sellingPrice, customerType;
    EditText members, groupActivity;
    EditText minimumLoan, maximumLoan, interestRate, repaymentFrequency, minLoanTerm, maxLoanTerm, percentageForLoanThreshold;
    /**
     * Created in onCreate before anything reads it; every read in loadRules and every write in
     * onFocusChange goes through this adapter.
     */
    MUNDatabaseAdapter dbAdapter;
    Button updateRulesButton;
    ProgressBar waitingProgressBar;
    /**
     * Stays null until the first click on the update button; both receivers check it before
     * touching the dialog's views.
     */
    AlertDialog waitingDialog;
    ImageView waitingImageView;
    TextView waitingTitleView;
    /**
     * Holds -1 until onCreate reads the stored flag; only the value 1 counts as chairman, so 0, -1
     * or any other value hides the update button and blocks the update.
     */
    int isChairman = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar_id);
        setSupportActionBar(toolbar);

        // A single space leaves the toolbar title blank.
        getSupportActionBar().setTitle(" ");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        dbAdapter = new MUNDatabaseAdapter(this);
        // Must be read before initViews, which uses this flag to decide whether the update button
        // is shown and listened to.
        isChairman = dbAdapter.getIntValueFromDB("is_chairman", "user_info_tb");

        initViews();

        // Runs after initViews because it writes into the fields that initViews looks up.
        loadRules();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The toolbar's up arrow acts like the back key and closes this screen.
            case android.R.id.home:

                onBackPressed();

                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Looks up each field and registers this activity as its focus listener, so leaving a field
     * triggers the save in onFocusChange.
     */
    private void initViews() {

        numberOfLoans = (EditText) findViewById(R.id.numberofLoans);
        numberOfLoans.setOnFocusChangeListener(this);

        members = (EditText) findViewById(R.id.members);
        members.setOnFocusChangeListener(this);

        membershipDuration = (EditText) findViewById(R.id.membershipDuration);
        membershipDuration.setOnFocusChangeListener(this);

        minimumSavings = (EditText) findViewById(R.id.minimumSavings);
        minimumSavings.setOnFocusChangeListener(this);

        numberOfShares = (EditText) findViewById(R.id.numberOfShares);
        numberOfShares.setOnFocusChangeListener(this);

        groupActivity = (EditText)findViewById(R.id.groupActivity);
        groupActivity.setOnFocusChangeListener(this);

        purchasingPrice = (EditText)findViewById(R.id.purchasingPrice);
        purchasingPrice.setOnFocusChangeListener(this);

        sellingPrice = (EditText)findViewById(R.id.sellingPrice);
        sellingPrice.setOnFocusChangeListener(this);

        customerType = (EditText)findViewById(R.id.customerType);
        customerType.setOnFocusChangeListener(this);

        minimumLoan = (EditText) findViewById(R.id.minimumLoan);
        minimumLoan.setOnFocusChangeListener(this);

        maximumLoan = (EditText)findViewById(R.id.maximumLoan);
        maximumLoan.setOnFocusChangeListener(this);

        interestRate = (EditText)findViewById(R.id.interestRate);
        interestRate.setOnFocusChangeListener(this);

        repaymentFrequency = (EditText)findViewById(R.id.repaymentFrequency);
        repaymentFrequency.setOnFocusChangeListener(this);

        minLoanTerm = (EditText) findViewById(R.id.minLoanTerm);
        minLoanTerm.setOnFocusChangeListener(this);

        // maxLoanTerm is looked up here but gets its focus listener only after the button is set
        // up.
        maxLoanTerm = (EditText)findViewById(R.id.maxloanTerm);
        updateRulesButton = (Button) findViewById(R.id.update_rules_button);
        // Only a chairman gets a visible, clickable button; for anyone else it is removed from the
        // layout and has no click listener.
        if (isChairman == 1){
            updateRulesButton.setOnClickListener(this);
            updateRulesButton.setVisibility(View.VISIBLE);
        }else{
            updateRulesButton.setOnClickListener(null);
            updateRulesButton.setVisibility(View.GONE);
        }
        maxLoanTerm.setOnFocusChangeListener(this);

        percentageForLoanThreshold = (EditText)findViewById(R.id.percentageForLoanThreshold);
        percentageForLoanThreshold.setOnFocusChangeListener(this);

    }

    /**
     * Fills every field from the database, so it also discards any unsaved text on screen. Other
     * fields lose nothing, because each one was written when it last lost focus.
     */
    private void loadRules() {
        int numberOfLoanss = dbAdapter.getIntValueByGiven("number_of_unpaid_loans", "group_general_rules_tb");
        int groupSize = dbAdapter.getIntValueByGiven("group_size", "group_general_rules_tb");
        int membershipDurationDb = dbAdapter.getIntValueByGiven("membership_duration", "group_general_rules_tb");
        int minimumSavingDb = dbAdapter.getIntValueByGiven("minimum_savings", "group_general_rules_tb");
        int numberOfSharesDb = dbAdapter.getIntValueByGiven("number_of_shares", "group_general_rules_tb");
        // The product name and the customer type are read as text; every other general rule is
        // read as an integer and shown through String.valueOf.
        String groupActivityDb = dbAdapter.getStoredDBStringBy("product_name", "group_general_rules_tb");
        int sellingPriceDb = dbAdapter.getIntValueByGiven("product_sell_price", "group_general_rules_tb");
        int purchasingPriceDb = dbAdapter.getIntValueByGiven("product_buy_price", "group_general_rules_tb");
        String customerTypeDb = dbAdapter.getStoredDBStringBy("customer_type", "group_general_rules_tb");

        numberOfLoans.setText(String.valueOf(numberOfLoanss));
        members.setText(String.valueOf(groupSize));
        membershipDuration.setText(String.valueOf(membershipDurationDb));
        minimumSavings.setText(String.valueOf(minimumSavingDb));
        numberOfShares.setText(String.valueOf(numberOfSharesDb));
        groupActivity.setText(groupActivityDb);
        sellingPrice.setText(String.valueOf(sellingPriceDb));
        purchasingPrice.setText(String.valueOf(purchasingPriceDb));
        customerType.setText(customerTypeDb);

        // The loan rules come from group_loan_rules_tb and fill the second group of fields.
        int minimumLoanDb = dbAdapter.getIntValueByGiven("minimum_amount", "group_loan_rules_tb");
        int maximumLoanDb = dbAdapter.getIntValueByGiven("maximum_amount", "group_loan_rules_tb");
        int interestRateDb = dbAdapter.getIntValueByGiven("interest_rate", "group_loan_rules_tb");
        int repaymentFrequencyDb = dbAdapter.getIntValueByGiven("repayment_frequency", "group_loan_rules_tb");
        int percentageForLoanThresholdDb = dbAdapter.getIntValueByGiven("threshold_percent", "group_loan_rules_tb");
        int minLoanTermDb = dbAdapter.getIntValueByGiven("min_loan_term", "group_loan_rules_tb");
        int maxLoanTermDb = dbAdapter.getIntValueByGiven("max_loan_term", "group_loan_rules_tb");

        minimumLoan.setText(String.valueOf(minimumLoanDb));
        maximumLoan.setText(String.valueOf(maximumLoanDb));
        interestRate.setText(String.valueOf(interestRateDb));
        repaymentFrequency.setText(String.valueOf(repaymentFrequencyDb));
        minLoanTerm.setText(String.valueOf(minLoanTermDb));
        maxLoanTerm.setText(String.valueOf(maxLoanTermDb));
        percentageForLoanThreshold.setText(String.valueOf(percentageForLoanThresholdDb));
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        try {
            // The text fields skip the check. For a numeric field, an empty field, "12a" or
            // "3000000000" (larger than the int maximum of 2147483647) makes parseInt throw, which
            // leads to the reload below.
            if (!hasFocus && view != groupActivity && view != customerType) {
                Integer.parseInt(((EditText) view).getText().toString());
            }
        } catch (NumberFormatException notANumber) {
            // an emptied or non-numeric field keeps, and shows again, the stored value
            loadRules();
            // Returning here keeps the switch from parsing the same bad text again.
            return;
        }
        // Each case runs only when the field loses focus, so the check above has already shown
        // that the text parses.
        switch (view.getId()) {
            case R.id.numberofLoans:
                // hasFocus is true on gaining focus, so saving happens only when the user leaves the
                // field. onClick writes the field that still has focus.
                if (!hasFocus) {
                    int newNumberOfLoans = Integer.parseInt(numberOfLoans.getText().toString());
                    //Update value on database
                    dbAdapter.updateTableColumnByValue("number_of_unpaid_loans", newNumberOfLoans, "group_general_rules_tb");
                }
                break;
            case R.id.members:
                if (!hasFocus) {
                    int newMembersNumber = Integer.parseInt(members.getText().toString());
                    dbAdapter.updateTableColumnByValue("group_size", newMembersNumber, "group_general_rules_tb");
                }
                break;

            case R.id.membershipDuration:
                if (!hasFocus) {
                    int newMembershipDuration = Integer.parseInt(membershipDuration.getText().toString());
                    //Update value on database
                    dbAdapter.updateTableColumnByValue("membership_duration", newMembershipDuration, "group_general_rules_tb");
                }
                break;
            case R.id.minimumSavings:
                if (!hasFocus) {
                    int newMinimumSavings = Integer.parseInt(minimumSavings.getText().toString());
                    //Update value on database
                    dbAdapter.updateTableColumnByValue("minimum_savings", newMinimumSavings, "group_general_rules_tb");
                }
                break;
            case R.id.numberOfShares:
                if (!hasFocus) {
                    int newNumberOfShares = Integer.parseInt(numberOfShares.getText().toString());
                    //Update value on database
                    dbAdapter.updateTableColumnByValue("number_of_shares", newNumberOfShares, "group_general_rules_tb");
                }
                break;
            case R.id.groupActivity:
                if (!hasFocus) {
                    // Text is stored exactly as typed, including an empty string, because text
                    // fields are never parsed.
                    String newGroupActivity = groupActivity.getText().toString();
                    //Update value on database
                    dbAdapter.updateValueStringOnDB("product_name", newGroupActivity, "group_general_rules_tb");
                }
                break;
            case R.id.sellingPrice:
                if (!hasFocus) {
                    int newSellingPrice = Integer.parseInt(sellingPrice.getText().toString());
                    //Update value on database
                    dbAdapter.updateTableColumnByValue("product_sell_price", newSellingPrice, "group_general_rules_tb");
                }
                break;
            case R.id.purchasingPrice:
                if (!hasFocus) {
                    int newPurchasingPrice = Integer.parseInt(purchasingPrice.getText().toString());
                    //Update value on database
                    dbAdapter.updateTableColumnByValue("product_buy_price", newPurchasingPrice, "group_general_rules_tb");
                }
                break;
            case R.id.customerType:
                if (!hasFocus) {
                    String newCustomerType = customerType.getText().toString();
                    //Update value on database
                    dbAdapter.updateValueStringOnDB("customer_type", newCustomerType, "group_general_rules_tb");
                }
                break;
            case R.id.minimumLoan:
                if (!hasFocus) {
                    int newMinLoan = Integer.parseInt(minimumLoan.getText().toString());
                    //Update value on database
                    dbAdapter.updateTableColumnByValue("minimum_amount", newMinLoan, "group_loan_rules_tb");
                }
                break;
            case R.id.maximumLoan:
                if (!hasFocus) {
                    int newMaxLoan = Integer.parseInt(maximumLoan.getText().toString());
                    //Update value on database
                    dbAdapter.updateTableColumnByValue("maximum_amount", newMaxLoan, "group_loan_rules_tb");
                }
                break;
            case R.id.interestRate:
                if (!hasFocus) {
                    int newInterestRate = Integer.parseInt(interestRate.getText().toString());
                    //Update value on database
                    dbAdapter.updateTableColumnByValue("interest_rate", newInterestRate, "group_loan_rules_tb");
                }
                break;
            case R.id.repaymentFrequency:
                if (!hasFocus) {
                    int newRepaymentFrequency = Integer.parseInt(repaymentFrequency.getText().toString());
                    //Update value on database
                    dbAdapter.updateTableColumnByValue("repayment_frequency", newRepaymentFrequency, "group_loan_rules_tb");
                }
                break;
            case R.id.minLoanTerm:
                if (!hasFocus) {
                    int newMinLoanTerm = Integer.parseInt(minLoanTerm.getText().toString());
                    //Update value on database
                    dbAdapter.updateTableColumnByValue("min_loan_term", newMinLoanTerm, "group_loan_rules_tb");
                }
                break;
            case R.id.maxloanTerm:
                if (!hasFocus) {
                    int newMaxLoanTerm = Integer.parseInt(maxLoanTerm.getText().toString());
                    //Update value on database
                    dbAdapter.updateTableColumnByValue("max_loan_term", newMaxLoanTerm, "group_loan_rules_tb");
                }
                break;

            case R.id.percentageForLoanThreshold:
                if (!hasFocus) {
                    int newThresholdPercent = Integer.parseInt(percentageForLoanThreshold.getText().toString());
                    //Update value on database
                    dbAdapter.updateTableColumnByValue("threshold_percent", newThresholdPercent, "group_loan_rules_tb");
                }
                break;
            default:
                int newThresholdPercent = Integer.parseInt(percentageForLoanThreshold.getText().toString());
                //Update value on database
                dbAdapter.updateTableColumnByValue("threshold_percent", newThresholdPercent, "group_loan_rules_tb");
                break;

        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.update_rules_button) {
            // The button has a click listener only for a chairman, but the flag is checked again
            // here and others get a message instead.
            if (isChairman == 1) {
                // the field still focused keeps its edit only once written
                if (getCurrentFocus() instanceof EditText) {
                    onFocusChange(getCurrentFocus(), false);
                }
                // Both receivers are registered before the service starts, so a reply that comes
                // quickly is still received.
                LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(groupRulesReceiver, new IntentFilter("generalGroupRulesUpdateNotification"));
                LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(loanRulesReceiver, new IntentFilter("generalLoanRulesUpdateNotification"));

                //Dialog to show progress
                showWaitingDialog("Inatuma, tafadhali suribiri");

                //Start service
                Intent updateGeneralRulesService = new Intent(this, GeneralRulesUpdaterService.class);
                // Only the general rules service is started here; groupRulesReceiver starts the
                // loan rules service when this one reports success.
                startService(updateGeneralRulesService);
            }else{
                MUNMessage.message(this, "Mwenyekiti pekee ndiye anaweza kubaidili/kuidhinisha hizi sheria");
            }

        }
    }

    /**
     * Builds a new dialog on each call and replaces the fields that point to its title, image and
     * progress bar, so the receivers always update the latest dialog.
     */
    private void showWaitingDialog(String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater layoutInflater = getLayoutInflater();
        View dialogLayout = layoutInflater.inflate(R.layout.waiting_view, null);
        waitingTitleView = (TextView)dialogLayout.findViewById(R.id.titleTextView);
        waitingImageView = (ImageView)dialogLayout.findViewById(R.id.waitingImageView);
        waitingProgressBar = (ProgressBar)dialogLayout.findViewById(R.id.waitingProgressBar);
        builder.setView(dialogLayout);
        builder.setTitle("");
        waitingTitleView.setText(title);
        waitingDialog = builder.create();
        waitingDialog.show();
        // The user can dismiss the dialog. The receivers still set text on its views afterwards,
        // because the fields keep pointing to them.
        waitingDialog.setCancelable(true);
        waitingProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Handles the reply from the general rules stage. Only "Finished" moves on to the loan rules;
     * each error status stops the spinner and shows a message.
     */
    private BroadcastReceiver groupRulesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String status = intent.getStringExtra("localNotificationStatus");
            // A status not listed here changes nothing on screen, but the receiver still
            // unregisters below, so later replies are ignored.
            switch (status) {
                case "Finished":
                    //Group rules are updated, go on with the loan rules
                    Intent generalLoanRulesIntent = new Intent(Settings.this, LoanRuleUpdaterService.class);
                    // The loan rules service starts only when a dialog exists, which is true after
                    // any click, because showWaitingDialog runs before the first service starts.
                    if (waitingDialog != null) {
                        waitingProgressBar.setVisibility(View.VISIBLE);
                        waitingTitleView.setText("Tuna update sheria za mikopo, Subiri...");
                        startService(generalLoanRulesIntent);
                    }
                    break;
                case "No such group":
                    //Show dialog telling the group number is wrong
                    if (waitingDialog != null) {
                        waitingProgressBar.setVisibility(View.GONE);
                        waitingTitleView.setText("Namba ya kikundi si sahahihi");
                    }
                    break;
                case "Data Error":
                    //Show dialog telling the Data Error
                    if (waitingDialog != null) {
                        waitingProgressBar.setVisibility(View.GONE);
                        waitingTitleView.setText("Data error GRU-02");
                    }
                    break;
                case "Network Error":
                    //Show dialog telling connection failed
                    if (waitingDialog != null) {
                        waitingProgressBar.setVisibility(View.GONE);
                        waitingTitleView.setText("Network error: Jaribu tena");
                    }
                    break;
            }
            // Removing the receiver after one reply makes it one-shot; the next click registers it
            // again.
            LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(groupRulesReceiver);
        }
    };

    /**
     * Handles the reply from the loan rules stage, the second and last stage of the upload.
     */
    private BroadcastReceiver loanRulesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String status = intent.getStringExtra("localNotificationStatus");
            switch (status) {
                case "Finished":
                    //Show dialog telling the loan rules are all updated successfully
                    if (waitingDialog != null) {
                        waitingProgressBar.setVisibility(View.GONE);
                        waitingTitleView.setText("Imefanikiwa, sheria mpya zimeboreshwa");

                        //Start other related services
                        Intent loanService = new Intent(getApplicationContext(), GroupLoanService.class);
                        startService(loanService);

                        Intent groupRulesService = new Intent(getApplicationContext(), GroupRulesService.class);
                        startService(groupRulesService);

                        Intent loanRulesService = new Intent(getApplicationContext(), LoanRulesService.class);
                        startService(loanRulesService);
                    }
                    break;
                case "No such group":
                    //Show dialog telling the group number is wrong
                    if (waitingDialog != null) {
                        waitingProgressBar.setVisibility(View.GONE);
                        waitingTitleView.setText("Namba ya kikundi si sahahihi");
                    }
                    break;
                case "Data Error":
                    //Show dialog telling the Data Error
                    if (waitingDialog != null) {
                        waitingProgressBar.setVisibility(View.GONE);
                        waitingTitleView.setText("Data error LRU-02");
                    }
                    break;
                case "Network Error":
                    //Show dialog telling connection failed
                    if (waitingDialog != null) {
                        waitingProgressBar.setVisibility(View.GONE);
                        waitingTitleView.setText("Network error: Jaribu tena");
                    }
                    break;
            }
            LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(loanRulesReceiver);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Covers leaving before the replies arrive, or a general rules failure that leaves the
        // loan rules receiver waiting; unregistering one not registered does nothing.
        LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(groupRulesReceiver);
        LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(loanRulesReceiver);
    }
}
