package com.zendatro.wamachinga.controllers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zendatro.wamachinga.R;
import com.zendatro.wamachinga.adapters.NonPaidLoansAdapter;
import com.zendatro.wamachinga.models.LoanHistoryItem;
import com.zendatro.wamachinga.models.MUNDatabaseAdapter;
import com.zendatro.wamachinga.services.NonPaidLoansService;

import java.util.ArrayList;

/**
 * Lists the user's unpaid loans. NonPaidLoansService fetches them and signals through
 * "nonPaidLoansNotification", and the list is then read from the local table.
 */
public class NonPaidLoans extends AppCompatActivity{
    ProgressBar progressBar;
    ListView listView;
    TextView countView;
    NonPaidLoansAdapter loansAdapter;
    MUNDatabaseAdapter databaseAdapter;
    Bundle loanExtras;
    /**
     * Error statuses only hide the progress bar, so the list stays empty. The receiver unregisters
     * after the first broadcast.
     */
    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String localNotificationStatus = intent.getStringExtra("localNotificationStatus");
            switch (localNotificationStatus){
                case "Network Error":
                    progressBar.setVisibility(View.GONE);
                    break;
                case "Data Error":
                    progressBar.setVisibility(View.GONE);
                    break;
                case "Finished":
                    // Reads the table the service fills, so it runs only on "Finished".
                    loadLoans();
                    //Stop progress bar
                    progressBar.setVisibility(View.GONE);
                    break;
            }
            //Unregister the receiver once everything is done
            LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(resultReceiver);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the members layout and its view ids.
        setContentView(R.layout.activity_members);
        Toolbar toolbar = (Toolbar)findViewById(R.id.app_bar_id);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Mikopo yangu");
        toolbar.setTitleTextColor(Color.WHITE);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowHomeEnabled(true);
        //Initialize Local Database
        databaseAdapter = new MUNDatabaseAdapter(this);
        //Initialize bundle
        loanExtras = new Bundle();
        //Listview
        listView = (ListView)findViewById(R.id.membersListView);
        progressBar = (ProgressBar)findViewById(R.id.infoProgressBar);
        ViewGroup header = (ViewGroup)getLayoutInflater().inflate(R.layout.listview_header,listView,false);
        //Count View : Number of loans
        countView = (TextView)header.findViewById(R.id.headerTitleTextView);
        // The header occupies row 0, so every list position is one higher than its loan's index in
        // data.
        listView.addHeaderView(header);
        //Show progress bar
        progressBar.setVisibility(View.VISIBLE);
        //Start broadcast receiver after the web service has done processing things
        LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(resultReceiver, new IntentFilter("nonPaidLoansNotification"));
        //Start the service
        startService(new Intent(this, NonPaidLoansService.class));
    }

    //IF the back (UP) button of the Action Bar is pressed here
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //Load loans
    private void loadLoans(){
        //Load loans from the database thru the adapter
        ArrayList<LoanHistoryItem> data = databaseAdapter.getAllUnPaidLoans("unpaid_laons_tb");
        loansAdapter = new NonPaidLoansAdapter(getBaseContext(),data);
        //attach the adapter
        listView.setAdapter(loansAdapter);
        //Change loans count text view
        countView.setText("Idadi ya mikopo  "+data.size());
        //Stop progress bar
        progressBar.setVisibility(View.GONE);
        //What happens when we click loan
        listView.setOnItemClickListener((adapterView, row, position, id) -> {
            Intent intent = new Intent(NonPaidLoans.this, LoanHistory.class);
            // The row id is used here, not the position, because the position counts the header
            // row; the header's own id is negative.
            if (id < 0){return;}
            LoanHistoryItem loanHistoryItem = data.get((int)id);
            //Put the loan details into bundle
            loanExtras.putSerializable("loanHistoryDataKey", loanHistoryItem);
            intent.putExtras(loanExtras);
            startActivity(intent);
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Covers leaving before any broadcast arrives. LocalBroadcastManager ignores unregistering
        // a receiver that is not registered, so this is harmless after onReceive.
        LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(resultReceiver);
    }
}
