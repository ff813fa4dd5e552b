/*
 * Lists the withdraw requests stored in the local database and lets the current member endorse or
 * reject one through EndorseWithdrawRequestService. onCreate binds the list from
 * pending_withdraw_tb, and onResume starts PendingWithdrawService, whose broadcast makes
 * pendingWithdrawReceiver refill that same list. A row click fills the static selectedEndorseItem
 * and opens a details dialog; onClick then decides what to send from the chairman and signatory
 * flags read while building that dialog. Both receivers unregister themselves after one broadcast,
 * so each service start must register its receiver again first. A local tracker table keyed by
 * request uuid and user phone records which requests this user has already signed.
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
import android.widget.Toast;

import com.zendatro.wamachinga.R;
import com.zendatro.wamachinga.adapters.PendingWithdrawsAdapter;
import com.zendatro.wamachinga.models.EndorseItem;
import com.zendatro.wamachinga.models.MUNDatabaseAdapter;
import com.zendatro.wamachinga.models.PendingWithdrawItem;
import com.zendatro.wamachinga.services.EndorseWithdrawRequestService;
import com.zendatro.wamachinga.services.PendingWithdrawService;
import com.zendatro.wamachinga.utilities.MUNMessage;
import com.zendatro.wamachinga.utilities.MUNUtilites;

import java.util.ArrayList;

/**
 * The activity itself listens to the two dialog buttons, and onClick tells them apart by view id.
 */
public class PendingWithdrawActivity extends AppCompatActivity implements View.OnClickListener {

