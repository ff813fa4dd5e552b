/*
 * Shows a list of member or group transactions after asking a background service to refresh them.
 * onCreate reads the operation type from the launching intent and sets the toolbar title.
 * fetchTransactions then registers a local broadcast receiver and starts TransactionsService with
 * that type. When the service broadcasts a status, the receiver hides the progress bar, renders
 * rows from the local database on the finished or network-error outcome, and unregisters itself.
 * Tapping a row opens a read-only detail dialog, and the list header shows the group loan total
 * and the sum of the listed amounts.
 */
package com.zendatro.wamachinga.controllers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zendatro.wamachinga.R;
import com.zendatro.wamachinga.adapters.TransactionsAdapter;
import com.zendatro.wamachinga.models.MUNDatabaseAdapter;
import com.zendatro.wamachinga.models.Transaction;
import com.zendatro.wamachinga.services.TransactionsService;
import com.zendatro.wamachinga.utilities.MUNMessage;
import com.zendatro.wamachinga.utilities.MUNUtilites;

import java.util.ArrayList;

public class TransactionTracker extends AppCompatActivity {
        ListView transactionsList;
        /**
         * Created in onCreate before fetchTransactions runs, so it exists by the time any
         * broadcast triggers displayTransactions.
         */
        MUNDatabaseAdapter databaseAdapter;
        /**
         * Replaced with a new adapter on each displayTransactions call rather than updated in
         * place.
         */
        TransactionsAdapter transactionsAdapter;
        TextView headerTitle;
        /**
         * Made visible in fetchTransactions and hidden on any broadcast, whatever its status
         * string.
         */
        ProgressBar progressBar;

        /**
         * Receives the service's replies on the "transactionNotification" action. Each recognised
         * status removes the receiver, so one fetch gets one handled reply. A status matching no
         * case leaves it registered.
         */
        private BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Get data broadcasted from the service.
                String broadcastedValue = intent.getStringExtra("localNotificationStatus");

                // Hidden before the switch so the spinner goes away even for an unrecognised
                // status.
                progressBar.setVisibility(View.GONE);

