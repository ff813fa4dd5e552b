/*
 * Builds a member-registration form, checks what the user entered, and hands a filled UserInfo to
 * a background registration service, then shows the outcome in a waiting dialog. initForm opens
 * the database adapter, loads the active group names and calls setupForm, which reads the
 * launching source from the intent extras and adds the fields to one form section with a submit
 * button bound to registerUser. registerUser validates fields in form order, stores the record as
 * the single pending registration, marks the current user type, registers registrationReceiver and
 * starts the service. The receiver reacts to the service's local broadcast by updating the dialog,
 * clearing pending data and in several cases finishing the activity, then unregisters itself.
 */
package com.zendatro.wamachinga.controllers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.zendatro.wamachinga.R;
import com.zendatro.wamachinga.models.CurrentUserItem;
import com.zendatro.wamachinga.models.MUNDatabaseAdapter;
import com.zendatro.wamachinga.models.UserInfo;
import com.zendatro.wamachinga.services.GroupMembersService;
import com.zendatro.wamachinga.utilities.MUNMessage;
import com.zendatro.wamachinga.utilities.MUNUtilites;
import com.github.dkharrat.nexusdialog.FormController;
import com.github.dkharrat.nexusdialog.FormWithAppCompatActivity;
import com.github.dkharrat.nexusdialog.controllers.DatePickerController;
import com.github.dkharrat.nexusdialog.controllers.EditTextController;
import com.github.dkharrat.nexusdialog.controllers.FormSectionController;
import com.github.dkharrat.nexusdialog.controllers.SelectionController;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.Years;

/**
 * Builds on FormWithAppCompatActivity, whose initForm hook is overridden here to receive the
 * FormController that the rest of the class fills and reads.
 */
public class MemberRegistration extends FormWithAppCompatActivity {

    /**
     * These hold the controller and group list from initForm. registerUser reads its values
     * through them.
     */
    private FormController formController;
    /**
     * The waiting dialog and its three views are created together in showWaitingDialog and only
     * then read by updateWaitingDialog and the receiver; before the first submit they are all
     * null, which updateWaitingDialog guards against through waitingDialog.
     */
    AlertDialog waitingDialog;
    TextView titleTextView;
    ImageView waitingImageView;
    ProgressBar waitingProgressBar;
    private ArrayList<String> activeGroups;
    /**
     * Created in initForm and used for every local table read and write in this activity, from
     * group lookups to the pending and current-user rows.
     */
    MUNDatabaseAdapter databaseAdapter;
    /**
     * Element keys shared by setupForm, which names the form fields with them, and registerUser,
     * which reads and shakes the same fields; changing one value renames the field in both places
     * at once.
     */
    private static String accountNumberKey = "account_number";
    private static String bankNameKey = "bank_name";
    private static String genderKey = "gender";

    /**
     * Taken from the intent extra userRegistrationActivitySource; stays null when the extra is
     * absent, in which case setupForm stops before building the form. The receiver and
     * updateWaitingDialog branch on its value.
     */
    String registrationSource;

    /**
     * Runs its steps in a fixed order: the adapter must exist before getActiveGroups is called,
     * and activeGroups must be filled before setupForm hands it to the group selector.
     */
    @Override
    public void initForm(FormController controller) {
        formController = controller;
        databaseAdapter = new MUNDatabaseAdapter(this);
        // Get active  groups from a database ...
        activeGroups = databaseAdapter.getActiveGroups("group_type_tb");
        setupForm(controller);
    }

    /**
     * Adds the fields to a single section in display order; the key given to each controller is
     * the name registerUser later passes to getModel().getValue and getElement.
     */
    protected void setupForm(FormController controller) {

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            registrationSource = bundle.getString("userRegistrationActivitySource");
        }
        // Without a source the activity shows an error message and leaves the form empty, so no
        // submit button exists and registerUser cannot be reached.
        if (registrationSource == null) {
            MUNMessage.message(getBaseContext(), "Kuna tatizo: ERROR 7002");
            return;
        }
        FormSectionController userRegSection = new FormSectionController(this, "Fomu ya kujiunga");