    ProgressBar progressBar;
    TextView headerTextView;
    MUNDatabaseAdapter databaseAdapter;
    ListView membersListView;
    ArrayList<PendingWithdrawItem> pendingWithdraws = null;
    PendingWithdrawsAdapter withdrawsAdapter;
    /**
     * Kept equal to pendingWithdraws.size() after each load and used only for the header text.
     */
    int pendingCount=0;
    /**
     * The selected request is static, so it is shared by every instance of this activity; the
     * dialog belongs to this one. onClick reads whatever loadWithdrawDetails stored last.
     */
    AlertDialog detailsDialog;
    static EndorseItem selectedEndorseItem;
    /**
     * Both flags are read from user_info_tb each time a dialog is built. onClick tests isChairman
     * first, so a user with both flags takes the chairman path.
     */
    boolean isChairman;
    boolean isSignatory;
    /**
     * These point at the buttons of the most recently built dialog and are replaced each time
     * showWithdrawInfo runs.
     */
    ImageButton agreeButton;
    ImageButton disagreeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the members layout, which supplies the membersListView and infoProgressBar ids
        // used below.
        setContentView(R.layout.activity_members);
        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar_id);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Maombi ya pesa");
        toolbar.setTitleTextColor(Color.WHITE);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        databaseAdapter = new MUNDatabaseAdapter(this);
        membersListView = (ListView)findViewById(R.id.membersListView);

        progressBar  =(ProgressBar)findViewById(R.id.infoProgressBar);
        // Stays visible until one of the receivers hides it; onResume shows it again on each
        // return.
        progressBar.setVisibility(View.VISIBLE);

        // Passing the list as parent with attach set to false gives the header list layout params
        // without adding it; addHeaderView then makes it row 0.
        ViewGroup headerView = (ViewGroup)getLayoutInflater().inflate(R.layout.listview_header, membersListView, false);
        headerTextView =(TextView)headerView.findViewById(R.id.headerTitleTextView);
        membersListView.addHeaderView(headerView);

        // The list is first read from the database here. pendingWithdrawReceiver later refills
        // this same list from the stored rows and rebinds the adapter.
        pendingWithdraws = this.databaseAdapter.getPendingWithDraws("pending_withdraw_tb");

        // The adapter is given the list object that pendingWithdrawReceiver later clears and
        // refills in place.
        withdrawsAdapter = new PendingWithdrawsAdapter(getBaseContext(), pendingWithdraws);
        membersListView.setAdapter(withdrawsAdapter);

        // The header count is computed from this snapshot; pendingWithdrawReceiver updates it
        // with each refill.
        this.pendingCount = pendingWithdraws.size();
        // With 3 stored rows the header ends in ": 3".
        this.headerTextView.setText("Idadi ya mikopo\nInayosubiri kupitishwa: "+pendingCount);

        this.membersListView.setOnItemClickListener((parent, view, position,id)->{
            // position counts the header row added above, so the index is taken from id. For item
            // rows, the header-wrapping adapter gets id from PendingWithdrawsAdapter; the header's
            // own id is negative.
            if (id < 0){return;}
            // The int cast and lookup need id to be a valid index into pendingWithdraws; otherwise
            // get throws IndexOutOfBoundsException.
            loadWithdrawDetails(pendingWithdraws.get((int) id));
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and on every return to the screen, so the list is fetched again each
        // time it becomes visible.
        progressBar.setVisibility(View.VISIBLE);
        // The receiver is registered before the service starts so that the reply is not missed.
        LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(pendingWithdrawReceiver, new IntentFilter("pendingWithdrawNotification"));
        Intent pendingWithdrawIntent = new Intent(this, PendingWithdrawService.class);
        // pendingWithdrawReceiver only refills the list when the reply carries this same tracker
        // value.
        pendingWithdrawIntent.putExtra("pendingWithdrawOperationTracker", "fromPendingActivity");
        startService(pendingWithdrawIntent);

    }

    //handling left top corner back navigation button action
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow is handled as a back press.
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Combines the clicked row with the current user's phone and group from user_info_tb and the
     * requester's first name, last name and phone from group_member_tb. Each of these three
     * lookups matches user_id against memberId as text.
     */
    private void loadWithdrawDetails(PendingWithdrawItem item){
        String currentUserPhone = this.databaseAdapter.getStoredUserInfo("phone", "user_info_tb");
        int groupId = this.databaseAdapter.getIntValueFromDB("group_id", "user_info_tb");

        String requestUuid = item.getRequestId();
        String userDescription = item.getUserDescription();
        int memberId = item.getMemberId();
        int requestAmount = item.getAmount();
        int withdrawId = item.getWithdrawId();

        int totalGroupSignatures = item.getTotalNumberOfSignatories();
        int withdrawRequestSignatures = item.getNumberOfSignatures();

        String requestUserFirstName =this.databaseAdapter.munFindStringInTable("group_member_tb","user_id", String.valueOf(memberId),"first_name");
        String requestUserLastName =this.databaseAdapter.munFindStringInTable("group_member_tb","user_id", String.valueOf(memberId),"last_name");
        String requestUserPhone =this.databaseAdapter.munFindStringInTable("group_member_tb","user_id", String.valueOf(memberId),"phone");

        // A new item replaces the previous one on every click, so onClick, recordEndorsement and
        // both receivers always act on the request opened last.
        selectedEndorseItem = new EndorseItem();
        selectedEndorseItem.setCurrentUserPhone(currentUserPhone);
        selectedEndorseItem.setCurrentUserGroup(groupId);
        selectedEndorseItem.setRequestedMemberId(memberId);
        selectedEndorseItem.setRequestUuid(requestUuid);
        selectedEndorseItem.setRequestUserDescription(userDescription);
        selectedEndorseItem.setRequestedAmount(requestAmount);
        selectedEndorseItem.setWithdrawId(withdrawId);
        selectedEndorseItem.setRequestUserFirstName(requestUserFirstName);
        selectedEndorseItem.setRequestUserLastName(requestUserLastName);
        selectedEndorseItem.setRequestuserPhone(requestUserPhone);
        selectedEndorseItem.setTotalGroupSignatures(totalGroupSignatures);
        selectedEndorseItem.setRequestSignatures(withdrawRequestSignatures);
        selectedEndorseItem.setDuration(item.getDuration());

        this.showWithdrawInfo(selectedEndorseItem);
    }

    /**
     * Builds a new dialog on each call and stores it in detailsDialog so that onClick can dismiss
     * it.
     */
    public void showWithdrawInfo(EndorseItem itemData){
        AlertDialog.Builder loanInfoDialogBuilder = new AlertDialog.Builder(this);
        View loanInfoDialogView =getLayoutInflater().inflate(R.layout.dt_more_details_dialog, null);
        loanInfoDialogBuilder.setView(loanInfoDialogView);

        TextView detailsInfoTextView = (TextView) loanInfoDialogView.findViewById(R.id.infoTextView);
        TextView detailsTitleTextView = (TextView)loanInfoDialogView.findViewById(R.id.titleTextView);

        agreeButton = (ImageButton)loanInfoDialogView.findViewById(R.id.agreeButton);
        disagreeButton = (ImageButton)loanInfoDialogView.findViewById(R.id.disagreeButton);

        // Read here rather than in onCreate, so a role change stored in user_info_tb applies to
        // the next dialog.
        isChairman = this.databaseAdapter.getBoolean("is_chairman","user_info_tb");
        isSignatory = this.databaseAdapter.getBoolean("is_signatory","user_info_tb");

        this.agreeButton.setOnClickListener(this);
        this.disagreeButton.setOnClickListener(this);

        detailsTitleTextView.setText("Maelezo ya ombi");

        String requestAmount = MUNUtilites.moneyFormat(itemData.getRequestedAmount());
        // Signatures divided by the group total, times 100, to two decimals: 2 of 3 gives "66.67".
        // With a total of 0 the double division yields NaN or Infinity, and the text becomes "NaN"
        // or "Infinity". String.format uses the default locale, so the decimal separator may be a
        // comma.
        String approvePercentage = String.format("%.2f",((double)itemData.getRequestSignatures()/(double) itemData.getTotalGroupSignatures())*100);

        String detailsInfoString = "Jina kamili:\t  "+itemData.getRequestUserFirstName()+" "+itemData.getRequestUserLastName()+"\n"+"Mkopo:\t  "+requestAmount+
                "\n"+"Simu:\t  "+itemData.getRequestuserPhone()+"\nJumla ya sahihi za kikundi:\t  "+itemData.getTotalGroupSignatures()+
                "\nSahihi zilizowekwa:\t  "+itemData.getRequestSignatures()+"\nImepitishwa kwa :\t  "+approvePercentage+"%"+
                "\nSababu ya kuomba:\t  "+itemData.getRequestUserDescription();

        detailsInfoTextView.setText(detailsInfoString);

        // The dialog is kept so that onClick can dismiss it once a choice is sent.
        detailsDialog = loanInfoDialogBuilder.create();
        detailsDialog.show();

    }

    /**
     * Only a chairman can send a rejection; a signatory's disagree only shows a message. On agree,
     * the chairman's request carries endorseStatus withdrawAccepted and the signatory's carries no
     * status. A user with neither flag gets nothing from agree. Every branch that sends first
     * checks the tracker table, so the same user cannot sign the same request twice.
     */
    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.agreeButton:
                if (isChairman) {
                    // Matches on both the request uuid and this user's phone, so other members'
                    // signatures do not block this user.
                    if (databaseAdapter.checkIfItemExists("withdraw_request_uuid", selectedEndorseItem.getRequestUuid(), "current_user_phone", selectedEndorseItem.getCurrentUserPhone(), "endorsement_tracker_tb")) {
                        MUNMessage.message(getBaseContext(), "Tayari, umeshasaini");
                    } else {
                        // The dialog is closed before the service starts, so the progress bar on
                        // the activity is visible.
                        detailsDialog.dismiss();
                        progressBar.setVisibility(View.VISIBLE);
                        agreeButton.setImageResource(R.drawable.ic_thumb_up_48);
                        agreeButton.setEnabled(false);
                        // Only the chairman branches set endorseStatus on the item; the signatory
                        // branch leaves it as it is.
                        selectedEndorseItem.setEndorseStatus("yes");
                        // Registered here on every send because endorseReceiver unregisters itself
                        // after its first broadcast.
                        LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(endorseReceiver, new IntentFilter("endorseRequestNotification"));
                        Intent endorseWithdrawIntent = new Intent(this, EndorseWithdrawRequestService.class);
                        endorseWithdrawIntent.putExtra("endorseOperationType","chairmanAuthority");
                        endorseWithdrawIntent.putExtra("endorseStatus", "withdrawAccepted");
                        endorseWithdrawIntent.putExtra("loanRequstItemData", selectedEndorseItem);
                        startService(endorseWithdrawIntent);
                        // The tracker row is written as soon as the request is sent, before the
                        // service reports back. The "Finished" branch therefore only writes it
                        // when it is still absent; a network or data error removes it again.
                        this.recordEndorsement();
                    }
                }else if (isSignatory) {
                        // The same duplicate check as in the chairman branch.
                        if (databaseAdapter.checkIfItemExists("withdraw_request_uuid", selectedEndorseItem.getRequestUuid(), "current_user_phone", selectedEndorseItem.getCurrentUserPhone(), "endorsement_tracker_tb")) {
                            MUNMessage.message(getBaseContext(), "Tayari, umeshasaini");
                        } else {
                            detailsDialog.dismiss();
                            progressBar.setVisibility(View.VISIBLE);
                            agreeButton.setImageResource(R.drawable.ic_thumb_up_48);
                            agreeButton.setEnabled(false);
                            LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(endorseReceiver, new IntentFilter("endorseRequestNotification"));
                            Intent endorseWithdrawIntent = new Intent(this, EndorseWithdrawRequestService.class);
                            // Unlike the chairman branch, no endorseStatus extra is added here.
                            endorseWithdrawIntent.putExtra("endorseOperationType", "signatoryAuthority");
                            endorseWithdrawIntent.putExtra("loanRequstItemData", selectedEndorseItem);
                            startService(endorseWithdrawIntent);
                            this.recordEndorsement();
                        }
                    }

                break;
            case R.id.disagreeButton:
                if (isChairman) {
                    if (databaseAdapter.checkIfItemExists("withdraw_request_uuid", selectedEndorseItem.getRequestUuid(), "current_user_phone", selectedEndorseItem.getCurrentUserPhone(), "endorsement_tracker_tb")) {
                        MUNMessage.message(getBaseContext(), "Tayari, umeshasaini");
                    } else {
                        detailsDialog.dismiss();
                        progressBar.setVisibility(View.VISIBLE);
                        disagreeButton.setImageResource(R.drawable.ic_thumb_down_48);
                        disagreeButton.setEnabled(false);
                        // "no" here mirrors the "yes" set for a chairman's agree.
                        selectedEndorseItem.setEndorseStatus("no");
                        LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(endorseReceiver, new IntentFilter("endorseRequestNotification"));
                        Intent endorseWithdrawIntent = new Intent(this, EndorseWithdrawRequestService.class);
                        endorseWithdrawIntent.putExtra("endorseOperationType","chairmanAuthority");
                        endorseWithdrawIntent.putExtra("endorseStatus", "withdrawRejected");
                        endorseWithdrawIntent.putExtra("loanRequstItemData", selectedEndorseItem);
                        startService(endorseWithdrawIntent);
                        this.recordEndorsement();
                    }

                }else if (isSignatory) {
                    // Nothing is sent to the service or written to the tracker table, so this user
                    // can still sign the request later.
                    detailsDialog.dismiss();
                    disagreeButton.setImageResource(R.drawable.ic_thumb_down_48);
                    MUNMessage.message(this, "Ujumbe umefika, Tunashukuru");
                    disagreeButton.setEnabled(false);
                }else{
                    // A user who is neither chairman nor signatory only gets the message.
                    detailsDialog.dismiss();
                    disagreeButton.setImageResource(R.drawable.ic_thumb_down_48);
                    MUNMessage.message(this, "Hii ni kazi ya mtia saini na mwenyekiti TU!");
                    disagreeButton.setEnabled(false);
                }
                break;
        }
    }

    /**
     * Writes the row that checkIfItemExists looks for in onClick and in endorseReceiver, built
     * from the fields of selectedEndorseItem.
     */
    private void recordEndorsement(){
        //recording endorsement to local db
        databaseAdapter.trackUserEndorsement(selectedEndorseItem.getWithdrawId(), selectedEndorseItem.getRequestedMemberId(), selectedEndorseItem.getRequestUuid(), selectedEndorseItem.getCurrentUserPhone(), "endorsement_tracker_tb");
    }

    /**
     * Handles one reply from EndorseWithdrawRequestService. On "Finished" it starts
     * PendingWithdrawService again so that the list reflects the new signature, and on an error it
     * removes the tracker row so the user can sign again.
     */
    private BroadcastReceiver endorseReceiver = new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent) {
            String serviceStatusMessage =intent.getStringExtra("localNotificationStatus");
            progressBar.setVisibility(View.GONE);
            // Switching on a null String throws NullPointerException, so the broadcast must carry
            // localNotificationStatus. A status not listed here shows nothing, but the receiver
            // still unregisters.
            switch(serviceStatusMessage){
                case "Finished":

                    //endorse-withdraw tracking happens here if not yet recorded
                    if(!(databaseAdapter.checkIfItemExists("withdraw_request_uuid",selectedEndorseItem.getRequestUuid(), "current_user_phone",selectedEndorseItem.getCurrentUserPhone(),  "endorsement_tracker_tb"))){
                        recordEndorsement();
                    }

                    // Registered before the service starts, as in onResume, because
                    // pendingWithdrawReceiver may already have unregistered itself.
                    LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(pendingWithdrawReceiver, new IntentFilter("pendingWithdrawNotification"));
                    MUNMessage.message(getBaseContext(), "Hongera, Ombi lako limetumwa");
                    Intent pendingWithdrawIntent = new Intent(PendingWithdrawActivity.this, PendingWithdrawService.class);
                    pendingWithdrawIntent.putExtra("pendingWithdrawOperationTracker", "fromPendingActivity");
                    startService(pendingWithdrawIntent);
                    break;
                case "Network Error":
                    // not endorsed: the user may sign again
                    databaseAdapter.removeItemFromDBByGiven("withdraw_request_uuid", selectedEndorseItem.getRequestUuid(), "endorsement_tracker_tb");
                    MUNMessage.message(getBaseContext(), "kuna tatizo mtandao tafadhali jaribu tena");
                    break;
                case "Data Error":
                    databaseAdapter.removeItemFromDBByGiven("withdraw_request_uuid", selectedEndorseItem.getRequestUuid(), "endorsement_tracker_tb");
                    Toast.makeText(getBaseContext(), "Withdraw Data error!", Toast.LENGTH_SHORT).show();
                    break;
                // Unlike the two error cases, this one leaves the tracker row in place, so the
                // request still counts as signed.
                case "Unknown status":
                    Toast.makeText(getBaseContext(), "Unknown error, please report", Toast.LENGTH_SHORT).show();
                    break;

            }
            // Runs after every status, so each registration in onClick serves exactly one reply.
            LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(endorseReceiver);
        }
    };

    /**
     * Handles one reply from PendingWithdrawService, started from onResume or from
     * endorseReceiver. It refills the list only on "Finished" when the tracker extra matches.
     */
    private BroadcastReceiver pendingWithdrawReceiver = new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent) {
            String serviceStatusMessage =intent.getStringExtra("localNotificationStatus");
            progressBar.setVisibility(View.GONE);

            switch(serviceStatusMessage){
                case "Finished":
                    // whatToDo.equals throws if the extra is missing. Both starts in this activity
                    // pass "fromPendingActivity".
                    String whatToDo = intent.getStringExtra("pendingWithdrawOperationTracker");

                    if((whatToDo.equals("fromPendingActivity"))){

                        // Refills the adapter's list from the rows the service just stored and
                        // redraws them.
                        pendingWithdraws.clear();
                        pendingWithdraws.addAll(databaseAdapter.getPendingWithDraws("pending_withdraw_tb"));
                        // Keeps the count in step with the refilled list, as in onCreate.
                        pendingCount = pendingWithdraws.size();
                        headerTextView.setText("Idadi ya mikopo\nInayosubiri kupitishwa: "+pendingCount);
                        membersListView.setAdapter(withdrawsAdapter);
                        withdrawsAdapter.notifyDataSetChanged();
                        membersListView.invalidateViews();
                        membersListView.refreshDrawableState();
                    }

                    break;
                case "Network Error":
                    MUNMessage.message(getBaseContext(), "kuna tatizo mtandao tafadhali jaribu tena");
                    break;
                case "Data Error":
                    Toast.makeText(getBaseContext(), "Withdraw Data error!", Toast.LENGTH_SHORT).show();
                    break;
                case "Unknown status":
                    Toast.makeText(getBaseContext(), "Unknown error, please report", Toast.LENGTH_SHORT).show();
                    break;

            }
            // One reply per registration; onResume and endorseReceiver register it again before
            // each start.
            LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(pendingWithdrawReceiver);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Covers leaving before a reply arrives; unregistering a receiver that already removed
        // itself does nothing.
        LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(endorseReceiver);
        LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(pendingWithdrawReceiver);
    }
}
