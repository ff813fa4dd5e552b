/*
 * Shows one meeting passed in the launching intent and drives a single action button, status texts
 * and a notes field from that meeting's state and from whether the local user is chairman
 * (is_chairman equal to 1 in user_info_tb). onCreate calls subscribeMeetingActivity, which
 * registers meetingActivityReceiver and starts MeetingsService; the reply fills
 * meetingActivityItem and sets up the button. onClick then opens the meeting through
 * MeetingHandlerService and openMeetingReceiver, or reports attendance through takeAttendance and
 * attendanceReceiver, and both refresh the record on success. Every receiver unregisters itself
 * after one broadcast, so each request registers its receiver again before starting its service.
 * Notes typed in the field are cached to a scratchpad table after a one second pause, and
 * uploadNotes sends them to MeetingNotesService from the save menu item and from onDestroy.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.zendatro.wamachinga.R;
import com.zendatro.wamachinga.models.AttendateItem;
import com.zendatro.wamachinga.models.MUNDatabaseAdapter;
import com.zendatro.wamachinga.models.MeetingActivityItem;
import com.zendatro.wamachinga.models.MeetingItem;
import com.zendatro.wamachinga.models.NotesItem;
import com.zendatro.wamachinga.services.MeetingHandlerService;
import com.zendatro.wamachinga.services.MeetingNotesService;
import com.zendatro.wamachinga.services.MeetingsService;
import com.zendatro.wamachinga.utilities.MUNMessage;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Activity that is also the click listener for its one action button, whose meaning (open, close,
 * report attendance or none) depends on meetingActivityItem and isChairman.
 */
public class MeetingDetails extends AppCompatActivity implements View.OnClickListener {
    /**
     * Read from the "meetingItemData" extra in onCreate; initNotesItem, showNotesSection and the
     * opening path of buildAttendanceItem all read it, so it must be set first.
     */
    MeetingItem meetingItem;

    MUNDatabaseAdapter databaseAdapter;

    ProgressBar progressBar;

    TextView elapsedTimeText;

    TextView meetingLeftTitleText, notesTitleText;

    TextView meetingDetailsText;

    EditText notesText;

    /**
     * Stays null until a "Finished" broadcast on meetingActivityReceiver carries
     * "meetingActivityItemData"; onClick and the receiver's catch branch treat null as a meeting
     * that has not been opened yet.
     */
    MeetingActivityItem meetingActivityItem;

    View meetingLineView, notesLineView;

    Button openOrCloseButton;

    /**
     * Static, so it outlives this activity and is shared by every instance. initNotesItem replaces
     * it on each onCreate. An upload takes the note from the field as it stands.
     */
    static NotesItem currentNotes;

    /**
     * Static and read from user_info_tb in onCreate; only the value 1 selects the chairman paths,
     * and any other value is handled as an ordinary member.
     */
    static int isChairman;

    /**
     * One-shot handler for the MeetingsService reply; it hides the progress bar before looking at
     * the status, so the bar goes away whatever the outcome.
     */
    private BroadcastReceiver meetingActivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every broadcast must carry this extra, because a switch on a null String throws
            // NullPointerException.
            String localNotificationStatus = intent.getStringExtra("localNotificationStatus");
            // Hide the progress bar
            progressBar.setVisibility(View.GONE);

