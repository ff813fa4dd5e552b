/*
 * Shows a loan repayment schedule read from a local database table and lets the user submit that
 * loan as a request to a background service. onCreate builds the list header and its buttons and
 * seeds the list with a label row. populateSimulation then fills the rows from the table, binds
 * them through createAdapter and loads the amount, duration and description into static fields.
 * The send branch of onClick packs those fields, with the stored phone and group id, into a
 * LoanItem, registers statusReceiver and starts WithdrawRequest. The receiver handles one status
 * broadcast, records failed requests at most once per request id, and returns to the main screen.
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zendatro.wamachinga.R;
import com.zendatro.wamachinga.models.LoanItem;
import com.zendatro.wamachinga.models.MUNDatabaseAdapter;
import com.zendatro.wamachinga.services.WithdrawRequest;
import com.zendatro.wamachinga.utilities.MUNMessage;
import com.zendatro.wamachinga.utilities.MUNUtilites;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class LoanSimulation extends AppCompatActivity implements View.OnClickListener {

    MUNDatabaseAdapter databaseAdapter;
    ListView listView;
    Button sendButton, cancelButton, repeatButton;
    TextView loanAmountText, totalPaymentText;
    ProgressBar progressBar;

    /**
     * Static, so all instances share them; populateSimulation writes them and the send branch of
     * onClick reads them, so sending relies on populateSimulation having run first, as it does in
     * onCreate.
     */
    static String loanDescription;
    static int loanAmount;
    static int loanDuration;

    /**
     * Element 0 is the label row added in onCreate; the data rows follow it in table order.
     */
    ArrayList<HashMap<String, String>> simulationRows = new ArrayList<>();
    /**
     * Uses the same keys as the data rows, so the adapter binding shows the labels as the first
     * list row, under the header view.
     */
    HashMap<String, String> rowLabels = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan_simulation);

        Toolbar toolbar = findViewById(R.id.app_bar_id);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);

        getSupportActionBar().setTitle("Mkopo");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        databaseAdapter = new MUNDatabaseAdapter(this);

        listView = findViewById(R.id.list);
        // The list is passed as parent only so layout params resolve; attachToRoot is false
        // because the header is attached by addHeaderView below.
        ViewGroup header = (ViewGroup) getLayoutInflater().inflate(R.layout.loan_simulation_header, listView, false);

        repeatButton = header.findViewById(R.id.repeatLoanSimulation);
        sendButton = header.findViewById(R.id.sendLoanApplication);
        cancelButton = header.findViewById(R.id.cancelOperation);
        loanAmountText = header.findViewById(R.id.requestLoanAmountTxt);

        progressBar = findViewById(R.id.progressBar);
        // Stays visible until populateSimulation finishes loading and hides it.
        progressBar.setVisibility(View.VISIBLE);
        loanAmountText.setText("");
        totalPaymentText = header.findViewById(R.id.totalPaymentTxt);
        totalPaymentText.setText("");

        repeatButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // Added here, before populateSimulation sets the adapter, since older platform versions
        // reject header views added after setAdapter.
        listView.addHeaderView(header);

        rowLabels.put("Mkopo", "Mkopo");
        rowLabels.put("Riba", "Riba");
        rowLabels.put("Rejesho", "Rejesho Mwezi");
        rowLabels.put("Tarehe", "Tarehe Kulipa");
        rowLabels.put("Iliyolipwa", "Iliyolipwa");
        rowLabels.put("Baki", "Baki");
        rowLabels.put("Miezi", "Miezi");
        simulationRows.add(rowLabels);

        String activity = "loanSimulation";
        populateSimulation(this, activity);
    }

    /**
     * Each database row is a list of strings in which positions 0 to 3 are loan, interest,
     * repayment and date; position 4 is read only for "loanHistory", so a shorter row would throw
     * there.
     */
    private void populateSimulation(Context context, String activity){
        String table = "loan_simulation_table_tb";
        ArrayList<ArrayList<String>> simulationData = databaseAdapter.getLoanSimulationData(table);

        int len = simulationData.size();

        for(int i = 0; i < len; i++){
            ArrayList<String> simulationRow = simulationData.get(i);
            HashMap<String, String> rowResults = new HashMap<>();

            String mkopo = simulationRow.get(0);
            String riba = simulationRow.get(1);
            String rejesho = simulationRow.get(2);
            String tarehe = simulationRow.get(3);

            rowResults.put("Mkopo", mkopo);
            rowResults.put("Riba", riba);
            rowResults.put("Rejesho", rejesho);
            rowResults.put("Tarehe", tarehe);

            // With "loanSimulation", as passed from onCreate, no case matches and the row keeps
            // just its four entries.
            switch (activity){
                case "loanHistory":
                    String iliyolipwa = simulationRow.get(4);
                    rowResults.put("Iliyolipwa", iliyolipwa);
                    break;

            }
            simulationRows.add(rowResults);
        }

        SimpleAdapter adapter = createAdapter(context, activity);
        listView.setAdapter(adapter);

        //display total payment including intereset
        int monthlyRepay = databaseAdapter.getIntValueByGiven("rejesho", table);
        // These read single values from the same table as the rows; the stored amount and duration
        // later go into the outgoing LoanItem.
        loanDuration = databaseAdapter.getIntValueByGiven("muda_wa_mkopo", table);
        loanAmount = databaseAdapter.getIntValueByGiven("mkopo", table);
        loanDescription = databaseAdapter.getStoredDBStringBy("maelezo", table);

        // For example, a monthly repayment of 50000 over 12 months gives a total of 600000; both
        // factors are ints, so a very large product would overflow.
        int totalPayment = monthlyRepay * loanDuration;

        loanAmountText.setText("Kopa\nKiasi = " + MUNUtilites.moneyFormat(loanAmount));
        totalPaymentText.setText("Rejesha\nKiasi = " + MUNUtilites.moneyFormat(totalPayment));

        progressBar.setVisibility(View.GONE);
    }

    /**
     * Picks the column binding by the activity string and returns null when the string matches
     * neither case.
     */
    private SimpleAdapter createAdapter(Context context, String activity){
        SimpleAdapter simpleAdapter = null;
        switch (activity){
            case "loanSimulation":
                simpleAdapter = new SimpleAdapter(context, simulationRows,
                        R.layout.loan_simulation_list, new String[]{"Mkopo", "Riba", "Rejesho", "Tarehe", "Iliyolipwa"},
                        new int[]{R.id.mkopoTextView, R.id.ribaTextView, R.id.rejeshoTextView, R.id.tareheTextView});
                break;
            case "loanHistory":
                simpleAdapter = new SimpleAdapter(context, simulationRows,
                        R.layout.loan_simulation_list, new String[]{"Mkopo", "Riba", "Rejesho", "Tarehe", "Iliyolipwa"},
                        new int[]{R.id.mkopoTextView, R.id.ribaTextView, R.id.rejeshoTextView, R.id.tareheTextView, R.id.iliyolipwaTextView});
                break;
        }
        return simpleAdapter;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow, enabled in onCreate, behaves like the back key.
        switch (item.getItemId()){
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.repeatLoanSimulation:
                // Returns to the previous screen so the user can enter the simulation again.
                super.onBackPressed();
                break;
            case R.id.cancelOperation:
                openMainScreen();
                break;
            case R.id.sendLoanApplication:
                // request for withdraw or loan
                progressBar.setVisibility(View.VISIBLE);

                String phone = databaseAdapter.getStoredUserInfo("phone", "user_info_tb");
                int groupId = databaseAdapter.getIntValueFromDB("group_id", "user_info_tb");
                LoanItem loanSimIntentLoanItem = new LoanItem();
                // A UUID with its dashes removed is 32 hex characters; keeping the first 8 gives
                // an id such as "3f9a0c12" that is used to spot duplicate failure records.
                String requestId = UUID.randomUUID().toString().replace("-", "").substring(0,8);

                loanSimIntentLoanItem.setAmount(loanAmount);
                loanSimIntentLoanItem.setLoanDuration(loanDuration);
                loanSimIntentLoanItem.setDescription(loanDescription);
                loanSimIntentLoanItem.setRequestId(requestId);
                loanSimIntentLoanItem.setGroupId(groupId);
                loanSimIntentLoanItem.setPhone(phone);

                // Registered before the service starts so the status broadcast cannot arrive
                // before anyone is listening; the action name must match the one the service
                // sends.
                LocalBroadcastManager.getInstance(this.getBaseContext()).registerReceiver(statusReceiver,
                        new IntentFilter("loanRequestNotification"));
                Intent withdrawServiceIntent = new Intent(this, WithdrawRequest.class);
                // The receiver reads the item back under this same key, so the two keys must stay
                // identical.
                withdrawServiceIntent.putExtra("loanRequstItemData", loanSimIntentLoanItem);
                startService(withdrawServiceIntent);
                break;
        }
    }

    /**
     * Expects a status string and the LoanItem in the broadcast; it hides the progress bar for any
     * status, but only the four listed ones show a message and navigate away.
     */
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String status = intent.getStringExtra("localNotificationStatus");
            LoanItem loanItemNotificationData = (LoanItem) intent.getSerializableExtra("loanRequstItemData");

            progressBar.setVisibility(View.GONE);

            // A missing status extra would be null and make this switch throw.
            switch (status){
                case "Finished":
                    MUNMessage.message(getBaseContext(), "Hongera, Ombi lako limetumwa");
                    openMainScreen();
                    break;
                case "Network Error":
                    MUNMessage.message(getBaseContext(), "Ombi lako litatumwa baadae kidogo");
                    // Looks up the request id first so repeated failure broadcasts for one request
                    // store only a single row.
                    if(!databaseAdapter.checkITemExistanceInDB("request_uuid",
                            loanItemNotificationData.getRequestId(), "failed_loan_req_tb")){
                        databaseAdapter.trackFailedLoanRequest(loanItemNotificationData, "failed_loan_req_tb");
                    }
                    openMainScreen();
                    break;
                case "Unknown status":
                    Toast.makeText(getBaseContext(), "Unknown error, Tafadhali tufahamishe tatizo hili",
                            Toast.LENGTH_SHORT).show();
                    if(!databaseAdapter.checkITemExistanceInDB("request_uuid",
                            loanItemNotificationData.getRequestId(), "failed_loan_req_tb")){
                        databaseAdapter.trackFailedLoanRequest(loanItemNotificationData, "failed_loan_req_tb");
                    }
                    openMainScreen();
                    break;
                case "Data Error":
                    Toast.makeText(getBaseContext(), "Withdraw Data error!, Tafadhali tufahamishe",
                            Toast.LENGTH_SHORT).show();
                    if(!databaseAdapter.checkITemExistanceInDB("request_uuid",
                            loanItemNotificationData.getRequestId(), "failed_loan_req_tb")){
                        databaseAdapter.trackFailedLoanRequest(loanItemNotificationData, "failed_loan_req_tb");
                    }
                    openMainScreen();
                    break;
            }
            // Unregisters after the first reply, so pressing send again registers the receiver
            // anew.
            LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(statusReceiver);
        }
    };

    private void openMainScreen(){
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP finishes the activities above an existing MainActivity, this one included, and
        // SINGLE_TOP hands the intent to that instance instead of creating a second one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Covers leaving before the reply arrives; unregistering a receiver that already removed
        // itself does nothing.
        LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(statusReceiver);
    }
}
