/*
 * Robolectric tests of member registration. Self registration starts from an unknown phone on the
 * login screen. The chairman reaches the new-member form from a home tile, and a chairman's own
 * registration is launched with an intent extra. Registrations lost to the network are kept in
 * pending_user_registration_tb and resent from the pending screen. Forms are filled through
 * labelled text fields, spinners and the birth-date dialog, then submitted. Assertions read
 * toasts, dialog text, the server log and local tables, and use LoginTest's login-screen helpers.
 */
package com.zendatro.wamachinga;

import static com.zendatro.wamachinga.LoginTest.db;
import static com.zendatro.wamachinga.LoginTest.loginScreen;
import static com.zendatro.wamachinga.LoginTest.submitPhone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zendatro.wamachinga.controllers.MainActivity;
import com.zendatro.wamachinga.controllers.MemberRegistration;
import com.zendatro.wamachinga.controllers.PendingMemberReg;
import com.zendatro.wamachinga.controllers.UserRegistration;
import com.zendatro.wamachinga.models.GroupTypeItem;
import com.zendatro.wamachinga.models.UserInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** Jobs 3 Self registration, 4 New member by chairman or signatory, 5 Pending registration retry. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    /**
     * Local form of the number; the SMS for it is read under 255719876543, with 255 in place of
     * the leading 0.
     */
    private static final String NEW_PHONE = "0719876543";

    @Rule
    public final Host.Server server = new Host.Server();

    /**
     * A new number goes from the login screen to the form, registers, and leaves nothing pending.
     * The password chosen on the form then arrives by SMS, and login waits for approval.
     */
    @Test
    public void unregisteredNumberRegistersItselfFromTheLoginScreen() throws Exception {
        UserRegistration login = loginScreen();
        MemberRegistration form = selfRegistrationForm(login);
        fillForm(form, NEW_PHONE);
        submit(form);
        assertTrue(Host.serverLogText().contains("POST /members/register success"));
        assertTrue(form.isFinishing());
        // A successful send leaves no pending row.
        assertTrue(db().isTableEmpty("pending_user_registration_tb"));
        // back on the login screen the server knows the number now: the SMS carries the password
        // chosen on the form, the login waits for the chairman's approval
        submitPhone(login, NEW_PHONE);
        assertEquals("siri123", LoginTest.smsPassword("255719876543"));
        LoginTest.sendPassword("siri123");
        // showedToast checks every toast shown, not only the latest one.
        assertTrue(ShadowToast.showedToast("Hii namba haijajiunga na Kikundi chochote bado"));
    }

    @Test
    public void formRefusesMissingFieldsTooYoungBadPhoneAndShortPassword() throws Exception {
        MemberRegistration form = selfRegistrationForm(loginScreen());
        submit(form);
        assertEquals("Chagua umoja kwanza", ShadowToast.getTextOfLatestToast());
        choose(form, "Umoja wa*", "Wamachinga Kariakoo");
        submit(form);
        assertEquals("Weka jina la kwanza", ShadowToast.getTextOfLatestToast());

        fillForm(form, NEW_PHONE);
        // Six years and a day back is under seven, so the age check refuses.
        pickBirthDate(form, 6);
        submit(form);
        assertEquals("Umri ni uanoruhusiwa ni kuanzia miaka 7", ShadowToast.getTextOfLatestToast());
        // just seven is old enough: the next check (password) speaks
        pickBirthDate(form, 7);
        // Four characters is below the five-character minimum.
        type(form, "Weka neno la Siri (Password)*", "abcd");
        submit(form);
        assertEquals("Neno la siri ni fupi mno, lisipungue herufi tano", ShadowToast.getTextOfLatestToast());
        type(form, "Weka neno la Siri (Password)*", "siri123");
        // A number starting 08 fails the phone check even though every other field is valid.
        type(form, "Namba yako ya simu*", "0812345678");
        submit(form);
        assertEquals("Namba ya simu si sahihi", ShadowToast.getTextOfLatestToast());

        // None of these refusals reached the server or stored a pending row.
        assertFalse(Host.serverLogText().contains("members/register"));
        assertTrue(db().isTableEmpty("pending_user_registration_tb"));
        assertFalse(form.isFinishing());
        // house numbers, like table numbers, are typed as digits
        assertEquals(InputType.TYPE_CLASS_NUMBER, ((EditText) field(form, "Namba ya nyumba")).getInputType());
    }

    @Test
    public void serverRefusesAKnownPhoneAndAnUnknownGroupAndTheFormStaysOpen() throws Exception {
        UserRegistration login = loginScreen();
        // a group the phone's list still shows after the server dropped it
        GroupTypeItem dropped = new GroupTypeItem();
        dropped.setGroupTypeId(9);
        dropped.setName("Machinga Zamani");
        db().populateGroupType(dropped, "group_type_tb");
        MemberRegistration form = selfRegistrationForm(login);

        // 0712000003 is the seeded ordinary member's phone, so the server answers
        // already_registered and the form shows that in a dialog while staying open.
        fillForm(form, "0712000003");
        submit(form);
        assertTrue(Host.serverLogText().contains("POST /members/register already_registered"));
        assertTrue(Host.screenText(form).contains("We ni mwanachama tayari wa kikundi hichi"));
        assertFalse(form.isFinishing());

        // Retry with the new phone but the dropped group, so the server answers no_such_group.
        type(form, "Namba yako ya simu*", NEW_PHONE);
        choose(form, "Umoja wa*", "Machinga Zamani");
        submit(form);
        assertTrue(Host.serverLogText().contains("POST /members/register no_such_group"));
        assertTrue(Host.screenText(form).contains("Namba ya kikundi si sahihi"));
        assertFalse(form.isFinishing());
        // Server refusals store nothing pending; only a network failure keeps a row.
        assertTrue(db().isTableEmpty("pending_user_registration_tb"));
    }

    @Test
    public void chairmanAddsAMemberFromTheHomeTileAndTheMemberCountReloads() throws Exception {
        // The home screen shows 4 members before the add.
        MainActivity home = Host.login("0712000001", "juma123");
        assertTrue(Host.screenText(home).contains("Wanachama: 4"));
        // back closes the drawer; the header shown keeps getting the updates
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        // The first back press closes the open drawer and must not finish the home screen.
        home.onBackPressed();
        assertFalse(home.isFinishing());
        clickTile(home, "Wanachama wapya");
        // peekNextStartedActivity leaves the intent queued, so follow can still take it.
        Intent opened = shadowOf(home).peekNextStartedActivity();
        assertEquals("fromWithGroupMenu", opened.getStringExtra("userRegistrationActivitySource"));
        MemberRegistration form = Host.follow(home, MemberRegistration.class);
        fillForm(form, NEW_PHONE);
        submit(form);
        assertTrue(Host.serverLogText().contains("POST /members/register success"));
        assertTrue(form.isFinishing());
        // registerMemberReceiver shows the server's answer and reloads the members
        assertTrue(ShadowToast.showedToast("Member registered, waiting for approval"));
        // The count goes from 4 to 5 both on screen and in group_member_tb, which shows the
        // members were reloaded.
        assertTrue(Host.screenText(home).contains("Wanachama: 5"));
        assertEquals(5, db().getTotalRows("group_member_tb"));
    }

    @Test
    public void approvedChairmanRegistrationIsMarkedActivated() throws Exception {
        // loginScreen is called for its setup before the form is launched directly with the
        // chairman extra.
        loginScreen();
        Intent chairman = new Intent(Host.app(), MemberRegistration.class)
                .putExtra("userRegistrationActivitySource", "forChairmanRegistration");
        MemberRegistration form = Host.launch(MemberRegistration.class, chairman);
        fillForm(form, NEW_PHONE);
        // the chairman's phone as helper: the server approves at once
        type(form, "Namba ya simu ya msaidizi wa kazi", "0712000001");
        submit(form);
        assertTrue(Host.screenText(form).contains("Imefanikiwa, Sasa unaweza ku Login"));
        // The approved registration sets activated to 1 in current_user_type_tb.
        assertEquals(1, db().getIntValueFromDB("activated", "current_user_type_tb"));
        closesWithItsMessage(form);
    }

    @Test
    public void ordinaryMemberIsRefusedTheNewMemberForm() throws Exception {
        MainActivity home = Host.login("0712000003", "baraka123");
        clickTile(home, "Wanachama wapya");
        assertEquals("Mwenyekiti au mtia saini ndiyo anaweza kusajili wanachama wapya",
                ShadowToast.getTextOfLatestToast());
        // The refusal starts no activity.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void registrationLostToTheNetworkIsKeptAndResentFromThePendingScreen() throws Exception {
        UserRegistration login = loginScreen();
        MemberRegistration form = selfRegistrationForm(login);
        fillForm(form, NEW_PHONE);
        // With the server stopped the send fails. The form keeps the registration as one pending
        // row and closes after its message.
        Host.stopServer();
        submit(form);
        assertTrue(Host.screenText(form).contains("Network error, Tafadhali jaribu tena"));
        closesWithItsMessage(form);
        assertEquals(1, db().getTotalRows("pending_user_registration_tb"));

        // back on the login screen, with the server up again, the same number offers the resend
        Host.startServer();
        submitPhone(login, NEW_PHONE);
        // The number matches the pending row, so no password restore request is sent and the
        // pending screen opens instead.
        assertFalse(Host.serverLogText().contains("password_restore"));
        PendingMemberReg pending = Host.follow(login, PendingMemberReg.class);
        pending.findViewById(R.id.resend_button).performClick();
        Host.settle();
        assertTrue(Host.serverLogText().contains("POST /members/register success"));
        assertTrue(Host.screenText(pending).contains("Imefanikiwa sasa unaweza ku-Login"));
        closesWithItsMessage(pending);
        // A successful resend removes the pending row.
        assertTrue(db().isTableEmpty("pending_user_registration_tb"));
    }

    @Test
    public void pendingResendRefusalsDropTheRowAndNewRegistrationOpensTheForm() throws Exception {
        // The login screen is launched directly and the row stored by storePending, so submitting
        // the phone opens the pending screen.
        UserRegistration login = Host.launch(UserRegistration.class);
        // A pending row with a phone the server knows: the resend gets already_registered, the row
        // is dropped and the screen closes after its message.
        storePending("0712000003", 1);
        submitPhone(login, "0712000003");
        PendingMemberReg pending = Host.follow(login, PendingMemberReg.class);
        pending.findViewById(R.id.resend_button).performClick();
        Host.settle();
        assertTrue(Host.serverLogText().contains("POST /members/register already_registered"));
        assertTrue(Host.screenText(pending).contains("Mwanachama mwenye namba ya simu hii tayari ameshasajiliwa"));
        closesWithItsMessage(pending);
        assertTrue(db().isTableEmpty("pending_user_registration_tb"));

        // Group 9 is unknown to the server. The row is dropped again, but this time the screen
        // stays open.
        storePending(NEW_PHONE, 9);
        submitPhone(login, NEW_PHONE);
        pending = Host.follow(login, PendingMemberReg.class);
        pending.findViewById(R.id.resend_button).performClick();
        Host.settle();
        assertTrue(Host.serverLogText().contains("POST /members/register no_such_group"));
        assertTrue(Host.screenText(pending).contains("Namba ya kikundi imekosewa au haipo"));
        assertFalse(pending.isFinishing());
        assertTrue(db().isTableEmpty("pending_user_registration_tb"));

        // After the refusal dialog is dismissed, the new-registration button finishes the screen
        // and starts the form with the fromLoginScreen source.
        ShadowDialog.getLatestDialog().dismiss();
        pending.findViewById(R.id.new_registration_button).performClick();
        assertTrue(pending.isFinishing());
        Intent form = shadowOf(pending).getNextStartedActivity();
        assertEquals(MemberRegistration.class.getName(), form.getComponent().getClassName());
        assertEquals("fromLoginScreen", form.getStringExtra("userRegistrationActivitySource"));
    }

    // the screen stays with its message until the person closes it, then goes
    private static void closesWithItsMessage(android.app.Activity screen) throws Exception {
        // Dismissing the dialog is what finishes the screen; settle lets that happen before the
        // check.
        assertFalse(screen.isFinishing());
        ShadowDialog.getLatestDialog().dismiss();
        Host.settle();
        assertTrue(screen.isFinishing());
    }

    // ---- the registration form as a person fills it ----

    /** An unregistered number on the login screen opens the self registration form. */
    private static MemberRegistration selfRegistrationForm(UserRegistration login) throws Exception {
        submitPhone(login, NEW_PHONE);
        return Host.follow(login, MemberRegistration.class);
    }

    /**
     * Fills every starred field with valid values, so a submit passes local checks. Callers change
     * single fields afterwards to test one failure at a time.
     */
    private static void fillForm(MemberRegistration form, String phone) throws Exception {
        choose(form, "Umoja wa*", "Wamachinga Kariakoo");
        type(form, "Jina kwanza*", "Rehema");
        type(form, "Jina baba*", "Ally");
        type(form, "Jina la ukoo*", "Mshana");
        pickBirthDate(form, 30);
        choose(form, "Mkoa ulipozaliwa*", "Dar es Salaam");
        type(form, "Wilaya ulipozaliwa*", "Ilala");
        type(form, "Namba yako ya simu*", phone);
        type(form, "Mahali unapoishi*", "Kariakoo");
        choose(form, "Jinsia yako*", "Mwanamke");
        type(form, "Mahali unapofanyia kazi*", "Soko la Kariakoo");
        type(form, "Weka neno la Siri (Password)*", "siri123");
    }

    private static void submit(MemberRegistration form) throws Exception {
        form.findViewById(R.id.submit_button).performClick();
        Host.settle();
    }

    // the input under the label on the form
    private static View field(MemberRegistration form, String label) {
        ViewGroup container = form.findViewById(R.id.form_elements_container);
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            // Skips children that are not a label plus an input, such as single views in the
            // container.
            if (child instanceof ViewGroup && ((ViewGroup) child).getChildCount() > 1
                    && ((ViewGroup) child).getChildAt(0) instanceof TextView
                    && label.equals(((TextView) ((ViewGroup) child).getChildAt(0)).getText().toString())) {
                return ((ViewGroup) child).getChildAt(1);
            }
        }
        throw new AssertionError("no field " + label);
    }

    private static void type(MemberRegistration form, String label, String text) {
        ((EditText) field(form, label)).setText(text);
    }

    private static void choose(MemberRegistration form, String label, String item) throws Exception {
        // Selects the adapter item equal to the given text; an item not offered fails the test.
        Spinner spinner = (Spinner) field(form, label);
        Adapter items = spinner.getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (item.equals(items.getItem(i))) {
                spinner.setSelection(i);
                Host.settle();
                return;
            }
        }
        throw new AssertionError(label + " offers no " + item);
    }

    // the birthday picked in the date dialog: yearsAgo years and a day ago (whatever the zone)
    private static void pickBirthDate(MemberRegistration form, int yearsAgo) throws Exception {
        field(form, "Tarehe ya kuzaliwa *").performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar born = Calendar.getInstance();
        // For example, today minus 7 years and then minus 1 day, so the seventh birthday passed
        // one day ago.
        born.add(Calendar.YEAR, -yearsAgo);
        born.add(Calendar.DAY_OF_MONTH, -1);
        picker.updateDate(born.get(Calendar.YEAR), born.get(Calendar.MONTH), born.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
    }

    private static void clickTile(MainActivity home, String label) throws Exception {
        GridView grid = home.findViewById(R.id.gridView);
        // Compares each adapter item to the label; the item's position also serves as the id
        // passed to the click.
        for (int position = 0; position < grid.getAdapter().getCount(); position++) {
            if (label.equals(grid.getAdapter().getItem(position))) {
                grid.performItemClick(null, position, position);
                Host.settle();
                return;
            }
        }
        throw new AssertionError("no tile " + label);
    }

    // a registration kept on the phone, as MemberRegistration stores it before sending
    private static void storePending(String phone, int groupId) {
        // Values mirror fillForm's. The group id picks the server's answer in these tests: 1 is
        // known and 9 is not.
        UserInfo user = new UserInfo();
        user.setGroupId(groupId);
        user.setMemberTypeId(2);
        user.setFirstName("Rehema");
        user.setLastName("Ally");
        user.setSurName("Mshana");
        user.setPhone(phone);
        user.setPassword("siri123");
        user.setGender("Mwanamke");
        user.setDateOfBirth("Sat Mar 05 00:00:00 EAT 1994");
        user.setPlaceOfLving("Kariakoo");
        user.setWorkPlaceName("Soko la Kariakoo");
        // The request UUID is the phone without its first two characters, so 0719876543 gives
        // 19876543.
        user.setRequestUUID(phone.substring(2));
        // Old rows are deleted first, so the table holds only this one registration.
        db().deleteOldData("pending_user_registration_tb");
        db().storePendingUserRegistration(user, "pending_user_registration_tb");
    }
}
