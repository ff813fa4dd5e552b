package com.zendatro.wamachinga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.zendatro.wamachinga.controllers.MainActivity;
import com.zendatro.wamachinga.controllers.MemberRegistration;
import com.zendatro.wamachinga.controllers.UserGuideActivity;
import com.zendatro.wamachinga.controllers.UserRegistration;
import com.zendatro.wamachinga.models.MUNDatabaseAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Jobs 1 Start, 2 Login (with its refusals and branches) and 22 Logout. The login's branch for a
 * phone with a pending registration is taken in RegistrationTest, where that row is made.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * The rule starts a new server before each test and stops it after, which clears its log and
     * the app's singletons each time.
     */
    @Rule
    public final Host.Server server = new Host.Server();

    @Test
    public void startWithoutUserOpensLoginAndGuideAndSmsPasswordLogsIn() throws Exception {
        UserRegistration login = loginScreen();
        // The phone is typed in local form, but the app stores it as 255712000001, with the
        // leading 0 replaced by 255; the SMS lookup below uses that stored form.
        submitPhone(login, "0712000001");
        // showedToast matches any toast shown during the test, not only the latest one.
        assertTrue(ShadowToast.showedToast("Umetumiwa namba ya siri katika SMS"));
        assertTrue(Host.screenText(login).contains("Weka Neno la SIRI"));
        // the password the person reads in the SMS
        sendPassword(smsPassword("255712000001"));
        assertTrue(ShadowToast.showedToast("Karibu tena!"));
        // A successful login finishes the login screen and starts home.
        assertTrue(login.isFinishing());
        assertEquals("255712000001", db().getStoredUserInfo("phone", "user_info_tb"));
        // The stored user carries the chairman flag, 1.
        assertEquals(1, db().getIntValueFromDB("is_chairman", "user_info_tb"));
        // both groups of Juma are kept for the login re-check
        assertEquals(2, db().getTotalRows("user_group_login_tracker_tb"));
        MainActivity home = Host.follow(login, MainActivity.class);
        assertTrue(Host.screenText(home).contains("Wanachama: 4"));
        // Once a user is stored, home opens no further screen.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void emptyAndMalformedPhonesAreRefusedWithoutAskingTheServer() throws Exception {
        UserRegistration login = Host.launch(UserRegistration.class);
        submitPhone(login, "");
        assertEquals("Weka namba ya simu", ShadowToast.getTextOfLatestToast());
        // A ten-digit number starting 08 is refused as well.
        submitPhone(login, "0812345678");
        assertEquals("Namba ya simu si sahihi", ShadowToast.getTextOfLatestToast());
        // The log holds no password_restore request, so both refusals happen inside the app.
        assertFalse(Host.serverLogText().contains("password_restore"));
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordIsRefusedAndTheReopenedDialogTakesTheRightOne() throws Exception {
        // a login screen left before opens no dialog of its own
        Robolectric.buildActivity(UserRegistration.class).setup().pause().stop().destroy();
        UserRegistration login = Host.launch(UserRegistration.class);
        submitPhone(login, "0712000003");
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        AlertDialog first = passwordDialog();
        sendPassword("baraka999");
        assertTrue(ShadowToast.showedToast("Neno la siri si sahihi"));
        assertTrue(Host.serverLogText().contains("POST /user/login invalid_password"));
        assertNull(shadowOf(login).getNextStartedActivity());
        // A failed login stores no user, and the adapter gives an empty string for the missing
        // phone.
        assertEquals("", db().getStoredUserInfo("phone", "user_info_tb"));
        AlertDialog second = passwordDialog();
        // After the wrong password, a new dialog is shown, and it is this one that takes the right
        // password.
        assertNotSame(first, second);
        assertTrue(second.isShowing());
        sendPassword("baraka123");
        Host.follow(login, MainActivity.class);
        assertEquals("255712000003", db().getStoredUserInfo("phone", "user_info_tb"));
    }

    @Test
    public void numbersInNoGroupAreSentToSelfRegistration() throws Exception {
        // unregistered: the server sends no SMS, the login screen opens the registration at once
        UserRegistration login = Host.launch(UserRegistration.class);
        submitPhone(login, "0719876543");
        assertTrue(Host.serverLogText().contains("POST /user/password_restore unregistered"));
        assertFalse(Host.serverLogText().contains("SMS to"));
        assertSelfRegistration(shadowOf(login).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());

        // registered but not approved in any group: the SMS comes, the login is refused
        login = Host.launch(UserRegistration.class);
        submitPhone(login, "0712000004");
        sendPassword(smsPassword("255712000004"));
        // This number gets an SMS but belongs to no approved group, so the toast shows and
        // self-registration opens while the login screen stays.
        assertTrue(ShadowToast.showedToast("Hii namba haijajiunga na Kikundi chochote bado"));
        assertSelfRegistration(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertEquals("", db().getStoredUserInfo("phone", "user_info_tb"));
    }

    @Test
    public void logoutFromDrawerAndOptionsMenuForgetsTheUserAndOpensLogin() throws Exception {
        MainActivity home = Host.login("0712000001", "juma123");
        NavigationView drawer = home.findViewById(R.id.nav_view);
        // performIdentifierAction fires the drawer item as a tap would.
        drawer.getMenu().performIdentifierAction(R.id.nav_logout, 0);
        assertLoggedOut(home);

        home = Host.login("0712000002", "amina123");
        assertEquals("255712000002", db().getStoredUserInfo("phone", "user_info_tb"));
        // The assertion requires the menu click to report that it was handled.
        assertTrue(shadowOf(home).clickMenuItem(R.id.action_logout));
        assertLoggedOut(home);

        // the next start finds no user and asks for a login again
        MainActivity restarted = Host.launch(MainActivity.class);
        assertEquals(UserGuideActivity.class.getName(),
                shadowOf(restarted).getNextStartedActivity().getComponent().getClassName());
        Host.follow(restarted, UserRegistration.class);
    }

    private static void assertLoggedOut(MainActivity home) throws Exception {
        // Settles so the logout's work finishes before the screen and the tables are checked.
        Host.settle();
        assertTrue(home.isFinishing());
        Host.follow(home, UserRegistration.class);
        assertEquals("", db().getStoredUserInfo("phone", "user_info_tb"));
        // Logout also empties the group tracker table that login filled.
        assertTrue(db().isTableEmpty("user_group_login_tracker_tb"));
    }

    private static void assertSelfRegistration(Intent next) {
        assertNotNull(next);
        assertEquals(MemberRegistration.class.getName(), next.getComponent().getClassName());
        // The extra tells the registration screen that it was opened from login.
        assertEquals("fromLoginScreen", next.getStringExtra("userRegistrationActivitySource"));
    }

    // ---- the login screen as a person uses it (RegistrationTest uses these too) ----

    static MUNDatabaseAdapter db() {
        // Makes a new adapter on each call, over the current run's application, whose open helper
        // Host.resetApp cleared when the test's server started.
        return new MUNDatabaseAdapter(Host.app());
    }

    /** The app's start with no stored user: the guide over the login screen, which is returned. */
    static UserRegistration loginScreen() throws Exception {
        // Launching home with no stored user starts the guide first; it is checked and skipped,
        // and the login screen is the next started activity.
        MainActivity home = Host.launch(MainActivity.class);
        Intent guide = shadowOf(home).getNextStartedActivity();
        assertEquals(UserGuideActivity.class.getName(), guide.getComponent().getClassName());
        return Host.follow(home, UserRegistration.class);
    }

    static void submitPhone(UserRegistration login, String phone) throws Exception {
        ((TextView) login.findViewById(R.id.user_phone)).setText(phone);
        login.findViewById(R.id.submit_button_view).performClick();
        // Lets the server call, and any dialog or toast it causes, finish.
        Host.settle();
    }

    static AlertDialog passwordDialog() {
        // The latest dialog is taken to be a support AlertDialog, so a dialog of any other kind
        // fails the cast.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("no password dialog", dialog);
        return dialog;
    }

    static void sendPassword(String password) throws Exception {
        AlertDialog dialog = passwordDialog();
        // The dialog's first EditText, found depth first, takes the password.
        Host.findEditText(dialog.getWindow().getDecorView()).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
    }

    /** The password the server stand-in sent by SMS to the phone (written to its log). */
    static String smsPassword(String phone) {
        // find returns the earliest SMS to this phone in the log, which is cleared when each
        // test's server starts; the password is the first run of non-space characters after the
        // fixed text.
        Matcher sms = Pattern.compile("SMS to " + phone + ": Neno lako la siri ni (\\S+)")
                .matcher(Host.serverLogText());
        assertTrue("no SMS to " + phone, sms.find());
        return sms.group(1);
    }
}
