/*
 * Runs a screen for creating or editing a group meeting: a form takes location, agenda, start
 * date, start time and end time, and is prefilled when the screen is opened with a serialized
 * meeting under meetingItemData. On a button tap, scheduleANewMeeting checks the fields, builds
 * start and end strings, fills meetingItem with user data from the local database and starts
 * NewMeetingService with it. Before starting the service it registers resultReceiver for the
 * newMeetingCreationNotification local broadcast. The receiver hides the progress bar, acts on the
 * reported status, then unregisters itself.
 */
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
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.zendatro.wamachinga.R;
import com.zendatro.wamachinga.models.MUNDatabaseAdapter;
import com.zendatro.wamachinga.models.MeetingItem;
import com.zendatro.wamachinga.services.NewMeetingService;
import com.zendatro.wamachinga.utilities.MUNMessage;
import com.github.dkharrat.nexusdialog.FormController;
import com.github.dkharrat.nexusdialog.MapFormModel;
import com.github.dkharrat.nexusdialog.controllers.DatePickerController;
import com.github.dkharrat.nexusdialog.controllers.EditTextController;
import com.github.dkharrat.nexusdialog.controllers.FormSectionController;
import com.github.dkharrat.nexusdialog.controllers.TimePickerController;

import java.util.Date;
import java.util.UUID;

import net.danlew.android.joda.JodaTimeAndroid;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;
import org.joda.time.format.DateTimeFormat;

public class NewMeeting extends AppCompatActivity{
    private FormController formController;
    ProgressBar progressBar;
    MUNDatabaseAdapter databaseAdapter;
    /**
     * Static, so an item set by one instance stays set for later instances until it is replaced.
     * scheduleANewMeeting treats it as an edit only when the screen was opened with a meeting.
     */
    static MeetingItem meetingItem;
    /**
     * Sent unchanged as the chairman value on every request, for new meetings and edits alike.
     */
    private static  int defaultChairman = 1; //Chairman
    private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both extras are expected on every broadcast: the status drives a String switch and
            // the message is searched or switched on.
            String localNotificationStatus = intent.getStringExtra("localNotificationStatus");
            // Hidden before any branch, so the progress bar stops for every status, including ones
            // no case matches.
            progressBar.setVisibility(View.GONE);
            String errorMessage = intent.getStringExtra("meetingResultMessage");

