/*
 * Shows the bank list stored in the local bank_tb table, and fetches it through the Bank service
 * when that table is empty. onResume calls loadBanks. An empty result registers bankReceiver for
 * bankServiceNotification and starts the service. The receiver reads the localNotificationStatus
 * extra, hides the progress bar and, on Finished, calls loadBanks again to reread the table. The
 * receiver's last step unregisters it, and onDestroy unregisters it once more.
 */
package com.zendatro.wamachinga.controllers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.zendatro.wamachinga.R;
import com.zendatro.wamachinga.adapters.BankAdapter;
import com.zendatro.wamachinga.models.BankItem;
import com.zendatro.wamachinga.models.MUNDatabaseAdapter;
import com.zendatro.wamachinga.services.Bank;

import java.util.ArrayList;

public class BankView extends AppCompatActivity {


    /**
     * Opened in onCreate and read by loadBanks on every resume.
     */
    MUNDatabaseAdapter database;
    ListView bankListView;
    ProgressBar progressBar;
    BankAdapter bankAdapter;
    private BroadcastReceiver bankReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The status extra must be present, because a switch on a null String throws
            // NullPointerException.
            String receivedMessage = intent.getStringExtra("localNotificationStatus");
            if (progressBar != null) progressBar.setVisibility(View.GONE);
            switch (receivedMessage) {
                case "Finished": {
                    // Rereads bank_tb. If the table is still empty, loadBanks registers the
                    // receiver again and restarts the service.
                    loadBanks();
                    LocalBroadcastManager.getInstance(BankView.this.getBaseContext()).registerReceiver(bankReceiver, new IntentFilter("bankServiceNotification"));
                }

                break;
                case "Network Error": {

                }
                break;
                case "Data Error": {
                    Toast.makeText(BankView.this.getBaseContext(), "Data error!", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            LocalBroadcastManager.getInstance(BankView.this.getBaseContext()).unregisterReceiver(bankReceiver);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_members);
        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar_id);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The toolbar is installed, titled and given an up button when the theme gives no action
        // bar of its own.
        if (getSupportActionBar() == null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle("Benki ");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            toolbar.setTitleTextColor(Color.WHITE);
        }
        database = new MUNDatabaseAdapter(BankView.this);
        bankListView = (ListView) findViewById(R.id.membersListView);
        // This second lookup replaces the bar found above, so infoProgressBar is the one that
        // loadBanks and the receiver hide.
        progressBar = (ProgressBar) findViewById(R.id.infoProgressBar);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading on every resume rebuilds the list each time the screen comes back to the front.
        loadBanks();
    }

    private void loadBanks() {

        final ArrayList<BankItem> list = database.getBankList("bank_tb");
        // A non-empty table is shown directly, and the service is started only when nothing is
        // stored locally.
        if (list.size() > 0) {
            bankAdapter = new BankAdapter(getBaseContext(), list);
            bankListView.setAdapter(bankAdapter);
            progressBar.setVisibility(View.GONE);
            bankListView.setOnItemClickListener((adapterView, view, i, l) -> {
                BankItem item = list.get((int)l);
            });
        } else {

            // Registering before startService means the reply cannot arrive while no receiver is
            // listening.
            LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(bankReceiver, new IntentFilter("bankServiceNotification"));
            startService(new Intent(BankView.this, Bank.class));
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Covers leaving before the reply arrives; unregistering a receiver that already removed
        // itself does nothing.
        LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(bankReceiver);
    }
}