        // Its choices are the names in activeGroups; registerUser later turns the chosen name back
        // into an id with getGroupTypeId.
        userRegSection.addElement(new SelectionController(this, "group_name", "Umoja wa*", true,
                "Chagua umoja", activeGroups, true));
        userRegSection.addElement(new EditTextController(this, "jina_la_kwanza", "Jina kwanza*"));
        userRegSection.addElement(new EditTextController(this, "jina_la_baba", "Jina baba*"));
        userRegSection.addElement(new EditTextController(this, "jina_la_ukoo", "Jina la ukoo*"));
        userRegSection.addElement(new DatePickerController(this, "tar_kuzaliwa", "Tarehe ya kuzaliwa *"));
        userRegSection.addElement(new SelectionController(this, "mkoa_wa_kuzaliwa", "Mkoa" +
                " ulipozaliwa*",
                true, "Chagua", Arrays.asList("Arusha", "Dar es Salaam", "Dodoma", "Geita",
                "Iringa", "Kagera", "Katavi", "Kigoma", "Kilimanjaro", "Lindi", "Manyara", "Mara",
                "Mbeya", "Morogoro", "Mtwara", "Mwanza", "Njombe",
                "Pemba North", "Pemba South", "Pwani", "Rukwa", "Ruvuma",
                "Shinyanga", "Simiyu", "Singida", "Tabora", "Tanga",
                "Zanzibar North", "Zanzibar South and Central", "Zanzibar West"), true));
        userRegSection.addElement(new EditTextController(this, "wilaya_kuzaliwa", "Wilaya" +
                " ulipozaliwa*"));
        // A numeric input type limits the keyboard to digits; the text is still checked by the
        // phone validators in registerUser.
        userRegSection.addElement(new EditTextController(this, "namba_ya_simu", "Namba yako ya simu*",
                "", null, InputType.TYPE_CLASS_NUMBER));
        userRegSection.addElement(new EditTextController(this, "mahali_anapoishi", "Mahali unapoishi*"));
        userRegSection.addElement(new SelectionController(this, genderKey, "Jinsia yako*", true, "Chagua",
                Arrays.asList("Mwanaume", "Mwanamke"), true));
        userRegSection.addElement(new SelectionController(this, "identity_type_id", "Aina" +
                " ya kitambulisho",
                true, "Chagua", Arrays.asList("Kitambulisho cha kura", "Kitambulisho cha taifa", "Leseni" +
                " ya udereva", "Paspoti ya kusafiria"), true));
        userRegSection.addElement(new EditTextController(this, "namba_ya_kitambulisho",
                "Namba ya kitambulisho"));
        userRegSection.addElement(new EditTextController(this, "jina_la_mjumbe", "Jina la mjumbe"));
        // House and table numbers also use a numeric keyboard because registerUser converts them
        // with Integer.valueOf.
        userRegSection.addElement(new EditTextController(this, "namba_ya_nyumba", "Namba ya nyumba", "", null, InputType.TYPE_CLASS_NUMBER));
        userRegSection.addElement(new EditTextController(this, "tin_number", "TIN namba kama ipo"));
        userRegSection.addElement(new EditTextController(this, bankNameKey, "Jina la benki kama ipo"));
        userRegSection.addElement(new EditTextController(this, accountNumberKey, "Nambari ya akaunti ya benki kama ipo"));
        userRegSection.addElement(new EditTextController(this, "mahali_pa_kazi", "Mahali unapofanyia kazi*"));
        userRegSection.addElement(new EditTextController(this, "mtaa",
                "Jina la Mtaa unapofanyia kazi"));
        userRegSection.addElement(new EditTextController(this, "zone", "Zone unayofanyia kazi"));
        userRegSection.addElement(new EditTextController(this, "namba_ya_meza", "Namba ya meza", "", null, InputType.TYPE_CLASS_NUMBER));
        userRegSection.addElement(new EditTextController(this, "jina_la_msaidizi",
                "Jina la msaidizi wa kazi kama yupo"));
        userRegSection.addElement(new EditTextController(this, "simu_ya_msaidizi", "Namba ya simu ya msaidizi wa kazi"));

