/*
 * Shows the repayment details of one loan passed in the starting intent. onCreate registers
 * detailsReceiver for singleLoanDetailsNotification. It then calls showLoanDetails, which computes
 * a monthly repayment from the loan rule's interest rate and writes one prepared record into
 * loan_history_tb after clearing older rows. When a Finished status arrives, the receiver adds a
 * heading row and calls populateHistory. That method reads loan_history_tb back into row maps,
 * binds them through a SimpleAdapter and sets the title to the total repayment and the loan
 * amount. The receiver unregisters itself after the first status it gets.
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
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zendatro.wamachinga.R;
import com.zendatro.wamachinga.models.LoanHistoryItem;
import com.zendatro.wamachinga.models.LoanRequestPreparationItem;
import com.zendatro.wamachinga.models.LoanRule;
import com.zendatro.wamachinga.models.MUNDatabaseAdapter;
import com.zendatro.wamachinga.utilities.MUNUtilites;

import java.util.ArrayList;
import java.util.HashMap;

public class LoanHistory extends AppCompatActivity {


    MUNDatabaseAdapter database;
    ListView historyList;
    TextView titleText;
    /**
     * Backs the SimpleAdapter. The heading row is added first, so it shows as the first row of the
     * list.
     */
    ArrayList<HashMap<String, String>> historyRows = new ArrayList<>();
    HashMap<String, String> rowMap = new HashMap<>();
    /**
     * These are static, so the last values loaded are shared by every instance of this screen.
     */
    static int loanAmount, loanDuration;
    ProgressBar progressBar;
    LoanRequestPreparationItem preparationItem;
    LoanRule loanRule;
    private BroadcastReceiver detailsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the status extra makes this switch throw NullPointerException.
            String receivedMessage = intent.getStringExtra("localNotificationStatus");
            switch (receivedMessage) {
                case "Finished": {
                    // The heading row uses the same keys as the data rows, with column labels as
                    // values, so the same item layout shows the column titles.
                    rowMap.put("Mkopo", "Mkopo");
                    rowMap.put("Riba", "Riba");
                    rowMap.put("Rejesho", "Rejesho Mwezi");
                    rowMap.put("Tarehe", "Tarehe Kulipa");
                    rowMap.put("Iliyolipwa", "Iliyolipwa");
                    rowMap.put("Baki", "Baki");
                    rowMap.put("Miezi", "Miezi");
                    // Added before populateHistory appends the data rows beneath it.
                    historyRows.add(rowMap);
                    populateHistory(LoanHistory.this, "loanHistory");
                    progressBar.setVisibility(View.GONE);
                }
                break;
                case "Network Error": {

                    progressBar.setVisibility(View.GONE);
                }
                break;
                case "Data Error": {
                    progressBar.setVisibility(View.GONE);
                }
            }
            LocalBroadcastManager.getInstance(LoanHistory.this.getBaseContext()).unregisterReceiver(detailsReceiver);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan_simulation);
        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar_id);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setTitle("Mkopo");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        database = new MUNDatabaseAdapter(LoanHistory.this);
        // Must be set before showLoanDetails runs, because that method reads the interest rate.
        loanRule = database.getGroupAndLoanRules();
        historyList = (ListView) findViewById(R.id.list);
        titleText = (TextView) findViewById(R.id.topTitle);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);


        progressBar.setVisibility(View.VISIBLE);
        // Registered before showLoanDetails runs, so nothing sent during or after it is missed.
        LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(detailsReceiver, new IntentFilter("singleLoanDetailsNotification"));
        // The starting intent must carry extras holding a LoanHistoryItem under
        // loanHistoryDataKey; otherwise this line throws.
        showLoanDetails((LoanHistoryItem)getIntent().getExtras().getSerializable("loanHistoryDataKey"));

    }


    public void showLoanDetails(LoanHistoryItem item) {
        preparationItem =new LoanRequestPreparationItem();
        // The rule's rate is truncated to a whole percent, so 12.5 becomes 12.
        int ribaValue = (int) loanRule.getInterestRate();
        // Principal plus one flat interest charge is spread over the duration. For example, rate
        // 10, amount 100000 and 10 months give 1.1 * 100000 / 10 = 11000. The division is done in
        // double, so a zero duration gives Infinity or NaN rather than an exception.
        double rejesho = (ribaValue / 100.00 + 1) * item.getAmount() / item.getDuration();
        preparationItem = new LoanRequestPreparationItem();
        preparationItem.setKiasiChaMkopo(item.getAmount());
        preparationItem.setRiba(ribaValue);
        // The cast truncates toward zero. Infinity becomes Integer.MAX_VALUE and NaN becomes 0.
        preparationItem.setRejesho((int)rejesho);
        // The date stored is today's date from MUNUtilites.getCurrentDate, not a date taken from
        // the loan.
        preparationItem.setTarehe(MUNUtilites.getCurrentDate());
        // The paid and remaining amounts both start at zero.
        preparationItem.setKiasiKililicholipwa(0);
        preparationItem.setKiasiKilichobaki(0);
        preparationItem.setMalezo(item.getDescription());
        preparationItem.setMudaWaMkopo(item.getDuration());
        // Clearing first keeps the table limited to this one loan, so populateHistory reads back
        // only its rows.
        database.deleteOldData("loan_history_tb");
        database.populateLoanRequestInfo(preparationItem, item.getRequestUUId(), "loan_history_tb");

    }


    private void populateHistory(Context context, String instruction) {
        // Positions 0 to 3 of each inner list fill Mkopo, Riba, Rejesho and Tarehe. Position 4
        // fills Iliyolipwa only for loanHistory, so rows need five values in that case.
        ArrayList<ArrayList<String>> content = database.getLoanSimulationData("loan_history_tb");
        for (int i = 0; i < content.size(); i++) {
            ArrayList<String> request = content.get(i);
            HashMap<String, String> requestMap = new HashMap<>();
            String mkopo = request.get(0);
            String riba = request.get(1);
            String rejesho = request.get(2);
            String tarehe = request.get(3);
            requestMap.put("Mkopo", mkopo);
            requestMap.put("Riba", riba);
            requestMap.put("Rejesho", rejesho);
            requestMap.put("Tarehe", tarehe);
            switch (instruction) {
                case "loanHistory": {
                    String iliyolipwa = request.get(4);
                    requestMap.put("Iliyolipwa", iliyolipwa);
                }
                break;
            }
            historyRows.add(requestMap);
        }
        SimpleAdapter adapter = createAdapter(context, instruction);
        historyList.setAdapter(adapter);
        // The title values are read back from loan_history_tb rather than taken from the intent's
        // item.
        int rejeshoVal = database.getIntValueByGiven("rejesho", "loan_history_tb");
        loanDuration = database.getIntValueByGiven("muda_wa_mkopo", "loan_history_tb");
        loanAmount = database.getIntValueByGiven("mkopo", "loan_history_tb");
        // Total repayment is the duration times the monthly repayment, so 10 months of 11000 give
        // 110000.
        rejeshoVal = loanDuration * rejeshoVal;
        titleText.setText("Rejesho: "+MUNUtilites.moneyFormat(rejeshoVal) + "\nMkopo:" + MUNUtilites.moneyFormat(loanAmount));
    }

    /**
     * Returns null for any instruction other than "loanHistory" or "loanSimulation".
     */
    private SimpleAdapter createAdapter(Context context, String instruction) {
        SimpleAdapter adapter = null;
        switch (instruction) {
            case "loanHistory": {
                // Binds the five row keys to the five text views of each list item.
                adapter = new SimpleAdapter(context, historyRows, R.layout.loan_simulation_list,
                        new String[]{"Mkopo", "Riba", "Rejesho", "Tarehe", "Iliyolipwa"},
                        new int[]{R.id.mkopoTextView, R.id.ribaTextView, R.id.rejeshoTextView, R.id.tareheTextView, R.id.iliyolipwaTextView});
            }
            break;
            case "loanSimulation":
                adapter = new SimpleAdapter(context, historyRows, R.layout.loan_simulation_list,
                        new String[]{"Mkopo", "Riba", "Rejesho", "Tarehe", "Iliyolipwa"},
                        new int[]{R.id.mkopoTextView, R.id.ribaTextView, R.id.rejeshoTextView, R.id.tareheTextView});
                break;
        }

        return adapter;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The toolbar's up button behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
