/*
 * Shows a summary of unpaid loans. onCreate reads the loan rule from the local database, blanks
 * the four labels, registers loansReceiver for nonPaidLoansNotification and starts
 * NonPaidLoansService. When a status broadcast arrives, the receiver hides the progress bar. On
 * Finished it reads unpaid_laons_tb and fills the labels with the loan count, the first loan's
 * start date, the amount borrowed and the amount owed. The receiver unregisters itself after any
 * status, and the two buttons open NonPaidLoans and LoanRequest.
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
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zendatro.wamachinga.R;
import com.zendatro.wamachinga.models.LoanHistoryItem;
import com.zendatro.wamachinga.models.LoanRule;
import com.zendatro.wamachinga.models.MUNDatabaseAdapter;
import com.zendatro.wamachinga.services.NonPaidLoansService;
import com.zendatro.wamachinga.utilities.MUNMessage;
import com.zendatro.wamachinga.utilities.MUNUtilites;

import java.util.ArrayList;

public class LoanCredits extends AppCompatActivity implements View.OnClickListener {


    ProgressBar progressBar;
    Button loanRequestButton, loanHistoryButton;
    MUNDatabaseAdapter database;
    ArrayList<LoanHistoryItem> unpaidLoans;
    TextView loanCountText, outstandingText, settledText, delayedText;
    /**
     * Read once in onCreate. Its interest rate is applied to each loan when the receiver totals
     * the amount owed.
     */
    LoanRule loanRule;
    private BroadcastReceiver loansReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the status extra makes this switch throw NullPointerException.
            String receivedMessage = intent.getStringExtra("localNotificationStatus");
            progressBar.setVisibility(View.GONE);
            switch (receivedMessage) {
                case "Finished": {
                    unpaidLoans = database.getAllUnPaidLoans("unpaid_laons_tb");
                    String date = "";
                    // With no unpaid loans, the date stays an empty string and both totals stay
                    // zero.
                    if (unpaidLoans.size() > 0)
                    date = unpaidLoans.get(0).getStartDate();
                    // Totals are summed as doubles and truncated to int only for display, so
                    // 1500.9 is shown as 1500.
                    double totalAmount = 0;
                    double totalOutstanding = 0;
                    for (LoanHistoryItem item: unpaidLoans){
                        totalAmount += item.getAmount();
                        // Each loan's owed amount comes from MUNUtilites.rejesho, given the rule's
                        // interest rate and that loan's amount, and is added to the running total.
                        totalOutstanding +=  MUNUtilites.rejesho(loanRule.getInterestRate(), item.getAmount());
                    }
                    loanCountText.setText("Mikopo: " + unpaidLoans.size() + "\nTarehe ya mkopo:\n" + MUNUtilites.formatMyDate(date) +
                             "\nJumla Umekopa:\nKiasi =" + MUNUtilites.moneyFormat(((int)totalAmount)));
                    outstandingText.setText("Jumla Unaodaiwa:\nKiasi = " + MUNUtilites.moneyFormat((int) totalOutstanding));
                    // The paid and delayed labels always show zero here.
                    settledText.setText("Iliyolipwa:\nKiasi = " +  MUNUtilites.moneyFormat(0));
                    delayedText.setText("Iliyocheleweshwa:\nKiasi = "  +  MUNUtilites.moneyFormat(0));
                }
                break;
                case "Network Error": {
                    loanCountText.setText("Kuna tatizo la mtandao, Tafadhali jaribu tena!");
                }
                break;
                case "Data Error": {
                    MUNMessage.message(getBaseContext(), "Data Error 8001");
                }
            }
            // Runs after every status, including unknown ones, so each service start is answered
            // by at most one handled reply.
            LocalBroadcastManager.getInstance(LoanCredits.this).unregisterReceiver(loansReceiver);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loan_credit_activity);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar_id);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(" ");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        database = new MUNDatabaseAdapter(LoanCredits.this);
        // Loaded before the request is started, so loanRule is already set when the receiver uses
        // it.
        loanRule = database.getGroupAndLoanRules();
        loanRequestButton = (Button) findViewById(R.id.loanRequestButton);
        loanRequestButton.setOnClickListener(LoanCredits.this);
        loanHistoryButton = (Button) findViewById(R.id.loanHistoryButton);
        loanHistoryButton.setOnClickListener(LoanCredits.this);
        loanCountText = (TextView) findViewById(R.id.ulichokopaTextView);
        outstandingText = (TextView) findViewById(R.id.unachodaiwaTextView);
        settledText = (TextView) findViewById(R.id.ulicholipaTextView);
        delayedText = (TextView) findViewById(R.id.ulichocheleweshaTextView);

        //Blank Labels
        loanCountText.setText("");
        outstandingText.setText("");
        settledText.setText("");
        delayedText.setText("");

        //Reciever for result
        LocalBroadcastManager.getInstance(LoanCredits.this.getBaseContext()).registerReceiver(loansReceiver, new IntentFilter("nonPaidLoansNotification"));
        progressBar.setVisibility(View.VISIBLE);
        startService(new Intent(LoanCredits.this, NonPaidLoansService.class));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Needed when the screen closes before the service replies and the receiver is still
        // registered.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(loansReceiver);
    }

    @Override
    public void onClick(View view) {
        // Both buttons share this listener and are told apart by their view id.
        switch (view.getId()) {
            case R.id.loanHistoryButton:
                startActivity(new Intent(this, NonPaidLoans.class));
                break;
            case R.id.loanRequestButton:
                startActivity(new Intent(this, LoanRequest.class));
        }
    }
}