        userRegSection.addElement(new EditTextController(this, "password", "Weka neno la Siri (Password)*"));
        // The submit button of this element is the only path into registerUser; the lambda calls
        // it on the activity so it reads the current form model at click time.
        CustomElement customElement = new CustomElement(this, "customElem", "Sajili -->");
        customElement.getSubmitButton().setOnClickListener(view -> registerUser());

        userRegSection.addElement(customElement);
        // If addSection or recreateViews throws a NullPointerException, the trace is printed and
        // the activity stays open without a built form.
        try {
            controller.addSection(userRegSection);
            controller.recreateViews((ViewGroup) findViewById(R.id.form_elements_container));
        } catch(NullPointerException pointerException){
            pointerException.printStackTrace();
        }
    }

    public void registerUser() {
        // Each value is read from the form model by its element key; the checks below treat null
        // as a field the user did not fill, and non-null values become strings through toString.
        Object groupName = formController.getModel().getValue("group_name");
        Object firstName = formController.getModel().getValue("jina_la_kwanza");
        Object fatherName = formController.getModel().getValue("jina_la_baba");
        Object surName = formController.getModel().getValue("jina_la_ukoo");
        Object dateOfBirth = formController.getModel().getValue("tar_kuzaliwa");
        Object regionOfBirth = formController.getModel().getValue("mkoa_wa_kuzaliwa");
        Object districtOfBirth = formController.getModel().getValue("wilaya_kuzaliwa");
        Object phone = formController.getModel().getValue("namba_ya_simu");
        Object placeOfLiving = formController.getModel().getValue("mahali_anapoishi");
        Object identityType = formController.getModel().getValue("identity_type_id");
        Object cardNumber = formController.getModel().getValue("namba_ya_kitambulisho");
        Object gender = formController.getModel().getValue(genderKey);
        Object mjumbeName = formController.getModel().getValue("jina_la_mjumbe");
        Object houseNumber = formController.getModel().getValue("namba_ya_nyumba");
        Object tinNumber = formController.getModel().getValue("tin_number");
        Object accountNumber = formController.getModel().getValue(accountNumberKey);
        Object bankName = formController.getModel().getValue(bankNameKey);
        Object workPlaceName = formController.getModel().getValue("mahali_pa_kazi");
        Object workStreetName = formController.getModel().getValue("mtaa");
        Object workZone = formController.getModel().getValue("zone");
        Object tableNumber = formController.getModel().getValue("namba_ya_meza");
        Object assistantName = formController.getModel().getValue("jina_la_msaidizi");
        Object assistantPhone = formController.getModel().getValue("simu_ya_msaidizi");
        Object password = formController.getModel().getValue("password");


        String userGroupName;
        String nFirstName;
        String nFatherName;
        // Optional fields start as empty strings so the setters below receive an empty value
        // rather than null when the user skips them; required fields stay unassigned until their
        // check passes.
        String nSurName = "";
        String nPhone;
        String nWorkPlaceName;
        String nPassword;
        String bDate;
        String nRegionOfBirth;
        String nDistrictOfBirth;
        String nPlaceOfLiving;
        String nGender;
        String nHouseNumber;
        String nIdentityType = "";
        String nCardNumber = "";
        String nMjumbeName = "";
        String nTinNumber = "";
        String nBankName = "";
        String nAccountNumber = "";
        String nWorkStreetName = "";
        String nWorkZone = "";
        String nTableNumber = "";
        String nAssistantName = "";
        String nAssistantPhone = "";
        // Request tag: a random UUID with its hyphens stripped leaves 32 hex characters, of which
        // the first 8 are kept, so 9f1c2a7b-.... gives 9f1c2a7b; it goes into the stored record
        // and the service intent.
        String requestUUID = UUID.randomUUID().toString().replace("-","").substring(0,8);


        // Required fields are checked one at a time in form order; the first missing one shows a
        // short toast, shakes that field's view, and returns before anything is stored or sent.
        if (groupName==null) {
            Toast.makeText(getBaseContext(), "Chagua umoja kwanza", Toast.LENGTH_SHORT).show();
            YoYo.with(Techniques.Shake).duration(500).repeat(1).playOn(formController.getElement("group_name").getView());
            return;
        }
        else {userGroupName = groupName.toString();}
        if (firstName==null) {
            Toast.makeText(getBaseContext(), "Weka jina la kwanza", Toast.LENGTH_SHORT).show();
            YoYo.with(Techniques.Shake).duration(500).repeat(1).playOn(formController.getElement("jina_la_kwanza").getView());
            return;
        }
        else {nFirstName =firstName.toString();}
        if (fatherName==null) {
            Toast.makeText(getBaseContext(), "Weka jina la baba", Toast.LENGTH_SHORT).show();
            YoYo.with(Techniques.Shake).duration(500).repeat(1).playOn(formController.getElement("jina_la_baba").getView());
            return;
        }
        else {nFatherName =fatherName.toString();}

        if(dateOfBirth==null){
            Toast.makeText(getBaseContext(), "Weka tarehe ya kuzaliwa", Toast.LENGTH_SHORT).show();
            YoYo.with(Techniques.Shake).duration(500).repeat(1).playOn(formController.getElement("tar_kuzaliwa").getView());
            return;
        }

        else {
            // getYears counts whole years, so someone a day short of their seventh birthday gets 6
            // and is turned away; an unparseable date returns -1, which also falls below 7 and
            // gets the same age message.
            int userAge = getYears(dateOfBirth.toString());
            if (userAge<7) {
                Toast.makeText(getBaseContext(), "Umri ni uanoruhusiwa ni kuanzia miaka 7", Toast.LENGTH_SHORT).show();
                YoYo.with(Techniques.Shake).duration(500).repeat(1).playOn(formController.getElement("tar_kuzaliwa").getView());
                return;
            }
            // The date is kept in the same toString form that getYears just parsed.
            bDate = dateOfBirth.toString();
        }

        if (regionOfBirth==null) {
            Toast.makeText(getBaseContext(), "Tafadhali chagua mkoa", Toast.LENGTH_SHORT).show();
            YoYo.with(Techniques.Shake).duration(500).repeat(1).playOn(formController.getElement("mkoa_wa_kuzaliwa").getView());
            return;
        } else {nRegionOfBirth = regionOfBirth.toString();}

        if (districtOfBirth==null) {
            Toast.makeText(getBaseContext(), "Tafadhali Jaza wilaya ya mkoa ulipozaliwa", Toast.LENGTH_SHORT).show();
            YoYo.with(Techniques.Shake).duration(500).repeat(1).playOn(formController.getElement("wilaya_kuzaliwa").getView());
            return;
        }
        else {nDistrictOfBirth =districtOfBirth.toString();}

        if (phone==null) {
            Toast.makeText(getBaseContext(), "Weka namba ya simu", Toast.LENGTH_SHORT).show();
            YoYo.with(Techniques.Shake).duration(500).repeat(1).playOn(formController.getElement("namba_ya_simu").getView());
            return;

        } else {
            nPhone = phone.toString();

            // The phone number must pass two checks, first its format and then its rewriting to
            // the 255 form. A result of "Invalid" there rejects it too.
            if (!MUNUtilites.isValidPhoneNo(nPhone)) {
                Toast.makeText(getBaseContext(), "Namba ya simu si sahihi", Toast.LENGTH_SHORT).show();
                YoYo.with(Techniques.Shake).duration(500).repeat(1).playOn(formController.getElement("namba_ya_simu").getView());
                return;
            }

            String normalizedPhone = MUNUtilites.checkPhoneNumberValidity(MemberRegistration.this,nPhone);
            if (normalizedPhone.equals("Invalid")) {
                Toast.makeText(getBaseContext(), "Namba ya simu si sahihi", Toast.LENGTH_SHORT).show();
                YoYo.with(Techniques.Shake).duration(500).repeat(1).playOn(formController.getElement("namba_ya_simu").getView());
                return;
            }

        }

        if (placeOfLiving==null) {
            Toast.makeText(getBaseContext(), "Jaza mahali unapoishi", Toast.LENGTH_SHORT).show();
            YoYo.with(Techniques.Shake).duration(500).repeat(1).playOn(formController.getElement("mahali_anapoishi").getView());
            return;
        }
        else {nPlaceOfLiving =placeOfLiving.toString();}

        if (gender==null) {
            Toast.makeText(getBaseContext(), "Tafadhali chagua jinsia", Toast.LENGTH_SHORT).show();
            YoYo.with(Techniques.Shake).duration(500).repeat(1).playOn(formController.getElement(genderKey).getView());
            return;
        }
        else {nGender =gender.toString();}

        // Optional fields: a null value leaves the empty-string default in place.
        if (identityType!=null) {nIdentityType =identityType.toString();}

        if (cardNumber!=null) {nCardNumber =cardNumber.toString();}

        if (mjumbeName!=null) {nMjumbeName =mjumbeName.toString();}

        // Unlike the other optional fields nHouseNumber has no initial value, so both branches
        // assign it.
        if (houseNumber!=null) {nHouseNumber =houseNumber.toString();}
        else {nHouseNumber="";}

        if (tinNumber!=null) {nTinNumber =tinNumber.toString();}

        if (bankName!=null) {nBankName =bankName.toString();}

        if (accountNumber!=null) {nAccountNumber =accountNumber.toString();}

        if (workStreetName!=null) {nWorkStreetName =workStreetName.toString();}

        if (workZone!=null) {nWorkZone =workZone.toString();}

        if (tableNumber!=null) {nTableNumber =tableNumber.toString();}

        if (assistantName!=null) {nAssistantName =assistantName.toString();}

        if (assistantPhone!=null) {nAssistantPhone =assistantPhone.toString();}

        // The surname is handled as optional here, so a missing one is stored as an empty string.
        if (surName!=null) {nSurName =surName.toString();}

        if (workPlaceName==null) {
            Toast.makeText(getBaseContext(), "Je unafanya kazi sehemu gani?", Toast.LENGTH_SHORT).show();
            YoYo.with(Techniques.Shake).duration(500).repeat(1).playOn(formController.getElement("mahali_pa_kazi").getView());
            return;
        }
        else {nWorkPlaceName =workPlaceName.toString();}

        if (password==null) {
            Toast.makeText(getBaseContext(), "Weka neno la siri (Password)", Toast.LENGTH_SHORT).show();
            YoYo.with(Techniques.Shake).duration(500).repeat(1).playOn(formController.getElement("password").getView());

            return;
        } else if (password.toString().length()<5){
            Toast.makeText(getBaseContext(), "Neno la siri ni fupi mno, lisipungue herufi tano", Toast.LENGTH_SHORT).show();
            YoYo.with(Techniques.Shake).duration(500).repeat(1).playOn(formController.getElement("password").getView());
            return;
        }
        else {nPassword =password.toString();}

        UserInfo getUserData = new UserInfo();
        // The chosen group name is mapped back to its id in group_type_tb; an empty name stops
        // with a message asking the user to reopen the app so the data reloads.
        if (!userGroupName.isEmpty()) {
            int groupId = databaseAdapter.getGroupTypeId("group_type_tb", userGroupName);
            getUserData.setGroupId(groupId);
        }
        else {
            MUNMessage.message(getBaseContext(), "Tafadhali funga na kuifungua app, ili i-refresh data");
            return;
        }

        getUserData.setFirstName(nFirstName);
        // fatherName goes into setLastName, while the separate surName value goes into setSurName.
        getUserData.setLastName(nFatherName);
        getUserData.setSurName(nSurName);
        getUserData.setDateOfBirth(bDate);
        getUserData.setRegionOfBirth(nRegionOfBirth);
        getUserData.setDistrictOfBirth(nDistrictOfBirth);
        getUserData.setPhone(nPhone);
        getUserData.setPlaceOfLving(nPlaceOfLiving);
        getUserData.setGender(nGender);
        getUserData.setCardNumber(nCardNumber);
        getUserData.setMjumbeName(nMjumbeName);
        getUserData.setMemberTypeId(2);
        // An empty house number is stored as 0; otherwise the digits are parsed, so 012 becomes
        // 12.
        if (nHouseNumber != null && !nHouseNumber.isEmpty()) {
            int house = Integer.valueOf(nHouseNumber);
            getUserData.setHouseNumber(house);
        } else {
            getUserData.setHouseNumber(0);
        }

        getUserData.setTinNumber(nTinNumber);
        getUserData.setBankName(nBankName);
        getUserData.setAccountNumber(nAccountNumber);
        // Nationality and occupation are not on the form; every record built here gets these fixed
        // values.
        getUserData.setNationality("Tanzania");
        getUserData.setOccupation("Biashara ndogo ndogo");
        getUserData.setWorkPlaceName(nWorkPlaceName);
        getUserData.setWorkStreetName(nWorkStreetName);
        getUserData.setWorkZone(nWorkZone);
        if (nTableNumber != null && !nTableNumber.isEmpty()) {
            int table = Integer.valueOf(nTableNumber);
            getUserData.setTableNumber(table);
        } else {
            getUserData.setTableNumber(0);
        }

        getUserData.setAssistantName(nAssistantName);
        getUserData.setAssistantPhone(nAssistantPhone);
        getUserData.setPassword(nPassword);
        getUserData.setRequestUUID(requestUUID);
        // A registration built here is always sent with the signatory, chairman and approved flags
        // off.
        getUserData.setSignatory(false);
        getUserData.setChairman(false);
        getUserData.setApproved(false);
        // The chosen identity label is lowercased and turned into a code string, so Leseni ya
        // udereva becomes 1; a label outside the four cases, including the empty default when
        // nothing was chosen, is stored unchanged.
        switch (nIdentityType.toLowerCase()) {
            case "leseni ya udereva":
                nIdentityType = "1";
                break;
            case "kitambulisho cha taifa":
                nIdentityType = "2";
                break;
            case "paspoti ya kusafiria":
                nIdentityType = "3";
                break;
            case "kitambulisho cha kura":
                nIdentityType = "4";
                break;
            default:
                break;
        }
        getUserData.setIdentificationCardType(nIdentityType);
        // Clearing the table first keeps exactly one pending registration, the one being sent now;
        // the receiver clears it again once the service reports Finished.
        databaseAdapter.deleteOldData("pending_user_registration_tb");
        databaseAdapter.storePendingUserRegistration(getUserData, "pending_user_registration_tb");

        //Register the receiver so the activity can receive the registration response
        LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver
                (registrationReceiver, new IntentFilter("userRegistrationNotification"));

        //Start the service to handle the user registration
        Intent registrationIntent = new Intent(MemberRegistration.this,
                com.zendatro.wamachinga.services.MemberRegistrationService.class);
        // The whole UserInfo travels as an intent extra, so UserInfo must be a type
        // Intent.putExtra accepts, such as Serializable or Parcelable.
        registrationIntent.putExtra("userRegistrationData", getUserData);

        // The dialog is shown before the service starts, so waitingDialog already exists when the
        // receiver calls updateWaitingDialog or dismiss.
        showWaitingDialog("Usajili unafanyika...");
        // The current user type is recorded as normal_member with loggedIn false before the
        // service runs, whatever the outcome turns out to be.
        setCurrentUserType("normal_member");
        startService(registrationIntent);
    }

    //Set the type of the current user
    private void setCurrentUserType(String userType) {
        // Replaces any earlier row, so current_user_type_tb holds a single entry after this call.
        databaseAdapter.deleteOldData("current_user_type_tb");
        CurrentUserItem currentUserItem = new CurrentUserItem();
        currentUserItem.setLoggedIn(false);
        currentUserItem.setUserType(userType);
        currentUserItem.setLoggedIn(false);
        databaseAdapter.currentUserTracker(currentUserItem, "current_user_type_tb");
    }

    /**
     * Builds a fresh dialog from waiting_view on each call and keeps its title, icon and progress
     * views in fields, so updateWaitingDialog can later swap the spinner for a message and icon.
     */
    private void showWaitingDialog(String dialogTitle) {
        AlertDialog.Builder waitingDialogBuilder = new AlertDialog.Builder(MemberRegistration.this);
        View dialogView = getLayoutInflater().inflate(R.layout.waiting_view, null);

        titleTextView = dialogView.findViewById(R.id.titleTextView);
        waitingImageView = dialogView.findViewById(R.id.waitingImageView);
        waitingProgressBar = dialogView.findViewById(R.id.waitingProgressBar);

        waitingDialogBuilder.setView(dialogView);
        waitingDialogBuilder.setTitle("");

        titleTextView.setText(dialogTitle);

        waitingDialog = waitingDialogBuilder.create();

        waitingDialog.show();
        // Cancelable lets the user dismiss the dialog; the success and network-error paths rely on
        // that dismissal to finish the activity.
        waitingDialog.setCancelable(true);
        waitingProgressBar.setVisibility(View.VISIBLE);
    }

    private void updateWaitingDialog(int statusCode, String message) {
        // Does nothing if no dialog has been shown yet.
        if(waitingDialog!=null) {
            waitingProgressBar.setVisibility(View.GONE);
            titleTextView.setText(message);
            // Only status 200 shows the success icon. Only a registrationSource of
            // "forChairmanRegistration" also sets "activated" to 1 in current_user_type_tb.
            if (statusCode == 200) {
                waitingImageView.setImageResource(R.drawable.ic_success_96);
                // registered is written to the activated column only when the source is
                // forChairmanRegistration, and then always as 1; other sources skip the switch
                // body.
                int registered = -1;
                switch (registrationSource) {
                    case "forChairmanRegistration":
                        registered = 1;
                        databaseAdapter.updateTableColumnByValue("activated",
                                registered, "current_user_type_tb");
                        break;
                }
            }
            waitingDialog.setCancelable(true);
        }
    }


    /**
     * Asks GroupMembersService to load members for the user already stored in user_info_tb, using
     * that row's phone and group id rather than anything typed into the form.
     */
    private void startGroupMembersService(Context context) {
        String userPhone = databaseAdapter.getStoredUserInfo("phone", "user_info_tb");
        int groupId = databaseAdapter.getIntValueFromDB("group_id", "user_info_tb");

        Intent membersIntent = new Intent(context, GroupMembersService.class);
        membersIntent.putExtra("userPhone", userPhone);
        membersIntent.putExtra("userGroupId", groupId);

        // Both flags are read as ints and compared with 1, so any other value, such as 0, counts
        // as not set.
        int isChairman = databaseAdapter.getIntValueFromDB("is_chairman", "user_info_tb");
        int isSignatory = databaseAdapter.getIntValueFromDB("is_signatory", "user_info_tb");

        if (isChairman == 1 || isSignatory == 1) {
            // For chairman and signatory, get all members
            membersIntent.putExtra("loadMemberOperationType", "loadAllMembers");
        } else {
            // Get just this user
            membersIntent.putExtra("loadMemberOperationType", "singleMember");
        }
        context.startService(membersIntent);
    }

    //Receives the registration response broadcast by the registration service
    private BroadcastReceiver registrationReceiver = new BroadcastReceiver() {
        // Handles one reply per registration: it unregisters itself at the end of every call, and
        // registerUser registers it again on the next submit.
        @Override
        public void onReceive(Context context, Intent intent) {
            // The status string chooses the outcome; a status outside the three cases changes
            // nothing except the unregister at the end.
            String registrationStatus = intent.getStringExtra("localNotificationStatus");

            switch(registrationStatus) {

                case "Finished":
                    String registrationMessage = intent.getStringExtra
                            ("newMemberRegistrationMessage");

                    // The message text from the service picks the branch: success, an
                    // already-registered phone, an unknown group, or anything else, which closes
                    // the activity at once.
                    switch(registrationMessage) {
                        case "Member registered and approved":
                            onRegistrationFinished();
                            // A chairman registration clears chairman_reg_tb once it succeeds.
                            if(registrationSource.equals("forChairmanRegistration")) {
                                databaseAdapter.deleteOldData("chairman_reg_tb");
                            }
                            updateWaitingDialog(200, "Imefanikiwa, Sasa unaweza ku Login");
                            // closes once the result has been read
                            waitingDialog.setOnDismissListener(dialog -> finish());
                            break;
                        case "Mwanachama mwenye namba hii tayari amesajiliwa!":

                            // From the group menu the stored member list is reloaded; from the
                            // login screen the group field is shaken. Other sources go straight to
                            // the dialog message.
                            switch(registrationSource) {
                                case "fromWithGroupMenu":
                                    startGroupMembersService(getBaseContext());
                                    break;
                                case "fromLoginScreen":
                                    YoYo.with(Techniques.Shake).duration(500).repeat(1).playOn(formController.getElement("group_name").getView());
                                    break;
                            }
                            // Status 0 keeps the failure look: the spinner is hidden but no
                            // success icon is set, and the form stays open for changes.
                            updateWaitingDialog(0, "We ni mwanachama tayari wa kikundi hichi");

                            YoYo.with(Techniques.Shake)
                                    .duration(500)
                                    .repeat(1)
                                    .playOn(formController.getElement("namba_ya_simu").getView());
                            break;

                        case "No such group":
                            if(registrationSource.equals("fromLoginScreen")) {

                                YoYo.with(Techniques.Shake).duration(500).repeat(1).playOn(formController.getElement(
                                        "group_name").getView());

                            }
                            updateWaitingDialog(0, "Namba ya kikundi si sahihi");
                            break;
                        // Any other message dismisses the dialog and finishes immediately, without
                        // showing the message to the user.
                        default:
                            onRegistrationFinished();
                            waitingDialog.dismiss();
                            finish();
                            break;
                    }

                    //Delete old data from the pending_user_registration_tb
                    databaseAdapter.deleteOldData("pending_user_registration_tb");
                    break;
                // A network failure closes the activity, once its message has been read, instead of
                // keeping the form for a retry.
                case "Network Error":
                    onRegistrationFinished();
                    updateWaitingDialog(0, "Network error, Tafadhali jaribu tena");
                    waitingDialog.setOnDismissListener(dialog -> finish());
                    break;
                // A data error only updates the dialog and keeps the activity and form; the
                // pending row stays, since it is cleared only under Finished.
                case "Data Error":
                    updateWaitingDialog(0, "Data Error 605");
                    break;

            }

            //Unregister this broadcast receiver
            LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(registrationReceiver);

        }
    };

    private void onRegistrationFinished() {

    }

    /**
     * Returns the number of whole years between the parsed birth date and now using Joda-Time, or
     * -1 when the string cannot be parsed.
     */
    public int getYears(String dob) {
        Date birthDate = parseBirthDate(dob);
        if (birthDate != null) {

            DateTime now = DateTime.now();

            int years = Years.yearsBetween(new DateTime(birthDate.getTime()), now)
                    .getYears();

            return years;
        }

        return -1;
    }

    /**
     * Expects the layout of java.util.Date.toString(): weekday, month, day, time, zone name and
     * year. Locale.US lets the English day and month names parse on any device locale; a string in
     * another layout logs the ParseException and yields null.
     */
    private Date parseBirthDate(String birthDate) {
        try {
            java.text.DateFormat df = new SimpleDateFormat(
                    "EEE MMM dd HH:mm:ss zzz yyyy", Locale.US);

            return df.parse(birthDate);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Covers leaving before the reply arrives; unregistering a receiver that already removed
        // itself does nothing.
        LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(registrationReceiver);
    }
}
