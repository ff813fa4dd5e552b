/*
 * Shows a summary of a member's personal withdrawal requests and leads to the deposit and
 * withdrawal screens. onCreate loads loanRule, wires both buttons to onClick, blanks the three
 * summary views, registers withdrawsReceiver and then starts AllPersonalWithdrawService. When the
 * service broadcasts a status, the receiver hides the progress bar and, on "Finished", reads
 * all_personal_withdraw_tb to fill the views. The deposit button opens a dialog of deposit actions
 * that lead to LoanOpInstructions, while the withdraw button goes straight to
 * PersonalSavingsWithdraw.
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
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zendatro.wamachinga.R;
import com.zendatro.wamachinga.models.LoanRule;
import com.zendatro.wamachinga.models.MUNDatabaseAdapter;
import com.zendatro.wamachinga.models.PersonalWithdrawItem;
import com.zendatro.wamachinga.services.AllPersonalWithdrawService;
import com.zendatro.wamachinga.utilities.MUNMessage;
import com.zendatro.wamachinga.utilities.MUNUtilites;

import java.util.ArrayList;

public class LoanSavings extends AppCompatActivity implements View.OnClickListener{

    Button depositButton, withdrawButton;
    TextView requestSummaryView, approvedView, pendingView;
    MUNDatabaseAdapter databaseAdapter;
    LoanRule loanRule;
    /**
     * Null until the receiver handles a "Finished" status.
     */
    ArrayList<PersonalWithdrawItem> withdraws;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loan_saving_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar_id);
        setSupportActionBar(toolbar);

        getSupportActionBar().setTitle(" ");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // init
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // init db
        this.databaseAdapter = new MUNDatabaseAdapter(this);
        this.loanRule = this.databaseAdapter.getGroupAndLoanRules();
        // references
        depositButton = (Button) findViewById(R.id.depositCashButton);
        depositButton.setOnClickListener(this);
        withdrawButton = (Button) findViewById(R.id.withdrawCashButton);
        withdrawButton.setOnClickListener(this);
        // text areas
        requestSummaryView = (TextView) findViewById(R.id.ulichokopaTextView);
        approvedView = (TextView) findViewById(R.id.ulicholipaTextView);
        pendingView = (TextView) findViewById(R.id.ulichocheleweshaTextView);

        // init
        requestSummaryView.setText("");
        approvedView.setText("");
        pendingView.setText("");

        // broadcast receiver
        LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(withdrawsReceiver,
                new IntentFilter("allPersonalWithdrawsNotification"));
        // service
        Intent withdrawService = new Intent(this, AllPersonalWithdrawService.class);
        // The receiver is registered just above, before the service starts, so an early broadcast
        // from the service is not missed.
        startService(withdrawService);
    }

    // listener
    private BroadcastReceiver withdrawsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String status = intent.getStringExtra("localNotificationStatus");
            // The bar is hidden for every status, including ones with no case below, so a reply of
            // any kind ends the wait.
            progressBar.setVisibility(View.GONE);
            switch (status){
                case "Finished":
                    // from db
                    String tbName = "all_personal_withdraw_tb";
                    // The list gives the count, the total and the date. The date is taken from the
                    // first element, so it is the latest only if getAllPersonalWithdraws returns
                    // the newest first. An empty list leaves the date blank and the total 0.
                    withdraws = databaseAdapter.getAllPersonalWithdraws(tbName);
                    // init values
                    double totalRequested = 0;
                    String lastRequestDate = "";
                    if (withdraws.size() > 0) lastRequestDate = withdraws.get(0).getDateCreated();
                    // calculate totalRequested
                    for(PersonalWithdrawItem withdrawItem: withdraws) totalRequested += withdrawItem.getAmount();
                    // The approved and pending totals are asked of the database by the approved
                    // flag (1 and 0) rather than summed from the list. Example: requests of 1000
                    // and 2500 give a requested total of 3500 from the loop.
                    int approvedAmount = databaseAdapter.getTotalAmountBy("approved",1,tbName);
                    int pendingAmount = databaseAdapter.getTotalAmountBy("approved",0,tbName);
                    // initialization
                    String requestSummary = "Umeomba mara: "+withdraws.size()+"\nTarehe ya mwisho:\n"+lastRequestDate+
                            "\nJumla Umeomba:\nKiasi ="+MUNUtilites.moneyFormat((int) totalRequested);
                    requestSummaryView.setText(requestSummary);
                    approvedView.setText("Iliyokubaliwa:\nKiasi = "+MUNUtilites.moneyFormat(approvedAmount));
                    pendingView.setText("Inayosubiri idhini:\nKiasi = "+MUNUtilites.moneyFormat(pendingAmount));
                    break;
                case "Data Error":
                    // just show a note
                    MUNMessage.message(getBaseContext(), "Data Error!");
                    break;
                case "Network Error":
                    // A network failure replaces only the summary text; the approved and pending
                    // views stay blank.
                    requestSummaryView.setText("Kuna tatizo la mtandao, Tafadhali jaribu tena!");
                    break;
                default:
                    break;
            }
            // unregister
            LocalBroadcastManager.getInstance(LoanSavings.this).unregisterReceiver(withdrawsReceiver);
        }
    };

    // show dialog for user to select operation instructions
    private void showOperationDialog(String whichOne){
        // for deposit
        ArrayAdapter<CharSequence> adapter = null;
        // Only "deposit" gets an adapter. Any other value leaves it null, so the dialog's list
        // shows no rows.
        switch (whichOne) {
            case "deposit":
                adapter = ArrayAdapter.createFromResource(this,
                        R.array.deposit_transaction_array, android.R.layout.simple_list_item_1);
                break;
            default:
                break;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.user_money_selecttion_menu, null);
        builder.setView(dialogView);

        ListView listView = (ListView) dialogView.findViewById(R.id.userGuideListView);
        listView.setAdapter(adapter);
        final AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.show();

        // Choices are matched by label text, so these cases must equal entries of
        // deposit_transaction_array exactly. Each of the three passes its label as the
        // loanSavingsOperationType extra, and any other label only closes the dialog.
        listView.setOnItemClickListener((adapterView, view, i, l) -> {
            dialog.dismiss();
            String listSelection = listView.getItemAtPosition(i).toString();
            Intent intent;
            switch (listSelection) {
                case "Weka Fedha":
                case "Tuma Mchango":
                case "Nunua Hisa":
                    intent = new Intent(LoanSavings.this, LoanOpInstructions.class);
                    intent.putExtra("loanSavingsOperationType", listSelection);
                    startActivity(intent);
                    break;

                default:
                    break;
            }
        });
    }

    // destroy
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Covers an activity destroyed before the service replies, while the receiver has not yet
        // unregistered itself.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(withdrawsReceiver);
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        // Deposit goes through the choice dialog first; withdraw opens PersonalSavingsWithdraw
        // directly.
        switch (view.getId()) {
            case R.id.depositCashButton:
                showOperationDialog("deposit");
                break;
            case R.id.withdrawCashButton:
                intent = new Intent(LoanSavings.this, PersonalSavingsWithdraw.class);
                startActivity(intent);
                break;
        }
    }
}
