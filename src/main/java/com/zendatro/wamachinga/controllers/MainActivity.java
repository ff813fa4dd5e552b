/*
 * Runs the home screen of the app: a grid of feature tiles under a header that shows the group
 * loan balance and the member count, plus a navigation drawer and an options menu. On create and
 * on resume it starts background services that fetch members, loans, rules, types, bank and
 * transaction data. Each service reports back by a local broadcast to a receiver registered just
 * before the start, and most receivers update the header and then unregister themselves. On resume
 * it also re-checks the stored login in the background, or sends the user to registration when no
 * phone is stored. It schedules a repeating alarm that resends failed withdrawals, and offers a
 * support list that places a phone call once the call permissions are granted.
 */
package com.zendatro.wamachinga.controllers;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.goncalves.pugnotification.notification.PugNotification;

import com.zendatro.wamachinga.R;
import com.zendatro.wamachinga.adapters.HomeGridAdapter;
import com.zendatro.wamachinga.models.MUNDatabaseAdapter;
import com.zendatro.wamachinga.models.UserInfo;
import com.zendatro.wamachinga.services.Bank;
import com.zendatro.wamachinga.services.FailedWithdrawResend;
import com.zendatro.wamachinga.services.GroupLoanService;
import com.zendatro.wamachinga.services.GroupMembersService;
import com.zendatro.wamachinga.services.GroupRulesService;
import com.zendatro.wamachinga.services.GroupTypeService;
import com.zendatro.wamachinga.services.LoanRulesService;
import com.zendatro.wamachinga.services.LoginCheckerService;
import com.zendatro.wamachinga.services.PendingWithdrawService;
import com.zendatro.wamachinga.services.PlayListServiceType;
import com.zendatro.wamachinga.services.TransactionsService;
import com.zendatro.wamachinga.utilities.MUNMessage;
import com.zendatro.wamachinga.utilities.MUNUtilites;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.ArrayList;
import java.util.Calendar;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener
        , AdapterView.OnItemClickListener {

    /**
     * Home grid; the header added to it in onCreate holds the balance view, the member-count view
     * and the progress bar.
     */
    GridViewWithHeaderAndFooter gridView;
    /**
     * Built in the home-screen mode and reattached by restoreGrid, so Back always returns the grid
     * to this adapter.
     */
    HomeGridAdapter gridAdapter;
    /**
     * Created in onCreate; the receivers, onStart, onResume and the menu handlers all read it, so
     * none of them may run before onCreate.
     */
    MUNDatabaseAdapter database;

    /**
     * Cached from user_info_tb in onStart and refreshed in onResume; several methods below read
     * the same values again into locals of the same name instead of using these fields.
     */
    String userPhone;
    int groupId;

    /**
     * Lives in the grid header. It is shown in onResume and LoadServicesTask.onPreExecute, and
     * hidden by the members, register-member and withdraw receivers; those receivers check it for
     * null first.
     */
    ProgressBar progressBar;
    View headerView;
    TextView memberNameView;
    TextView memberPhoneView;
    TextView groupBalanceView;
    TextView totalMembersView;
    /**
     * Static, so the last chosen number is shared by all instances of this activity. The support
     * dialog sets it before makePhoneCall, and permissionListener reads it only once the
     * permissions are granted.
     */
    static String supportPhone = "";

    /**
     * Registered by loadTransactions only when the transactions table is empty; it handles one
     * broadcast and then removes itself.
     */
    private BroadcastReceiver transactionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String notificationStatus = intent.getStringExtra("localNotificationStatus");
            // Only the Data Error status shows anything; Finished and Network Error do nothing
            // beyond the unregistering below.
            switch (notificationStatus) {
                case "Data Error":
                    MUNMessage.message(getBaseContext(), "Data Error!");
                case "Finished":
                case "Network Error":
            }

            // unregister the receiver
            LocalBroadcastManager.getInstance(MainActivity.this)
                    .unregisterReceiver(transactionReceiver);
        }
    };

    /**
     * Registered in onCreate, in onResume and after a successful member registration, and removed
     * after each broadcast it handles; it ends the header's loading state.
     */
    private BroadcastReceiver membersReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String notificationStatus = intent.getStringExtra("localNotificationStatus");
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            // check chairman or signatory
            int isChairman = database.getIntValueFromDB("is_chairman", "user_info_tb");
            int isSignatory = database.getIntValueFromDB("is_signatory", "user_info_tb");

            switch (notificationStatus) {
                case "Finished":
                    // Chairmen and signatories see the number of rows in group_member_tb, so 14
                    // stored rows gives "Wanachama: 14"; every other member sees the fixed label
                    // instead.
                    if (isChairman == 1 || isSignatory == 1) {
                        totalMembersView.setText("Wanachama: " + database.getTotalRows("group_member_tb"));
                    } else {
                        totalMembersView.setText("Huduma");
                    }

                    // Pending withdrawals are fetched only after a successful members load, and
                    // the tracker extra tells the service that this screen made the request.
                    Intent pendingWithdrawIntent = new Intent(MainActivity.this
                            , PendingWithdrawService.class);
                    pendingWithdrawIntent.putExtra("pendingWithdrawOperationTracker", "fromMainActivity");
                    startService(pendingWithdrawIntent);

                    // delete old data
                    database.deleteOldData("pending_user_registration_tb");

                    break;
                case "Data Error":
                    Toast.makeText(getBaseContext(), "Data error!", Toast.LENGTH_SHORT).show();
                    break;
                case "Network Error":
                    // A network failure still shows the count of rows already stored locally, but
                    // it starts no follow-up service and deletes nothing.
                    if (isChairman == 1 || isSignatory == 1) {
                        totalMembersView.setText("Wanachama: " + database.getTotalRows("group_member_tb"));
                    } else {
                        totalMembersView.setText("Huduma");
                    }
                    break;
            }
            // unregister the receiver
            LocalBroadcastManager.getInstance(getBaseContext())
                    .unregisterReceiver(membersReceiver);
        }
    };

    /**
     * Registered in onItemClick just before MemberRegistration opens, so it hears how the new
     * member's registration ended.
     */
    private BroadcastReceiver registerMemberReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String notificationStatus = intent.getStringExtra("localNotificationStatus");
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            String newMemberRegistrationMessage = "";
            switch (notificationStatus) {
                case "Finished":
                    // The text shown comes from the broadcast's own extra, not from this class.
                    newMemberRegistrationMessage = intent.getStringExtra("newMemberRegistrationMessage");
                    MUNMessage.message(getBaseContext(), newMemberRegistrationMessage);
                    // unregister the receiver
                    LocalBroadcastManager.getInstance(getBaseContext())
                            .unregisterReceiver(registerMemberReceiver);
                    // The members receiver is registered before the members service starts, so the
                    // refreshed list's broadcast is caught and the header count updates.
                    LocalBroadcastManager.getInstance(getBaseContext())
                            .registerReceiver(membersReceiver, new IntentFilter("groupMembersNotification"));
                    String userPhone = database.getStoredUserInfo("phone", "user_info_tb");
                    int groupId = database.getIntValueFromDB("group_id", "user_info_tb");
                    Intent intentService = new Intent(MainActivity.this, GroupMembersService.class);
                    intentService.putExtra("userPhone", userPhone);
                    intentService.putExtra("userGroupId", groupId);
                    int isChairman = database.getIntValueFromDB("is_chairman", "user_info_tb");
                    int isSignatory = database.getIntValueFromDB("is_signatory", "user_info_tb");
                    // Same role rule as in LoadServicesTask: chairmen and signatories load the
                    // whole group, everyone else loads only their own record.
                    if ((isChairman == 1) || (isSignatory == 1)) {
                        intentService.putExtra("loadMemberOperationType", "loadAllMembers");
                    } else {
                        intentService.putExtra("loadMemberOperationType", "singleMember");
                    }
                    startService(intentService);
                    break;
                case "Data Error":
                    Toast.makeText(getBaseContext(), "Data error!", Toast.LENGTH_SHORT).show();
                    break;
                case "Network Error":
                    // No retry is started here; this branch only shows the message.
                    MUNMessage.message(getBaseContext(), "Tatizo la mtandao, usajili utafanyika wenyewe automatic");
                    break;
            }
            // unregister the receiver
            LocalBroadcastManager.getInstance(getBaseContext())
                    .unregisterReceiver(registerMemberReceiver);
        }
    };

    /**
     * Registered in onCreate for the resend notification. Because it removes itself after one
     * broadcast, only the first resend report after each onCreate reaches it.
     */
    private BroadcastReceiver withdrawReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String notificationStatus = intent.getStringExtra("localNotificationStatus");
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            switch (notificationStatus) {
                case "Data Error":
                    Toast.makeText(getBaseContext(), "Withdraw Data error!", Toast.LENGTH_SHORT).show();
                    break;
                case "Finished":
                    MUNMessage.message(getBaseContext(), "Hongera, Ombi lako limetumwa");
                    break;
                case "Unknown status":
                    Toast.makeText(getBaseContext(), "Unknown error, please report", Toast.LENGTH_SHORT).show();
                    break;
                case "Network Error":
                    MUNMessage.message(getBaseContext(), "kuna tatizo mtandao tafadhali jaribu tena");
                    break;
            }
            // unregister the receiver
            LocalBroadcastManager.getInstance(getBaseContext())
                    .unregisterReceiver(withdrawReceiver);
        }
    };

    /**
     * Reads the stored total before the switch and shows the same text for all three statuses, so
     * a failed refresh still shows the last saved loan total. Any other status leaves the header
     * as it was.
     */
    private BroadcastReceiver loanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String notificationStatus = intent.getStringExtra("localNotificationStatus");
            int totalAmount = database.getIntValueFromDB("total_amount", "group_loan_tb");
            switch (notificationStatus) {
                case "Finished":
                    groupBalanceView.setText("Mkopo wa Bank: " + MUNUtilites.moneyFormat(totalAmount));
                    break;
                case "Data Error":
                    groupBalanceView.setText("Mkopo wa Bank: " + MUNUtilites.moneyFormat(totalAmount));
                    break;
                case "Network Error":
                    groupBalanceView.setText("Mkopo wa Bank: " + MUNUtilites.moneyFormat(totalAmount));
                    break;
            }

            // unregister the receiver
            LocalBroadcastManager.getInstance(getBaseContext())
                    .unregisterReceiver(loanReceiver);
        }
    };
    /**
     * Registered by loginUser on every onResume; a Finished status changes nothing on screen.
     */
    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String notificationStatus = intent.getStringExtra("localNotificationStatus");
            switch (notificationStatus) {
                case "Finished":
                    break;
                // Both failure statuses clear the login tracker and open UserRegistration. Unlike
                // logout, user_info_tb is kept and this activity is not finished.
                case "invalid password or possible duplicate logins":
                case "unregistered member":
                    // clear the login tracker, show login
                    database.deleteOldData("user_group_login_tracker_tb");
                    Intent loginIntent = new Intent(MainActivity.this, UserRegistration.class);
                    startActivity(loginIntent);
                    break;

            }

            // unregister the receiver
            LocalBroadcastManager.getInstance(getBaseContext())
                    .unregisterReceiver(loginReceiver);
        }
    };

    /**
     * Order matters: views come first, then the database, which every receiver and task here
     * reads, and each receiver is registered before the service that answers it starts, so an
     * early reply is not lost.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        gridView = (GridViewWithHeaderAndFooter) findViewById(R.id.gridView);
        // header shows group loan balance and member count
        headerView = getLayoutInflater().inflate(R.layout.grid_header_layout, null);
        gridView.addHeaderView(headerView);

        groupBalanceView = (TextView) headerView.findViewById(R.id.group_balance);
        totalMembersView = (TextView) headerView.findViewById(R.id.total_members);
        progressBar = (ProgressBar) headerView.findViewById(R.id.infoProgressBar);

        // The adapter is created and attached before the database exists, so it must not need this
        // class's database at construction.
        gridAdapter = new HomeGridAdapter(this, "show_home_screen");
        gridView.setAdapter(gridAdapter);
        gridAdapter.notifyDataSetChanged();
        gridView.setOnItemClickListener(this);

        database = new MUNDatabaseAdapter(this);
        LocalBroadcastManager.getInstance(getBaseContext())
                .registerReceiver(loanReceiver, new IntentFilter("groupLoanNotification"));
        LocalBroadcastManager.getInstance(getBaseContext())
                .registerReceiver(membersReceiver, new IntentFilter("groupMembersNotification"));

        // Work that reads the database and sends the start requests runs off the main thread; the
        // loan and members receivers registered above catch the replies.
        new LoadServicesTask(this).execute(new String[]{"load all services"});
        loadTransactions();
        // FailedWithdrawResend reports a resent loan request here
        LocalBroadcastManager.getInstance(getBaseContext())
                .registerReceiver(withdrawReceiver, new IntentFilter("failedWithdrawResendNotification"));
        // Runs on every onCreate; the cancel-current flag inside replaces the earlier alarm, so
        // alarms do not pile up.
        scheduleFailedWithdrawResend();

        Intent playListTypesIntent = new Intent(this, PlayListServiceType.class);
        startService(playListTypesIntent);

        Intent typesIntent = new Intent(this, GroupTypeService.class);
        startService(typesIntent);

        Intent bankIntent = new Intent(getApplicationContext(), Bank.class);
        startService(bankIntent);

        // show a local notification
        showNotification();
    }

    /**
     * Posts the same fixed greeting notification with the launcher icon every time onCreate runs;
     * DEFAULT_ALL asks for the default sound, vibration and lights.
     */
    private void showNotification() {
        PugNotification.with(this)
                .load()
                .title("Habari")
                .message("Mambo yanaendaje mgeni?")
                .bigTextStyle("Something")
                .smallIcon(R.drawable.pugnotification_ic_launcher)
                .largeIcon(R.drawable.pugnotification_ic_launcher)
                .flags(Notification.DEFAULT_ALL)
                .simple().build();
    }

    /**
     * Makes and adds a new header only when the grid has none, so repeated back presses do not
     * stack headers and the fields keep pointing at the header shown.
     */
    private void refreshHeader() {
        if (gridView.getHeaderViewCount() == 0) {
            headerView = getLayoutInflater().inflate(R.layout.grid_header_layout, null);
            gridView.addHeaderView(headerView);
        }

        groupBalanceView = (TextView) headerView.findViewById(R.id.group_balance);
        totalMembersView = (TextView) headerView.findViewById(R.id.total_members);
        progressBar = (ProgressBar) headerView.findViewById(R.id.infoProgressBar);
    }

    /**
     * When the table already has rows nothing is fetched, and transactionReceiver is never
     * registered.
     */
    private void loadTransactions() {
        // run first time or if tb empty
        if (database.isTableEmpty("group_transactions_tb")) {
            LocalBroadcastManager.getInstance(getBaseContext())
                    .registerReceiver(transactionReceiver, new IntentFilter("transactionNotification"));
            Intent intent = new Intent(MainActivity.this, TransactionsService.class);
            intent.putExtra("transactionOperationType", "groupTypeTransactions");
            startService(intent);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs every time the screen becomes visible, before onResume, so the cached phone and
        // group id follow any login or logout made elsewhere.
        userPhone = database.getStoredUserInfo("phone", "user_info_tb");
        groupId = database.getIntValueFromDB("group_id", "user_info_tb");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Covers leaving before the services reply; unregistering a receiver that already removed
        // itself does nothing.
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getBaseContext());
        manager.unregisterReceiver(loginReceiver);
        manager.unregisterReceiver(membersReceiver);
        manager.unregisterReceiver(loanReceiver);
        manager.unregisterReceiver(transactionReceiver);
        manager.unregisterReceiver(withdrawReceiver);
        manager.unregisterReceiver(registerMemberReceiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Clears the menu before inflating it, so each preparation rebuilds it instead of adding a
        // second copy of the items from onCreateOptionsMenu.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_main, menu);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_search:
                Intent searchIntent = new Intent(this, MunSearch.class);
                startActivity(searchIntent);
                return true;
            case R.id.action_about:
                Intent aboutIntent = new Intent(this, About.class);
                startActivity(aboutIntent);
                return true;
            // Deletes the stored user so the next onResume finds no phone, and finish removes home
            // from the back stack so Back from the login screen cannot return here.
            case R.id.action_logout:
                // delete old user and group info
                database.deleteOldData("user_info_tb");
                database.deleteOldData("user_group_login_tracker_tb");

                Intent loginIntent = new Intent(this, UserRegistration.class);
                startActivity(loginIntent);
                finish();

                return true;
            // Consumed so the event is handled, but nothing opens.
            case R.id.action_help:
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Positions follow the tile order of the home adapter; a position with no case does
        // nothing.
        switch (position) {
            case 0:// Mikutano
                Intent meetingsIntent = new Intent(this, Meetings.class);
                startActivity(meetingsIntent);
                break;
            case 1: // Wanachama wapya
                // check chairman or signatory
                int isChairman = database.getIntValueFromDB("is_chairman", "user_info_tb");
                int isSignatory = database.getIntValueFromDB("is_signatory", "user_info_tb");
                // Only chairmen and signatories may register members; everyone else gets a long
                // toast and nothing opens.
                if ((isChairman == 1) || (isSignatory == 1)) {
                    // The receiver must be registered before MemberRegistration starts, since that
                    // screen's flow sends the userRegistrationNotification broadcast.
                    LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(registerMemberReceiver,
                            new IntentFilter("userRegistrationNotification"));
                    Intent regIntent = new Intent(MainActivity.this, MemberRegistration.class);
                    regIntent.putExtra("userRegistrationActivitySource", "fromWithGroupMenu");
                    startActivity(regIntent);
                } else {
                    MUNMessage.makeLongToastMessage(getBaseContext(), "Mwenyekiti au mtia saini ndiyo anaweza kusajili wanachama wapya", 50L);
                }
                break;
            case 2: // wanachama wetu
                Intent memberIntent = new Intent(this, Members.class);
                startActivity(memberIntent);
                break;
            case 3: // Mikopo
                Intent loanCreditsIntent = new Intent(this, LoanCredits.class);
                startActivity(loanCreditsIntent);
                break;
            case 4: // Akiba zetu
                Intent loanSavingsIntent = new Intent(this, LoanSavings.class);
                startActivity(loanSavingsIntent);
                break;
            case 5: // miamala ya wanachama
                showTransactionTypesDialog();
                break;
            case 6: // Mafunzo
                Intent trainingIntent = new Intent(this, Training.class);
                startActivity(trainingIntent);
                break;
            case 7: // bank view
                Intent bankIntent = new Intent(this, BankView.class);
                startActivity(bankIntent);
                break;
            case 8: // support
                showSupportDialog();
                break;
        }
    }

    /**
     * Rows come from the transaction types array, but the choice is matched by the row's text.
     * Only rows whose text equals one of the two literals open the tracker; any other row just
     * closes the dialog.
     */
    private void showTransactionTypesDialog() {
        ArrayAdapter<CharSequence> arrayAdapter = ArrayAdapter.createFromResource(this,
                R.array.transaction_types_array, android.R.layout.simple_list_item_1);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View transactionMoneyLayout = getLayoutInflater().inflate(R.layout.user_money_selecttion_menu, null);
        builder.setView(transactionMoneyLayout);

        ListView listView = (ListView) transactionMoneyLayout.findViewById(R.id.userGuideListView);
        TextView userguideTitle = (TextView) transactionMoneyLayout.findViewById(R.id.userguideTitle);
        userguideTitle.setText("Miamala | Transactions");
        listView.setAdapter(arrayAdapter);

        final AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(true);
        alertDialog.show();

        listView.setOnItemClickListener((adapterView, view, i, l) -> {
            // The dialog is dismissed before the switch, so it is gone whichever row was tapped.
            alertDialog.dismiss();

            switch (listView.getItemAtPosition(i).toString()) {
                case "Miamala yangu":// my transactions
                    // start transaction tracker
                    startTransactionTracker("memberTypeTransactions");
                    break;
                case "Miamala ya kikundi":// group transactions
                    // start transaction tracker
                    startTransactionTracker("groupTypeTransactions");
                    break;
            }
        });
    }

    /**
     * The dialog stays open after a tap, and each tap starts a fresh permission check and call.
     */
    private void showSupportDialog() {
        ArrayAdapter<CharSequence> arrayAdapter = ArrayAdapter.createFromResource(this,
                R.array.support_number_array, android.R.layout.simple_list_item_1);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View supportDialogLayout = getLayoutInflater().inflate(R.layout.user_guide_dialog, null);
        builder.setView(supportDialogLayout);

        ListView listView = (ListView) supportDialogLayout.findViewById(R.id.userGuideListView);
        TextView userguideTitle = (TextView) supportDialogLayout.findViewById(R.id.userguideTitle);
        userguideTitle.setText("Kwa msaada zaidi piga");
        listView.setAdapter(arrayAdapter);

        listView.setOnItemClickListener((adapterView, view, i, l) -> {
            // Rows 0 and 1 each set a number; any other row leaves supportPhone holding whatever
            // was chosen last.
            switch (i) {
                case 0:
                    supportPhone = "255700000001".trim();
                    break;
                case 1:
                    supportPhone = "255700000002".trim();
                    break;
            }
            makePhoneCall(MainActivity.this);
        });
        final AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(true);
        alertDialog.show();
    }

    /**
     * Uses the same transactionOperationType extra key that loadTransactions sends to
     * TransactionsService, with the member or group value chosen in the dialog.
     */
    private void startTransactionTracker(String transactionOperationType) {
        Intent intent = new Intent(MainActivity.this, TransactionTracker.class);
        intent.putExtra("transactionOperationType", transactionOperationType);
        startActivity(intent);
    }

    @SuppressWarnings("ConstantConditions")
    private void restoreGrid() {
        getSupportActionBar().setTitle("Wamachinga");
        gridView.setAdapter(gridAdapter);
        gridAdapter.notifyDataSetChanged();
        gridView.setOnItemClickListener(this);
    }

    /**
     * The fixed request code together with the cancel-current flag cancels any earlier pending
     * intent for the same service and code and makes a new one, so rescheduling replaces the
     * alarm. The trigger time is now, so the first run comes at once, and RTC_WAKEUP wakes the
     * device for it; from API 19 on, setRepeating fires at inexact times.
     */
    private void scheduleFailedWithdrawResend() {
        Context context = getApplicationContext();
        Calendar calendar = Calendar.getInstance();
        int requestCode = 700;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, FailedWithdrawResend.class);
        PendingIntent pendingIntent = PendingIntent.getService(context, requestCode, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        if (alarmManager != null) {
            // repeat every 5 minutes or 300000
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                    5 * 60 * 1000, pendingIntent);
        }
    }

    /**
     * TedPermission requests both permissions if they are missing and then calls
     * permissionListener; if the user refuses, it shows the denied message first.
     */
    public void makePhoneCall(Context context) {
        // ask for permission
        TedPermission.with(context)
                .setPermissionListener(permissionListener)
                .setDeniedMessage("Tafadhali iruhusu app, ili uweze kupiga simu bila kukopi namba ya simu\n" +
                        "Please turn ON permissions\n" +
                        "At [Setting] > [Permission]\n(Tafadhali ruhusu app iweze kupiga simu)")
                .setPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE)
                .check();
    }

    /**
     * On grant it builds the URI as "tel:+" followed by supportPhone, so a stored value N dials
     * "tel:+N". ACTION_CALL places the call straight away, without waiting in the dialer.
     */
    @SuppressLint("MissingPermission")
    private PermissionListener permissionListener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            String uri = "tel:+" + supportPhone;
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse(uri));
            startActivity(intent);
        }

        @Override
        public void onPermissionDenied(ArrayList<String> deniedPermissions) {
            // the denied message has been shown; the next tap on a number asks again
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        progressBar.setVisibility(View.VISIBLE);
        // Registered before the task starts the members service, so that service's reply is not
        // missed.
        LocalBroadcastManager.getInstance(getBaseContext())
                .registerReceiver(membersReceiver, new IntentFilter("groupMembersNotification"));
        // This branch passes only the phone and the group id, with no loadMemberOperationType
        // extra.
        new LoadServicesTask(this).execute(new String[]{"load members only"});
        updateHeaderInfo();
        // get user info
        userPhone = database.getStoredUserInfo("phone", "user_info_tb");
        String userPassword = database.getStoredUserInfo("password", "user_info_tb");
        // A stored phone means a background login check; with none, UserRegistration is started
        // first and the guide after it, so the guide sits on top.
        if ((userPhone != null) && !userPhone.isEmpty()) {
            loginUser(userPhone, userPassword);
        } else {
            Intent loginIntent = new Intent(this, UserRegistration.class);
            startActivity(loginIntent);
            // the guide shows over the login screen whenever home resumes with nobody stored; its Done returns there
            startActivity(new Intent(this, UserGuideActivity.class));
        }
    }

    /**
     * The receiver is registered before the service starts, and its action string must match the
     * service's broadcast exactly for the result to arrive.
     */
    private void loginUser(String userPhone, String userPassword) {
        LocalBroadcastManager.getInstance(getBaseContext())
                .registerReceiver(loginReceiver
                        , new IntentFilter("passwordCheckerNotifidation"));

        Intent loginIntent = new Intent(MainActivity.this, LoginCheckerService.class);
        loginIntent.putExtra("userLoginType", "single");
        loginIntent.putExtra("userPhone", userPhone);
        loginIntent.putExtra("userPassword", userPassword);
        startService(loginIntent);
    }

    /**
     * Follows the stored phone to its user_id and then to that member's row. For a member named A
     * B in group 12, the drawer shows "A B", a new line, then "Kikundi Namba: 12", with the phone
     * below.
     */
    private void updateHeaderInfo() {
        String userPhone;
        UserInfo memberInfo;

        userPhone = database.getStoredUserInfo("phone", "user_info_tb");
        int userId = database.getIntFromDB("user_info_tb", "phone", userPhone, "user_id");
        memberInfo = database.getGroupMemberInfo("user_id", userId, "group_member_tb");

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        View view = navigationView.getHeaderView(0);
        memberNameView = (TextView) view.findViewById(R.id.memberName);
        memberPhoneView = (TextView) view.findViewById(R.id.memberPhone);

        int groupId = database.getIntValueFromDB("group_id", "user_info_tb");
        // show member name and group number
        if (!userPhone.isEmpty()) {
            // If the member row or either view is missing, the drawer keeps whatever text it had
            // before.
            if ((memberInfo != null) && (memberNameView != null) && (memberPhoneView != null)) {
                String memberTitle = "Kikundi Namba: " + groupId;
                memberNameView.setText(String.format("%s %s\n%s",
                        memberInfo.getFirstName(), memberInfo.getLastName(), memberTitle));
                memberPhoneView.setText(userPhone);
            }
        }
    }

    /**
     * The grid and header are reset on every Back, even when Back only closes the drawer; with the
     * drawer closed, the default Back finishes this activity.
     */
    @Override
    public void onBackPressed() {
        restoreGrid();
        refreshHeader();
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Each choice, logout included, ends by closing the drawer, and returning true marks the
        // item as selected.
        int drawerGravity = GravityCompat.START;

        // Handle navigation view item clicks here.
        int id = item.getItemId();
        switch (id) {
            case R.id.nav_members:
                Intent memberIntent = new Intent(this, Members.class);
                startActivity(memberIntent);
                break;
            case R.id.nav_pending_loans:
                Intent pendingWithdrawIntent = new Intent(this, PendingWithdrawActivity.class);
                startActivity(pendingWithdrawIntent);
                break;
            case R.id.nav_search:
                Intent searchIntent = new Intent(this, MunSearch.class);
                startActivity(searchIntent);
                break;
            case R.id.nav_about:
                Intent aboutIntent = new Intent(this, About.class);
                startActivity(aboutIntent);
                break;
            case R.id.nav_settings:
                Intent settingsIntent = new Intent(this, Settings.class);
                startActivity(settingsIntent);
                break;
            case R.id.nav_logout:
                // delete old user and group info
                database.deleteOldData("user_info_tb");
                database.deleteOldData("user_group_login_tracker_tb");
                Intent loginIntent = new Intent(this, UserRegistration.class);
                startActivity(loginIntent);
                finish();
                break;
            case R.id.nav_help:
                showSupportDialog();
                break;
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(drawerGravity);
        return true;
    }

    /**
     * A raw-typed AsyncTask. The command string chooses which services start, and the start
     * requests are sent from the background thread.
     */
    private class LoadServicesTask extends AsyncTask {
        private Context context;

        public LoadServicesTask(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background work. The bar is hidden later by
            // membersReceiver, not by this task.
            super.onPreExecute();
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        /**
         * The command is in strings[0]. The load-all branch starts seven services in a row, and
         * the members-only branch starts just the members service.
         */
        protected Void loadServices(String... strings) {
            String userPhone;
            int userGroupId;
            switch (strings[0]) {
                case "load all services":
                    userPhone = database.getStoredUserInfo("phone", "user_info_tb");
                    userGroupId = database.getIntValueFromDB("group_id", "user_info_tb");

                    Intent intentService = new Intent(getApplicationContext(), GroupMembersService.class);
                    // check if user is chairman or signatory
                    int isChairman = database.getIntValueFromDB("is_chairman", "user_info_tb");
                    int isSignatory = database.getIntValueFromDB("is_signatory", "user_info_tb");
                    // The operation type depends on the role flags read just above.
                    if ((isChairman == 1) || (isSignatory == 1)) {
                        intentService.putExtra("loadMemberOperationType", "loadAllMembers");
                    } else {
                        intentService.putExtra("loadMemberOperationType", "singleMember");
                    }
                    intentService.putExtra("userPhone", userPhone);
                    intentService.putExtra("userGroupId", userGroupId);
                    startService(intentService);

                    Intent loanIntent = new Intent(getApplicationContext(), GroupLoanService.class);
                    startService(loanIntent);

                    Intent groupRulesIntent = new Intent(getApplicationContext(), GroupRulesService.class);
                    startService(groupRulesIntent);

                    Intent loanRulesIntent = new Intent(getApplicationContext(), LoanRulesService.class);
                    startService(loanRulesIntent);

                    Intent playListTypesIntent = new Intent(getApplicationContext(), PlayListServiceType.class);
                    startService(playListTypesIntent);

                    Intent typesIntent = new Intent(getApplicationContext(), GroupTypeService.class);
                    startService(typesIntent);

                    Intent bankIntent = new Intent(getApplicationContext(), Bank.class);
                    startService(bankIntent);

                    break;
                case "load members only":
                    userPhone = database.getStoredUserInfo("phone", "user_info_tb");
                    userGroupId = database.getIntValueFromDB("group_id", "user_info_tb");
                    // No operation type is added here, unlike the load-all branch.
                    Intent serviceIntent = new Intent(getApplicationContext(), GroupMembersService.class);
                    serviceIntent.putExtra("userPhone", userPhone);
                    serviceIntent.putExtra("userGroupId", userGroupId);
                    startService(serviceIntent);

                    break;
            }
            return null;
        }

        /**
         * Left empty on purpose, since the results come back through the broadcast receivers
         * rather than from this task.
         */
        protected void handleResult(Void result) {
            // nothing to do
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // execute(new String[]{...}) passes that String array itself as the varargs array, so
            // this cast succeeds and strings[0] holds the command.
            return loadServices((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object result) {
            // The background result is always null, so the cast to Void always succeeds.
            handleResult((Void) result);
        }
    }
}