                switch (broadcastedValue) {
                    case "Finished":
                        String operationType = intent.getStringExtra("transactionOperationType");
                        displayTransactions(operationType);
                        LocalBroadcastManager.getInstance(TransactionTracker.this).unregisterReceiver(notificationReceiver);
                        break;

                    // A network failure still renders the list from whatever the database already
                    // holds, the same as the finished case.
                    case "Network Error":
                        String operation = intent.getStringExtra("transactionOperationType");
                        displayTransactions(operation);
                        LocalBroadcastManager.getInstance(TransactionTracker.this).unregisterReceiver(notificationReceiver);
                        break;

                    // No list is drawn here; only a toast-style message appears and the list keeps
                    // its previous contents.
                    case "Data Error":
                        MUNMessage.message(getBaseContext(),"Data Error!");
                        LocalBroadcastManager.getInstance(TransactionTracker.this).unregisterReceiver(notificationReceiver);
                        break;

                }
            }
        };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_members);

        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar_id);
        transactionsList = (ListView)findViewById(R.id.membersListView);
        // Inflate list header
        ViewGroup header = (ViewGroup) getLayoutInflater().inflate(R.layout.listview_header,transactionsList,false);
        headerTitle = (TextView)header.findViewById(R.id.headerTitleTextView);
        // With this header at position 0, data rows start at position 1, which is why the click
        // handlers use the id and not the position.
        transactionsList.addHeaderView(header);

        progressBar = (ProgressBar)findViewById(R.id.infoProgressBar);

        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        databaseAdapter = new MUNDatabaseAdapter(TransactionTracker.this);


        // Only the two known types set a specific title. Any other non-empty value leaves the
        // default title, and the fetch is still started.
        String operationType = getIntent().getExtras().getString("transactionOperationType");
        if (!operationType.isEmpty()) {
                switch (operationType) {
                    case "memberTypeTransactions":
                        getSupportActionBar().setTitle("Miamala yangu");
                        break;
                    case "groupTypeTransactions":
                        getSupportActionBar().setTitle("Miamala ya kikundi");
                        break;
                }
        } else {
            // An empty type gets the generic title but is still passed on to the service
            // unchanged.
            getSupportActionBar().setTitle("Miamala");
        }
        fetchTransactions(operationType);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        int id = item.getItemId();

        switch (id){

            // The toolbar's up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                break;

            default:
                // Items other than home go to the superclass, which decides the return value.
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Registers the receiver before starting the service so a reply sent quickly cannot arrive
     * while nothing is listening.
     */
    private void fetchTransactions(String operationType){
        progressBar.setVisibility(View.VISIBLE);

        // Register Broadcaster Receiver
        LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver((notificationReceiver),
                new IntentFilter("transactionNotification")
        );

        Intent intent = new Intent(TransactionTracker.this, TransactionsService.class);
        intent.putExtra("transactionOperationType",operationType);
        startService(intent);
    }

    /**
     * Reads rows from the table matching the type, sums their amounts for the header, and wires
     * row clicks. An unrecognised type changes nothing on screen.
     */
    private void displayTransactions(String operationType){
        ArrayList<Transaction> transactions;
        int amount=0, totalAmount=0;

        // The loan total is read once, whichever branch runs, and shown in both header texts.
        int loanAmount = databaseAdapter.getIntValueFromDB("total_amount","group_loan_tb");
        switch(operationType){
            case "memberTypeTransactions":
                transactions = databaseAdapter.getTransactionData("member_transactions_tb");
                transactionsAdapter = new TransactionsAdapter(getBaseContext(),transactions);
                transactionsList.setAdapter(transactionsAdapter);

                // Sums every row's amount, so rows of 500 and 1500 give a total of 2000. An empty
                // table gives 0.
                for (Transaction transaction: transactions){
                    amount = transaction.getAmount();
                    totalAmount +=amount;
                }
                headerTitle.setText("Mkopo wa Kikundi: "+ MUNUtilites.moneyFormat(loanAmount) +"\nJumla miamala yangu: "+ MUNUtilites.moneyFormat(totalAmount));
                // The list view's id argument is used as the index into the list passed to the
                // adapter; the header row's id is negative.
                transactionsList.setOnItemClickListener((parent,view,position,id) -> {
                    if (id < 0){return;}
                    showDetails(transactions.get((int)id));
                });
                break;

                // Same steps as the member case but reading the group table and with a different
                // header label.
                case "groupTypeTransactions":
                    transactions = databaseAdapter.getTransactionData("group_transactions_tb");
                    transactionsAdapter = new TransactionsAdapter(getBaseContext(),transactions);
                    transactionsList.setAdapter(transactionsAdapter);

                    for (Transaction transaction: transactions){
                        amount = transaction.getAmount();
                        totalAmount +=amount;
                    }
                    headerTitle.setText("Mkopo wa Kikundi: "+ MUNUtilites.moneyFormat(loanAmount) +"\nJumla miamala: "+ MUNUtilites.moneyFormat(totalAmount));

                    transactionsList.setOnItemClickListener((parent,view,position,id) -> {
                        if (id < 0){return;}
                        showDetails(transactions.get((int)id));
                    });
                    break;
        }
    }

    /**
     * Reuses a dialog layout that also has agree and disagree buttons and hides both, so the
     * dialog only displays details.
     */
    public void showDetails(Transaction transaction){

        AlertDialog.Builder builder = new AlertDialog.Builder(TransactionTracker.this);
        String userName,date,operationAmount,operationType;

        View view = getLayoutInflater().inflate(R.layout.dt_more_details_dialog,null);
        builder.setView(view);

        // Getting View values
        ImageButton agreeB = (ImageButton)view.findViewById(R.id.agreeButton);
        ImageButton disagreeB = (ImageButton)view.findViewById(R.id.disagreeButton);
        TextView title = (TextView) view.findViewById(R.id.titleTextView);
        TextView info = (TextView)view.findViewById(R.id.infoTextView);

        title.setText("Maelezo ya Muamala");
        agreeB.setVisibility(View.GONE);
        disagreeB.setVisibility(View.GONE);

        userName = transaction.getUserName();
        date = transaction.getOperationDate();
        // Uses the transaction's text amount here, while the header total uses the integer
        // getAmount.
        operationAmount = transaction.getOperationAmount();
        operationType = transaction.getOperationType();

        // Set  info values
        String infoMessage = "Jina kamili:\t  "+ userName +
                "\nTarehe:\t  "+ date +
                "\nKiasi:\t  "+ operationAmount +
                "\nAina ya muamala:\t  "+ operationType;

        info.setText(infoMessage);

        // The dialog has no buttons of its own and is closed by the usual dialog dismissal.
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Covers leaving before the reply arrives; unregistering a receiver that already removed
        // itself does nothing.
        LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(notificationReceiver);
    }
}