            // A status other than the three cases changes no views, but the receiver is still
            // unregistered below.
            switch (localNotificationStatus){
                case "Finished":
                    openOrCloseButton.setVisibility(View.VISIBLE);
                    // May be null when the reply holds no activity record; the calls below then
                    // throw and the catch branch takes over.
                    meetingActivityItem = (MeetingActivityItem) intent.getSerializableExtra("meetingActivityItemData");

                    try {
                        // Closed is tested first, so a record that reports both closed and opened
                        // is shown as closed; removing the listener leaves the button with no
                        // action.
                        if(meetingActivityItem.isClosed()){
                            openOrCloseButton.setBackgroundColor(Color.parseColor("#971B2F"));
                            openOrCloseButton.setText("Kimefungwa");
                            openOrCloseButton.setOnClickListener(null);
                            meetingLineView.setVisibility(View.GONE);

                            showNotesSection();

                        }
                        else if(meetingActivityItem.isOnProgress() || meetingActivityItem.isOpened()){
                            openOrCloseButton.setBackgroundColor(Color.parseColor("#50AF55"));
                            meetingLineView.setVisibility(View.VISIBLE);

                            if(isChairman == 1){
                                animateView(openOrCloseButton, 0, "slide");
                                openOrCloseButton.setText("Funga kikao");

                                elapsedTimeText.setText("Kama muda ni muafaka...");
                                animateView(elapsedTimeText, 0, "slide");

                                showNotesSection();
                            }
                            else{
                                updateAttendanceState();
                                showNotesSection();
                            }
                        }
                    }
                    catch (NullPointerException e){
                        meetingLineView.setVisibility(View.VISIBLE);

                        if(isChairman == 1){
                            openOrCloseButton.setBackgroundColor(Color.parseColor("#971B2F"));
                            openOrCloseButton.setText("Fungua kikao");
                            animateView(openOrCloseButton, 0, "slide");

                            elapsedTimeText.setText("Kama muda ni muafaka...");
                            animateView(elapsedTimeText, 0, "slide");
                        }
                        else{
                            openOrCloseButton.setBackgroundColor(Color.parseColor("#971B2F"));
                            animateView(openOrCloseButton, 0, "slide");
                            openOrCloseButton.setText("Kikao kijacho");

                            elapsedTimeText.setText("Usikose kuja...");
                            animateView(elapsedTimeText, 0, "slide");
                            notesTitleText.setVisibility(View.GONE);
                            notesText.setVisibility(View.GONE);
                        }
                    }
                    break;

                case "Network Error":
                    animateView(meetingDetailsText, 1, "shake");
                    meetingDetailsText.setText("Kuna tatizo la mtandao, Tafadhali jaribu tena!");
                    break;

                case "Data Error":
                    MUNMessage.message(getBaseContext(), "Data Error!");
                    break;
            }
            // After being executed, the broadcast listener is not need any more so we have to unregister it
            LocalBroadcastManager.getInstance(MeetingDetails.this).unregisterReceiver(MeetingDetails.this.meetingActivityReceiver);
        }
    };

    /**
     * Replaced on each edit that schedules a save and cancelled on each text change, so only the
     * save from the last edit before a one second pause runs.
     */
    private Timer noteSaveTimer;
    /**
     * Pause in milliseconds between the last keystroke and the scratchpad save.
     */
    private final long delayMillis;
    /**
     * Set once the TextWatcher is attached; showNotesSection runs after several replies and would
     * otherwise stack watchers that each save.
     */
    private boolean notesWatched;

    /**
     * Runs before onCreate; the first Timer exists only so the first text change has something to
     * cancel.
     */
    public MeetingDetails() {
        this.noteSaveTimer = new Timer();
        this.delayMillis = 1000;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_details);
        Toolbar toolbar = findViewById(R.id.app_bar_id);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Kikao");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        progressBar = findViewById(R.id.progressBar);
        databaseAdapter = new MUNDatabaseAdapter(this);
        openOrCloseButton = findViewById(R.id.open_or_close_meeting_button);
        openOrCloseButton.setOnClickListener(this);
        openOrCloseButton.setVisibility(View.GONE);
        meetingDetailsText = findViewById(R.id.meeting_details_txt);
        elapsedTimeText = findViewById(R.id.elapsed_time_txt);
        meetingLeftTitleText = findViewById(R.id.meetingLeftTitle);

        notesTitleText = findViewById(R.id.notesTitle);
        notesTitleText.setVisibility(View.GONE);
        notesText = findViewById(R.id.notesTxt);
        notesText.setVisibility(View.GONE);

        meetingLineView = findViewById(R.id.mLineView);
        notesLineView = findViewById(R.id.notesLine);

        notesLineView.setVisibility(View.GONE);
        meetingLineView.setVisibility(View.GONE);

        meetingLeftTitleText.setTextColor(Color.WHITE);
        meetingDetailsText.setText("");
        elapsedTimeText.setText("");
        // The launching intent must carry extras with "meetingItemData", or getExtras or the later
        // meetingItem calls throw.
        meetingItem = (MeetingItem) getIntent().getExtras().getSerializable("meetingItemData");
        //method to initialize notes item
        initNotesItem();
        toolbar.setTitleTextColor(Color.WHITE);
        String messageBody = "----------KIKAO----------"+"\n\n\n"+"Mahahali: "+meetingItem.getLocation()+"\n"+
                "Mada: "+meetingItem.getAgenda()+"\n"+"Muda: "+meetingItem.getStartDate();
        meetingDetailsText.setText(messageBody);

        // Read before subscribing so that the receiver, which branches on isChairman, sees the
        // current user's role.
        isChairman = databaseAdapter.getIntValueFromDB("is_chairman", "user_info_tb");
        subscribeMeetingActivity();
    }

    /**
     * The receiver is registered before the service starts so its reply cannot arrive unheard;
     * this also runs after a successful open or attendance to reload meetingActivityItem.
     */
    private void subscribeMeetingActivity(){
        LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(meetingActivityReceiver, new IntentFilter("meetingActivityNotification"));

        Intent msgIntent = new Intent(this, MeetingsService.class);

        msgIntent.putExtra("meetingItemData", meetingItem);

        startService(msgIntent);
    }

    //method to init nots item
    private void initNotesItem(){
        // A fresh NotesItem per onCreate, tagged with the user's group and member ids from
        // user_info_tb and the meeting's id and request UUID; the note text is filled in later by
        // the watcher or by uploadNotes.
        currentNotes = new NotesItem();

        int user_groups_id = databaseAdapter.getIntValueFromDB("group_id", "user_info_tb");
        int user_id = databaseAdapter.getIntValueFromDB("user_id", "user_info_tb");

        currentNotes.setGroupId(user_groups_id);
        currentNotes.setMemberId(user_id);
        currentNotes.setMeetingId(meetingItem.getMeetingId());
        currentNotes.setRequestUUID(meetingItem.getRequestUUID());
    }

    /**
     * Chooses the field content in priority order: saved notes from meeting_notes_tb, then
     * scratchpad notes, then only a hint. For example, saved "" and scratchpad "agenda" shows
     * "agenda".
     */
    private void showNotesSection(){
        //Show views for notes
        notesTitleText.setVisibility(View.VISIBLE);
        notesText.setVisibility(View.VISIBLE);
        notesLineView.setVisibility(View.VISIBLE);

        animateView(notesTitleText, 0, "slide");
        animateView(notesLineView, 0, "slide");

        //Lets check if there are any notes stored in storage, so that we can retain them
        String meetingId = String.valueOf(meetingItem.getMeetingId());
        String currentStoredNotes = databaseAdapter.munFindItemInTable("meeting_notes_tb", "meeting_id", meetingId, "note");
        String scrachPadNotes = databaseAdapter.munFindItemInTable("meeting_notes_scratchpad_tb", "meeting_id", meetingId, "note");

        // Both an empty result and the literal text "null" count as no saved notes, so the
        // scratchpad is consulted.
        if(currentStoredNotes.isEmpty() || currentStoredNotes.equals("null")){

            if(scrachPadNotes.isEmpty()){
                notesText.setHint("...Andika notes hapa");
                animateView(notesText, 0, "slide");
            }
            else{
                notesText.setText(scrachPadNotes);
                animateView(notesText, 0, "slide");
            }
        }
        else{
            notesText.setText(currentStoredNotes);
            animateView(notesText, 0, "slide");
        }

        //Then we have to track user inputs, with one watcher however often the section is shown
        if (!notesWatched) {
            notesWatched = true;
            watchNoteChanges(notesText);
        }
    }

    //Caches notes in local storage after a short pause in typing
    private void watchNoteChanges(final EditText editText){
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A cancelled Timer cannot schedule again, which is why afterTextChanged creates a
                // new one each time.
                if (noteSaveTimer != null)
                    noteSaveTimer.cancel();
            }

            @Override
            public void afterTextChanged(final Editable s) {
                //avoid triggering event when text is too short
                if (s.length() >= 3) {
                    // read here, on the main thread, not by the timer's thread
                    final String note = s.toString();

                    noteSaveTimer = new Timer();
                    // run executes on the Timer's own thread, so the database writes below happen
                    // off the main thread.
                    noteSaveTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            currentNotes.setNote(note);

                            String meetingId = String.valueOf(meetingItem.getMeetingId());
                            // Updates the existing scratchpad row for this meeting, or inserts the
                            // first one through storeMeetingNotes with the shared currentNotes.
                            boolean itemExists = databaseAdapter.checkITemExistanceInDB("meeting_id", meetingId, "meeting_notes_scratchpad_tb");

                            if(itemExists){
                                databaseAdapter.trackUserCurrentNotes("note", note, meetingItem.getMeetingId(), "meeting_notes_scratchpad_tb");
                            }
                            else {
                                databaseAdapter.storeMeetingNotes(currentNotes,"meeting_notes_scratchpad_tb" );
                            }
                        }

                    }, delayMillis);
                }
            }
        });
    }

    /**
     * Plays a 700 ms YoYo animation on the view; a style other than "shake" or "slide" does
     * nothing.
     */
    private void animateView(View viewToAnimate, int repeatCount, String animationStyle){

        switch (animationStyle){
            case "shake":
                YoYo.with(Techniques.Shake)
                        .duration(700)
                        .repeat(repeatCount)
                        .playOn(viewToAnimate);
                break;

            case "slide":
                YoYo.with(Techniques.SlideInRight)
                        .duration(700)
                        .repeat(repeatCount)
                        .playOn(viewToAnimate);
                break;
        }
    }

    /**
     * Member-side label chosen only from local data: a row for this meeting id in attendance_tb
     * means attendance was already reported, with no request sent.
     */
    private void updateAttendanceState(){
        String meetingId = String.valueOf(meetingActivityItem.getMeetingId());
        boolean isAttendanceTaken = databaseAdapter.checkITemExistanceInDB("meeting_id", meetingId, "attendance_tb");

        if (isAttendanceTaken){
            elapsedTimeText.setText("Tunashukuru kwa kuhudhuria...");
            openOrCloseButton.setText("Tayari umeripoti");
            openOrCloseButton.setBackgroundColor(Color.parseColor("#971B2F"));
        }
        else{
            elapsedTimeText.setText("Kikao kimefunguliwa...");
            openOrCloseButton.setText("Ripoti ulikuwepo");
        }

        animateView(elapsedTimeText, 0, "slide");
        animateView(openOrCloseButton, 0, "slide");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_meeting_details, menu);
        return true;
    }

    /**
     * Clearing before inflating keeps the items from being added again each time the menu is
     * prepared.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_meeting_details, menu);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_save_notes) {
            // The confirmation toast is shown straight after starting the upload, before the
            // service replies.
            uploadNotes();
            MUNMessage.message(getApplicationContext(), "Notes zimehifadhiwa");

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();

        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.meetingActivityReceiver);

        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.attendanceReceiver);


        uploadNotes();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.noteReceiver);
    }

    //Register receiver and upload notes
    private void uploadNotes(){
        // Register receiver
        LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(this.noteReceiver, new IntentFilter("meetingNoteNotification"));

        Intent msgIntent = new Intent(this, MeetingNotesService.class);

        String notesOperationType = "uploadUserNotes";

        msgIntent.putExtra("notesOperationType", notesOperationType);

        currentNotes.setNote(notesText.getText().toString());
        msgIntent.putExtra("meetingNotesDAta", currentNotes);

        startService(msgIntent);
    }

    /**
     * With no record, a chairman opens the meeting and a member gets a shake and a toast. With a
     * record in progress or opened, a chairman on an opened meeting always reports attendance,
     * anyone already found in attendance_tb only gets a label, and the rest report attendance. A
     * closed record does nothing here.
     */
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.open_or_close_meeting_button){
            if(meetingActivityItem == null){
                if(isChairman == 1){
                    progressBar.setVisibility(View.VISIBLE);

                    AttendateItem attendateItem = buildAttendanceItem("opsOpenTheMeeting");

                    LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(this.openMeetingReceiver, new IntentFilter("openMeetingNotification"));

                    Intent msgIntent = new Intent(this, MeetingHandlerService.class);

                    String meetingOeerationType = "opsOpenTheMeeting";

                    msgIntent.putExtra("attendanceItemData", attendateItem);

                    msgIntent.putExtra("meetingOpeerationType", meetingOeerationType);

                    startService(msgIntent);
                }
                else{
                    animateView(openOrCloseButton, 1, "shake");
                    openOrCloseButton.setText("Kikao bado");
                    MUNMessage.message(getBaseContext(), "Kikao hakijafunguliwa !");
                }
            }
            else{
                if(meetingActivityItem.isOnProgress() || meetingActivityItem.isOpened()){

                    String meetingId = String.valueOf(meetingActivityItem.getMeetingId());
                    // Computed for every caller, though the chairman-and-opened branch below does
                    // not use it.
                    boolean isAttendanceTaken = databaseAdapter.checkITemExistanceInDB("meeting_id", meetingId, "attendance_tb");

                    if(isChairman == 1 && meetingActivityItem.isOpened()){
                        takeAttendance();
                    }
                    else if (isAttendanceTaken){
                        animateView(openOrCloseButton, 0, "slide");
                        openOrCloseButton.setText("Tayari");
                        animateView(elapsedTimeText, 0, "slide");
                    }
                    else{
                        takeAttendance();
                    }
                }
            }
        }
    }

    /**
     * Needs a non-null meetingActivityItem, since buildAttendanceItem reads its ids for this
     * operation; onClick only calls it once that record exists.
     */
    private void takeAttendance(){
        progressBar.setVisibility(View.VISIBLE);

        AttendateItem attendanceItem = buildAttendanceItem("opsTakeMeetingAttendance");

        LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(this.attendanceReceiver, new IntentFilter("meetingAttendanceNotification"));

        Intent msgIntent = new Intent(this, MeetingHandlerService.class);

        String meetingOeerationType = "opsTakeMeetingAttendance";

        msgIntent.putExtra("meetingOpeerationType", meetingOeerationType);

        msgIntent.putExtra("attendanceItemData", attendanceItem);

        startService(msgIntent);
    }

    //Method to create attendance item
    private AttendateItem buildAttendanceItem(String operationType){
        AttendateItem attendateItem = new AttendateItem();

        int memberId = databaseAdapter.getIntValueFromDB("user_id", "user_info_tb");
        String memberPhone = databaseAdapter.getStoredUserInfo("phone", "user_info_tb");

        switch (operationType){
            case "opsOpenTheMeeting": //This when chairman open the meeting
                // Request id from a random UUID with hyphens removed, cut to the first eight
                // characters; "123e4567-e89b-..." becomes "123e4567".
                String requestUUID = java.util.UUID.randomUUID().toString().replace("-","").substring(0, 8);

                attendateItem.setNotes("Hazijawekwa");
                attendateItem.setRequestUUID(requestUUID);
                attendateItem.setMeetingId(meetingItem.getMeetingId());
                attendateItem.setGroupId(meetingItem.getGroupId());
                break;

            case "opsTakeMeetingAttendance": //This when member or chairman report his attendance
                requestUUID = java.util.UUID.randomUUID().toString().replace("-","").substring(0, 8);

                attendateItem.setMeetingId(meetingActivityItem.getMeetingId());
                attendateItem.setGroupId(meetingActivityItem.getGroupId());
                attendateItem.setRequestUUID(requestUUID);
                attendateItem.setMeetingActivityId(meetingActivityItem.getActivityId());
                break;
        }

        attendateItem.setPhone(memberPhone);
        attendateItem.setMemberId(memberId);

        return attendateItem;
    }

    /**
     * One-shot handler for the open request. Both extras are read up front, and for "Finished" and
     * "Network Error" the server message must be non-null, since switching on it or lowercasing it
     * would throw.
     */
    private BroadcastReceiver openMeetingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String localNotificationStatus = intent.getStringExtra("localNotificationStatus");

            progressBar.setVisibility(View.GONE);
            String serverMessageStatus = intent.getStringExtra("meetingOperationStatusMessage");

            switch (localNotificationStatus){
                case "Finished":

                    switch (serverMessageStatus){
                        // Only this exact message means opening was refused; any other message on
                        // "Finished" is treated as a successful open.
                        case "Time for meeting is not ready":
                            elapsedTimeText.setText("Muda wa kikao bado haujafika...");
                            animateView(elapsedTimeText, 1, "shake");
                            break;

                        default:
                            animateView(openOrCloseButton, 0, "slide");
                            openOrCloseButton.setBackgroundColor(Color.parseColor("#50AF55"));
                            openOrCloseButton.setText("Funga kikao");

                            animateView(elapsedTimeText, 0, "slide");
                            elapsedTimeText.setText("Kikao kimefunguliwa...");
                            showNotesSection();
                            // the opened meeting's record, so the next tap goes on from it
                            subscribeMeetingActivity();
                            break;
                    }
                    break;

                case "Network Error":

                    // Case-insensitive check, so a message such as "Read timed out" toasts and
                    // closes the screen, while any other network message hides the controls and
                    // keeps the screen open.
                    if(serverMessageStatus.toLowerCase().contains("out")){
                        MUNMessage.message(getApplicationContext(), "Ombi limetumwwa, uatapa ujumbe muda mfupi");
                        finish();
                    }
                    else
                    {
                        meetingDetailsText.setText("Ombi lako linashughulikiwa, tunashukuru.");
                        animateView(elapsedTimeText, 1, "shake");
                        meetingLineView.setVisibility(View.GONE);
                        openOrCloseButton.setVisibility(View.GONE);
                        notesTitleText.setVisibility(View.GONE);
                        notesText.setVisibility(View.GONE);
                    }
                    break;

                case "Data Error":
                    MUNMessage.message(getBaseContext(), "Data Error!");
                    break;
            }

            LocalBroadcastManager.getInstance(MeetingDetails.this).unregisterReceiver(MeetingDetails.this.openMeetingReceiver);
        }
    };

    /**
     * One-shot handler for the attendance request; only the exact success text shows the reported
     * state, and any other "Finished" message is treated as already reported.
     */
    private BroadcastReceiver attendanceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String localNotificationStatus = intent.getStringExtra("localNotificationStatus");
            // Hide the progress bar
            progressBar.setVisibility(View.GONE);

            switch (localNotificationStatus){
                case "Finished":
                    String serverMessageStatus = intent.getStringExtra("meetingOperationStatusMessage");

                    switch (serverMessageStatus){
                        case "Meeting attandance taken":
                            animateView(elapsedTimeText, 0, "slide");
                            elapsedTimeText.setText("Tunashukuru kwa kuhudhuria...");
                            animateView(openOrCloseButton, 0, "slide");
                            openOrCloseButton.setText("Tayari umeripoti");
                            openOrCloseButton.setBackgroundColor(Color.parseColor("#971B2F"));
                            break;
                        default:
                            openOrCloseButton.setText("Tayari");
                            MUNMessage.message(getBaseContext(), "Usijirudie rudie, tayari umesharipoti!");
                            break;
                    }
                    // Both outcomes reload the activity record, so the next tap is decided from
                    // fresh state.
                    subscribeMeetingActivity();
                    break;

                // The button is hidden, so no retry is possible from this screen until it is
                // recreated.
                case "Network Error":
                    meetingDetailsText.setText("Kuna tatizo la mtandao, Tafadhali jaribu tena!");
                    animateView(meetingDetailsText, 0, "slide");
                    elapsedTimeText.setText("");
                    openOrCloseButton.setVisibility(View.GONE);
                    break;

                case "Data Error":
                    MUNMessage.message(getBaseContext(), "Data Error!");
                    break;
            }

            LocalBroadcastManager.getInstance(MeetingDetails.this).unregisterReceiver(MeetingDetails.this.attendanceReceiver);
        }
    };

    /**
     * One-shot handler for the notes upload; "Finished" needs no view change, and only "Data
     * Error" shows a toast.
     */
    private BroadcastReceiver noteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String localNotificationStatus = intent.getStringExtra("localNotificationStatus");

            switch (localNotificationStatus){
                case "Finished":

                    break;

                case "Data Error":
                    MUNMessage.message(getBaseContext(), "Data Error!");
                    break;
            }

            LocalBroadcastManager.getInstance(MeetingDetails.this).unregisterReceiver(MeetingDetails.this.noteReceiver);
        }
    };
}
