/*
 * Lists the user's group meetings from the local database once MeetingService reports back over a
 * local broadcast. onCreate registers meetingInfoReceiver and then starts the service. On
 * "Finished", or on "Network Error" when cached rows exist, the receiver fills the list and puts
 * the next meeting in the header. On "Finished" it then starts a notes download with its own
 * receiver. Both receivers unregister after their first broadcast and again in onDestroy.
 * Long-pressing a row opens a context menu that lets the chairman reschedule a meeting or lets
 * anyone view it, and the action bar lets the chairman create a new meeting.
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
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.zendatro.wamachinga.R;
import com.zendatro.wamachinga.adapters.MeetingAdapter;
import com.zendatro.wamachinga.models.MUNDatabaseAdapter;
import com.zendatro.wamachinga.models.MeetingItem;
import com.zendatro.wamachinga.models.NotesItem;
import com.zendatro.wamachinga.services.MeetingNotesService;
import com.zendatro.wamachinga.services.MeetingService;
import com.zendatro.wamachinga.utilities.MUNMessage;

import java.util.ArrayList;
import java.util.UUID;

public class Meetings extends AppCompatActivity {

    ListView listView;
    ArrayList<MeetingItem> meetings;
    MeetingAdapter meetingAdapter;
    MUNDatabaseAdapter dbAdapter;
    TextView headerTitle;
    ProgressBar progressBar;
    /**
     * One bundle is reused for every reschedule launch, and each launch overwrites the same
     * "meetingItemData" key.
     */
    Bundle extras;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_members);
        Toolbar toolbar = (Toolbar) findViewById(R.id.app_bar_id);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        setSupportActionBar(toolbar);
        // showNextMeetingInfo later replaces this title with one that includes the meeting count.
        getSupportActionBar().setTitle("Vikao");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setTitleTextColor(Color.WHITE);
        dbAdapter = new MUNDatabaseAdapter(this);
        extras = new Bundle();
        listView = findViewById(R.id.membersListView);
        progressBar = findViewById(R.id.infoProgressBar);

        // Inflating with the list as parent but attachToRoot false gives the header correct layout
        // params without adding it twice.
        ViewGroup header = (ViewGroup)getLayoutInflater().inflate(R.layout.listview_header, listView, false);
        headerTitle = header.findViewById(R.id.headerTitleTextView);

        // The header takes position 0, so every meeting row sits one position lower. For that
        // reason the handlers look meetings up by adapter id, not by position.
        listView.addHeaderView(header);

        // A long press on any row now calls onCreateContextMenu.
        registerForContextMenu(listView);

        // The receiver is registered before the service starts so that a fast reply on
        // "meetingInfoNotification" is not missed.
        LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(meetingInfoReceiver, new IntentFilter("meetingInfoNotification"));
        // The list stays empty, with only the header showing, until the service broadcasts its
        // status.
        startService(new Intent(this, MeetingService.class));

    }
   //meeting_ops_menu
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (v.getId() == R.id.membersListView) {
            // create menu from the meeting operations array
            String[] menuItems = getResources().getStringArray(R.array.meeting_ops_menu);
            for (int i = 0; i < menuItems.length; i++) {
                // Each item's id equals its index in meeting_ops_menu, and onContextItemSelected
                // uses that id to look up the label again.
                menu.add(Menu.NONE, i, i, menuItems[i]);
            }
        }
    }
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        int menuItemIndex = item.getItemId();
        // Relies on the meetings field, which is assigned only in meetingInfoReceiver. It also
        // relies on adapter ids matching positions in that list; the header row's is negative.
        if (info.id < 0){return true;}
        MeetingItem meeting = meetings.get((int) info.id);
        String[] menuItens = getResources().getStringArray(R.array.meeting_ops_menu);
        // The switch below compares the label text with literal strings, so the entries in
        // meeting_ops_menu must match these cases exactly. Any other label reaches default and
        // does nothing.
        String menuItemName = menuItens[menuItemIndex];


        switch (menuItemName) {
            case "Badili Muda":
                // An is_chairman value of 1 in user_info_tb marks the logged-in user as chairman.
                int isChairman = dbAdapter.getIntValueFromDB("is_chairman", "user_info_tb");
                if (meeting.isScheduled()) {
                    if (isChairman == 1) {
                        Intent intent = new Intent(this, NewMeeting.class);
                        // NewMeeting receives the existing meeting so it can be edited.
                        extras.putSerializable("meetingItemData", meeting);
                        intent.putExtras(extras);
                        startActivity(intent);
                    } else {
                        MUNMessage.message(getApplicationContext(), "Mwenyekiti ndiye anaweza kubadili kikako!");
                    }
                }else {
                    MUNMessage.message(getApplicationContext(), "Mkutano huu umeshapita");
                }
                break;
            case "Angalia":
                // Editing mode is set on the same MeetingItem object the list holds, and then it
                // is passed to the details screen.
                meeting.setEditingMode(true);
                openMeetingDetails(meeting);
                break;
            default:
                break;
        }
        return true;
    }


    private void loadMeetings(){
        // This local list shadows the field. The click listener below captures this copy, not the
        // field.
        final ArrayList<MeetingItem> meetings = dbAdapter.getAllGroupMeetings("group_meeting_tb");
        meetingAdapter = new MeetingAdapter(getBaseContext(), meetings);

        listView.setAdapter(meetingAdapter);
        // When a next meeting is found, showNextMeetingInfo overwrites this count text.
        headerTitle.setText("Idadi ya mikutano  " + meetings.size());
        progressBar.setVisibility(View.GONE);
        // Attach the listener to the AdapterView
        listView.setOnItemClickListener((parent, view, position, id) -> {
            if (id < 0){return;}
            MeetingItem meeting = meetings.get((int) id);
            openMeetingDetails(meeting);
        });
    }

    private void openMeetingDetails(MeetingItem meeting){
        Intent intent = new Intent(this, MeetingDetails.class);
        intent.putExtra("meetingItemData", meeting);
        startActivity(intent);
    }

    private BroadcastReceiver meetingInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The service reports its outcome in "localNotificationStatus". Any status not listed
            // here only hides the progress bar.
            String operationStatus =  intent.getStringExtra("localNotificationStatus");
            progressBar.setVisibility(View.GONE);
            switch (operationStatus) {
                case "Data Error":
                    MUNMessage.message(getBaseContext(), "Data Error!");
                    break;
                case "Network Error":
                    // On a network failure the screen falls back to rows saved by earlier
                    // downloads. With an empty table it shows a retry message instead.
                    meetings = dbAdapter.getAllGroupMeetings("group_meeting_tb");
                    if (meetings.size() > 0){
                        //Let's load downloaded items
                        loadMeetings();
                        showNextMeetingInfo(meetings);
                    }else {
                        headerTitle.setText("Kuna tatizo la mtandao, Tafadhali jaribu tena!");
                    }

                    break;

                case "Finished":
                    // loadMeetings reads the table on its own. The field is re-read so the header
                    // count and the context menu see the same rows.
                    loadMeetings();
                    meetings = dbAdapter.getAllGroupMeetings("group_meeting_tb");
                    showNextMeetingInfo(meetings);

                    // Let's download user notes
                    downloadMeetingNotes();
                    break;

            }
            // Unregistering here means only the first status broadcast is handled.
            LocalBroadcastManager.getInstance(Meetings.this).unregisterReceiver(meetingInfoReceiver);
        }
    };

    /* Lets download meeting notes for the logged in user*/

    private void downloadMeetingNotes() {
        // The group and user ids from user_info_tb identify whose notes to download.
        int group_id = dbAdapter.getIntValueFromDB("group_id", "user_info_tb");
        int member_id = dbAdapter.getIntValueFromDB("user_id", "user_info_tb");

        // A random UUID has 36 characters. Removing the hyphens leaves 32 hex digits, and the
        // first 13 are kept. For example, 550e8400-e29b-41d4-a716-446655440000 becomes
        // 550e8400e29b4.
        String request_uuid = UUID.randomUUID().toString().replace("-", "").substring(0, 13);

        NotesItem notesItem = new NotesItem();
        notesItem.setGroupId(group_id);
        notesItem.setMemberId(member_id);
        notesItem.setRequestUUID(request_uuid);

        // As with the meeting list, the receiver is registered before the service starts.
        LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(meetingNotesReceiver, new IntentFilter("meetingNoteNotification"));
        Intent intent = new Intent(this, MeetingNotesService.class);
        // MeetingNotesService reads this operation type to choose what to do with the NotesItem.
        intent.putExtra("notesOperationType", "downloadUserNotes");
        intent.putExtra("meetingNotesDAta", notesItem);
        startService(intent);
    }

    private BroadcastReceiver meetingNotesReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String operationStatus =  intent.getStringExtra("localNotificationStatus");
            // The notes result only hides the progress bar or shows an error. "Finished" changes
            // nothing on this screen.
            progressBar.setVisibility(View.GONE);

            switch (operationStatus) {
                case "Data Error":
                    MUNMessage.message(getBaseContext(), "Data Error!");

                    break;

                case "Finished":
                    break;

            }
            LocalBroadcastManager.getInstance(Meetings.this).unregisterReceiver(meetingNotesReceiver);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering a receiver that already removed itself does nothing. These calls cover
        // leaving the screen before the list or notes reply arrives.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(meetingInfoReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(meetingNotesReceiver);
    }
    private void showNextMeetingInfo(ArrayList<MeetingItem> meetings){
        String message = "";

        // The database is asked for the upcoming meeting, which may be absent when none is
        // scheduled.
        MeetingItem nextMeeting = dbAdapter.getPreviousOrNextMeeting("next", -1, "group_meeting_tb");
        try {


            //Updating toolbar title with number of meetings
            getSupportActionBar().setTitle("Vikao: " + meetings.size());

            // When nextMeeting is null this line throws, and the catch returns quietly, leaving
            // the header text set by loadMeetings.
            message = "----------KIJACHO----------\nMahahali: " + nextMeeting.getLocation() + "\nMada: " + nextMeeting.getAgenda() + "\nMuda: " + nextMeeting.getStartDate();

            headerTitle.setText(message);

            // The slide-in plays once, with no repeats, each time the header is filled.
            YoYo.with(Techniques.SlideInRight)
                    .duration(700)
                    .repeat(0)

                    .playOn(headerTitle);

        }catch (NullPointerException pE){
            return;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.group_members_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is cleared and meeting_menu inflated on every prepare. So meeting_menu replaces
        // what onCreateOptionsMenu inflated, and items never pile up.
        menu.clear();
        getMenuInflater().inflate(R.menu.meeting_menu, menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        switch (id){
            case R.id.action_new_meeting:
                int isChairman = dbAdapter.getIntValueFromDB("is_chairman", "user_info_tb");
                // Only an is_chairman value of exactly 1 opens NewMeeting; every other user gets
                // the refusal message.
                if (isChairman == 1){
                    Intent intent = new Intent(this, NewMeeting.class);
                    startActivity(intent);
                }else{
                    MUNMessage.message(getApplicationContext(), "Mwenyekiti au Katibu pekee ndiye anaweza kuitisha mkutano");
                }
                // Returning true consumes the click even when the user is refused.
                return true;

            default:
                break;
        }

        // Home/Up and any other items go to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