            switch (localNotificationStatus){
                case "Network Error":
                    // A network error whose message contains "time", "Volley" or "out" is treated
                    // as accepted, so the screen clears and closes. A message such as "Connection
                    // timed out" matches "time". Any other network message is only shown, and the
                    // form stays filled for another try. The checks are case-sensitive.
                    if (errorMessage.contains("time") ||errorMessage.contains("Volley") || errorMessage.contains("out") ){
                        MUNMessage.message(getBaseContext(), "Utapata ujumbe, tunashukuru");
                        clearForm();
                        finish();
                    }else {
                        MUNMessage.message(getBaseContext(), errorMessage);
                    }
                    break;
                case "Data Error":
                    Toast.makeText(getBaseContext(),errorMessage, Toast.LENGTH_SHORT).show();
                    break;
                case "Finished":
                    // Only the exact message "Start date is in the past" keeps the screen open and
                    // shakes both start fields. Every other message, including unexpected ones,
                    // clears the form and closes.
                    switch (errorMessage){
                        case "Start date is in the past":
                            animateView(formController.getElement("meetingStartDate").getView(), 1,"shake");
                            animateView(formController.getElement("meetingStartTime").getView(), 1,"shake");
                            MUNMessage.message(getBaseContext(), "Muda wa kikao umepita, tafadhali rekebisha");
                            break;
                        default:
                            MUNMessage.message(getBaseContext(), "Ombi lako linafanyiwa kazi");
                            clearForm();
                            finish();
                    }
                    break;
            }
            //Unregister the receiver once everything is done
            LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(resultReceiver);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_meeting);
        Toolbar toolbar = (Toolbar)findViewById(R.id.app_bar_id);
        progressBar = (ProgressBar)findViewById(R.id.progressBar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Kikao");
        toolbar.setTitleTextColor(Color.WHITE);
        // Get a support ActionBar corresponding to this toolbar
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setDisplayShowHomeEnabled(true);
        //Initialize Local Database
        databaseAdapter = new MUNDatabaseAdapter(this);

        //Initialize Joda Time
        JodaTimeAndroid.init(this);

        //Hide keyboard when not in use
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        //Create form
        setupForm();

        //Bind create meeting button to the listener action
        bindCreateButton();

        //Handle a user editing the meeting details
        Bundle extras = getIntent().getExtras();
        // Any extras at all mark the launch as an edit; the meeting is read under the same key
        // that is later used to hand it to the service.
        if(extras != null){
            // Stored in the static field so scheduleANewMeeting can tell it is editing this item.
            meetingItem = (MeetingItem) extras.getSerializable("meetingItemData");
            populateForm(meetingItem);
        }
    }

    //Build the basic form
    protected void setupForm(){
        // Elements are keyed by name in this model; the same names are read in scheduleANewMeeting
        // and written in populateForm and clearForm, so a rename must change them all.
        formController = new FormController(this, new MapFormModel());

        // Add some form sections, initializing them with a header
        FormSectionController section1 = new FormSectionController(this, "Kikao kipya | Badilisha");

        // Add elements to the first section
        section1.addElement(new EditTextController(this, "meetingLocation", "Mahali kitakapofanyika", "", null, InputType.TYPE_CLASS_TEXT));
        section1.addElement(new EditTextController(this, "meetingAgenda", "Kikao kinahusu", "", null, InputType.TYPE_CLASS_TEXT));
        section1.addElement(new DatePickerController(this, "meetingStartDate", "Tarehe"));
        section1.addElement(new TimePickerController(this, "meetingStartTime", "Muda kuanza"));
        section1.addElement(new TimePickerController(this, "meetingEndTime", "Muda kwisha"));

        // Add the form sections to your controller
        formController.addSection(section1);

        // Add the container for the view that will be generated for the form
        ViewGroup formLayout = (ViewGroup)findViewById(R.id.form_elements_container);
        // Builds the element views inside the container; the getElement(...).getView() calls used
        // for shaking depend on these views.
        formController.recreateViews(formLayout);
    }

    //Populate form
    private void populateForm(MeetingItem meetingItem){
        formController.getModel().setValue("meetingLocation", meetingItem.getLocation());
        formController.getModel().setValue("meetingAgenda", meetingItem.getAgenda());
        //Get date (Day and time) from string
        DateTime dateTime = DateTimeFormat.forPattern("EEE, d MMM yyyy hh:mm aaa").parseDateTime(meetingItem.getStartDate());
        // Only the date is restored; both time pickers are emptied, so the user must pick times
        // again before scheduleANewMeeting accepts the form.
        formController.getModel().setValue("meetingStartDate", dateTime.toDate());
        formController.getModel().setValue("meetingStartTime", null);
        formController.getModel().setValue("meetingEndTime", null);
    }

    private void bindCreateButton(){
        Button createMeetingButton = (Button)findViewById(R.id.createMeetingButton);
        // Each tap runs the whole check and, if it passes, sends a new request.
        createMeetingButton.setOnClickListener(v -> scheduleANewMeeting());
    }

    /**
     * Names other than "shake" and "slide" play nothing; repeat is passed to YoYo as is.
     */
    private void animateView(View view, int repeat, String animationEffect){
        switch (animationEffect){
            case  "shake":
                YoYo.with(Techniques.Shake).duration(500).repeat(repeat).playOn(view);
                break;
            case "slide":
                YoYo.with(Techniques.SlideInRight).duration(700).repeat(repeat).playOn(view);
                break;
        }
    }
    public void scheduleANewMeeting(){
        //Get user inputs
        Object location = formController.getModel().getValue("meetingLocation");
        Object agenda = formController.getModel().getValue("meetingAgenda");
        Object startDate = formController.getModel().getValue("meetingStartDate");
        Object startTime = formController.getModel().getValue("meetingStartTime");
        Object endTime = formController.getModel().getValue("meetingEndTime");

        //Force user to enter correct info
        if(location == null) {
            animateView(formController.getElement("meetingLocation").getView(), 1,"shake");
            Toast.makeText(getBaseContext(),"Kikako kitafanyika wapi?" , Toast.LENGTH_SHORT).show();
            return;
        }
        String meetingLocation = location.toString();

        if(agenda == null) {
            animateView(formController.getElement("meetingAgenda").getView(), 1,"shake");
            Toast.makeText(getBaseContext(),"Kikao kinahusu nini?" , Toast.LENGTH_SHORT).show();
            return;
        }
        String meetingAgenda = agenda.toString();

        if(startDate == null) {
            animateView(formController.getElement("meetingStartDate").getView(), 1,"shake");
            Toast.makeText(getBaseContext(),"Weka tarehe ya kuanza" , Toast.LENGTH_SHORT).show();
            return;
        }
        if(startTime == null) {
            animateView(formController.getElement("meetingStartTime").getView(), 1,"shake");
            Toast.makeText(getBaseContext(),"Weka muda wa kuanza kikao" , Toast.LENGTH_SHORT).show();
            return;
        }
        if(endTime == null) {
            animateView(formController.getElement("meetingEndTime").getView(), 1,"shake");
            Toast.makeText(getBaseContext(),"Weka muda wa kumaliza kikao" , Toast.LENGTH_SHORT).show();
            return;
        }

        //If all info provided proceed
        //Show progress bar
        progressBar.setVisibility(View.VISIBLE);

        //Create unique identifier for the request
        String requestUUID = UUID.randomUUID().toString().replace("-","");
        // A random UUID gives 32 hex characters without dashes; the first 8 are kept. It is
        // applied only to new meetings, since edits keep the item's own id.
        requestUUID = requestUUID.substring(0,8); //Reduce the identifier to 8 characters

        //Get user and other data from the database
        String phone = databaseAdapter.getStoredUserInfo("phone", "user_info_tb");
        int groupId = databaseAdapter.getIntValueFromDB("group_id", "user_info_tb");
        int memberId = databaseAdapter.getIntValueFromDB("user_id", "user_info_tb");

        //Make a new date
        DateTime newDate = new DateTime((Date)startDate);

        //Make new Joda time for start and end time
        DateTime startTimeData = new DateTime((Date)startTime);
        DateTime endTimeData = new DateTime((Date)endTime);

        // Seconds are dropped, so times are sent to the minute.
        LocalTime timeOfStart = new LocalTime(startTimeData.getHourOfDay(),startTimeData.getMinuteOfHour());
        LocalTime timeOfEnd = new LocalTime(endTimeData.getHourOfDay(),endTimeData.getMinuteOfHour());

        String timeOfStartFormatted = timeOfStart.toString("HH:mm");
        String timeOfEndFormatted = timeOfEnd.toString("HH:mm");

        int year = newDate.getYear();
        int month = newDate.getMonthOfYear();
        int day = newDate.getDayOfMonth();

        // Month and day are not zero-padded: month 3, day 7 and start 09:05 give "year-3-7 09:05".
        // End uses the same day, so an end time earlier than the start is not moved to the next
        // day.
        String meetingStartDate = String.valueOf(year)+"-"+String.valueOf(month)+"-"+String.valueOf(day)+" "+timeOfStartFormatted;
        String meetingEndDate = String.valueOf(year)+"-"+String.valueOf(month)+"-"+String.valueOf(day)+" "+timeOfEndFormatted;
        //Check if we have old data (Edit) or not
        if(meetingItem != null && getIntent().getExtras() != null){
            //set edit mode to true
            meetingItem.setEditingMode(true);
        }else {
            // Edits keep every field of the loaded item except those set below; new items start
            // empty apart from the request id and editing flag.
            meetingItem = new MeetingItem();
            //Set default values for new data
            meetingItem.setRequestUUID(requestUUID);
            meetingItem.setEditingMode(false);
        }
        //Prepare data to be sent to the server
        meetingItem.setPhone(phone);
        meetingItem.setGroupId(groupId);
        meetingItem.setMemberId(memberId);
        meetingItem.setChairman(defaultChairman);
        meetingItem.setStartDate(meetingStartDate);
        meetingItem.setEndDate(meetingEndDate);
        meetingItem.setLocation(meetingLocation);
        meetingItem.setAgenda(meetingAgenda);

        //Start broadcast receiver after the web service has done processing things
        LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(resultReceiver, new IntentFilter("newMeetingCreationNotification"));
        Intent intent = new Intent(this, NewMeetingService.class);
        // Passed as a serializable extra under the same key onCreate reads for edits.
        intent.putExtra("meetingItemData", meetingItem);
        //Start the service
        startService(intent);
    }

    //Clear the form when done
    private int clearForm(){
        try{
            formController.getModel().setValue("meetingLocation", "");
            formController.getModel().setValue("meetingAgenda", "");
            formController.getModel().setValue("meetingStartDate", null);
            formController.getModel().setValue("meetingStartTime", null);
            formController.getModel().setValue("meetingEndTime", null);

        }catch (NullPointerException e){
            //Return an error
            return -1;
        }
        return 0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Covers leaving before the reply arrives; unregistering a receiver that already removed
        // itself does nothing.
        LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(resultReceiver);
    }
}
