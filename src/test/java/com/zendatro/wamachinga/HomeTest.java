/*
 * Drives the home screen under Robolectric against the HTTP server that Host starts before each
 * test and stops after it. Each test logs a member in through Host.login, then acts on tiles,
 * drawer, toolbar menu, dialogs or the repeating alarm. It then checks what was started, shown or
 * toasted, which rows the local database holds and what the server log records. Host.settle
 * follows each action whose results are checked. One test swaps in a second server on the same
 * port that answers every path with HTML, to reach the Data Error branches.
 */
package com.zendatro.wamachinga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.TextView;

import com.gun0912.tedpermission.TedPermissionActivity;
import com.sun.net.httpserver.HttpServer;
import com.zendatro.wamachinga.controllers.About;
import com.zendatro.wamachinga.controllers.MainActivity;
import com.zendatro.wamachinga.controllers.MemberDetailsActivity;
import com.zendatro.wamachinga.controllers.MunSearch;
import com.zendatro.wamachinga.controllers.UserRegistration;
import com.zendatro.wamachinga.models.LoanItem;
import com.zendatro.wamachinga.models.MUNDatabaseAdapter;
import com.zendatro.wamachinga.models.UserInfo;
import com.zendatro.wamachinga.services.FailedWithdrawResend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

/**
 * Job 6 home screen (grid, header, background loads, login re-check, notification, the alarm
 * that resends failed loan requests), 8 search, 9 about, 19 support call; the "Network Error" and
 * "Data Error" branches of the services.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Set only by the resend test and left null elsewhere, which the teardown checks.
     */
    private HttpServer garbage;

    @Before
    public void start() throws Exception {
        Host.startServer();
    }

    @After
    public void stop() throws Exception {
        // Stopped in teardown too, so a test that fails while it runs still frees the port.
        if (garbage != null) {
            garbage.stop(0);
        }
        Host.stopServer();
    }

    @Test
    public void homeShowsTilesHeaderAndStoresBackgroundLoads() throws Exception {
        MainActivity main = Host.login("255712000001", "juma123");
        // the login re-check passed: the user stays home
        assertNull(shadowOf(main).getNextStartedActivity());
        // each tile opens its screen (the grid's order is the order onItemClick handles)
        String[][] tiles = {{"Mikutano", "Meetings"}, {"Wanachama wapya", "MemberRegistration"},
                {"Wanachama wetu", "Members"}, {"Mikopo", "LoanCredits"}, {"Akiba zetu", "LoanSavings"},
                {"Mafunzo", "Training"}, {"Benki", "BankView"}};
        // getNextStartedActivity removes the intent it returns, so each pass sees only the
        // activity its own tile started; for example, Mikutano must start controllers.Meetings.
        for (String[] tile : tiles) {
            clickTile(main, tile[0]);
            // The tile label is the assert message, so a failure names the tile.
            assertEquals(tile[0], "com.zendatro.wamachinga.controllers." + tile[1],
                    shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // Miamala and Msaada open a list dialog instead of a screen. Only the first item is
        // checked, and each dialog is dismissed so the next getLatestDialog is a fresh one.
        clickTile(main, "Miamala");
        assertEquals("Miamala yangu", dialogList().getItemAtPosition(0).toString());
        ShadowDialog.getLatestDialog().dismiss();
        clickTile(main, "Msaada");
        assertEquals("0700 000 001", dialogList().getItemAtPosition(0).toString());
        ShadowDialog.getLatestDialog().dismiss();
        Host.settle();

        String screen = Host.screenText(main);
        // Figures from the background loads: the bank loan header, and 4 members, matching the 4
        // rows of group_member_tb below.
        assertTrue(screen, screen.contains("Mkopo wa Bank: TSh 5,500,000"));
        assertTrue(screen, screen.contains("Wanachama: 4"));

        MUNDatabaseAdapter db = new MUNDatabaseAdapter(main);
        assertEquals(4, db.getTotalRows("group_member_tb"));
        assertEquals(50000, db.getGeneralRules().getMinimumSaving());
        // The maximum of 1000000 sits between the 100000 loan of alarmResendsFailedLoanRequest and
        // the 5000000 loan that is refused later.
        assertEquals(1000000, db.getLoanRules().getMaximumAmount());
        assertEquals(3, db.getTotalRows("playlist_type_tb"));
        assertEquals(2, db.getTotalRows("group_type_tb"));
        assertEquals(2, db.getTotalRows("bank_tb"));
        assertEquals(9, db.getTotalRows("group_transactions_tb"));

        // the login and the re-check on the home screen
        assertEquals(2, count(Host.serverLogText(), "POST /user/login success"));

        // get(0) is the first notification posted.
        Notification notification = shadowOf(main.getSystemService(NotificationManager.class))
                .getAllNotifications().get(0);
        assertEquals("Habari", notification.extras.getString(Notification.EXTRA_TITLE));

        ShadowAlarmManager.ScheduledAlarm alarm = alarm(main);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // Five minutes in milliseconds: 5 * 60 * 1000 = 300000.
        assertEquals(5 * 60 * 1000, alarm.interval);
        // The alarm's PendingIntent must start FailedWithdrawResend, the service the alarm tests
        // fire.
        assertEquals(FailedWithdrawResend.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // the drawer names the user once the members are stored (next resume)
        Activity again = Host.launch(MainActivity.class);
        NavigationView nav = again.findViewById(R.id.nav_view);
        // The expected header joins the member's name and group number on two lines.
        assertEquals("Juma Hassan\nKikundi Namba: 1",
                ((TextView) nav.getHeaderView(0).findViewById(R.id.memberName)).getText().toString());
    }

    @Test
    public void changedPasswordSendsBackToLogin() throws Exception {
        MainActivity main = Host.login("255712000001", "juma123");
        MUNDatabaseAdapter db = new MUNDatabaseAdapter(main);
        // Proves the login filled the tracker, so the 0 checked at the end shows it was emptied.
        assertTrue(db.getTotalRows("user_group_login_tracker_tb") > 0);
        // the password was changed elsewhere: the stored one no longer logs in
        db.updateValueStringOnDB("password", "juma-old", "user_info_tb");

        // Reopening runs the login re-check with the changed password; the server log must show
        // invalid_password, and the app must send the user to UserRegistration.
        MainActivity reopened = Host.launch(MainActivity.class);
        assertTrue(Host.serverLogText().contains("POST /user/login invalid_password"));
        assertEquals(UserRegistration.class.getName(),
                shadowOf(reopened).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, db.getTotalRows("user_group_login_tracker_tb"));
    }

    @Test
    public void alarmResendsFailedLoanRequest() throws Exception {
        MainActivity main = Host.login("255712000001", "juma123");
        MUNDatabaseAdapter db = new MUNDatabaseAdapter(main);
        // 100000 is within the maximum checked above; f00d0001 is the request id looked up on the
        // server afterwards.
        db.trackFailedLoanRequest(loan(100000, "f00d0001"), "failed_loan_req_tb");

        fireAlarm(main);
        assertEquals("Hongera, Ombi lako limetumwa", ShadowToast.getTextOfLatestToast());
        assertTrue(db.getFailedWithdrawRequests("failed_loan_req_tb").isEmpty());
        // the server keeps it among the group's pending requests
        assertTrue(post("withdraws/pending", "{\"phone\":\"255712000001\",\"group_id\":\"1\"}")
                .contains("\"request_id\":\"f00d0001\""));
    }

    @Test
    public void resendKeepsRowWithoutUsableAnswerAndDropsRefusedOne() throws Exception {
        MainActivity main = Host.login("255712000001", "juma123");
        MUNDatabaseAdapter db = new MUNDatabaseAdapter(main);
        // above the group's maximum loan: the server refuses it
        db.trackFailedLoanRequest(loan(5000000, "f00d0002"), "failed_loan_req_tb");

        // no server: "Network Error", kept
        Host.stopServer();
        fireAlarm(main);
        assertTrue(ShadowToast.showedToast("kuna tatizo mtandao tafadhali jaribu tena"));
        // Still exactly one row: the failure neither dropped nor duplicated it.
        assertEquals(1, db.getFailedWithdrawRequests("failed_loan_req_tb").size());

        // an answer that is not JSON: "Data Error" on the home loads and the resend, kept
        garbage = HttpServer.create(new InetSocketAddress("127.0.0.1", Host.PORT), 0);
        // Every path gets the same HTML page with status 200, so requests succeed at HTTP level
        // but their bodies fail JSON parsing.
        garbage.createContext("/", exchange -> {
            byte[] body = "<html>gateway down</html>".getBytes(StandardCharsets.UTF_8);
            // The fixed length, body.length, must be sent before the body is written.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        garbage.start();
        // A fresh launch makes the home loads hit this server, which gives the Data error! toast
        // before the alarm is fired.
        main = Host.launch(MainActivity.class);
        assertTrue(ShadowToast.showedToast("Data error!"));
        fireAlarm(main);
        assertTrue(ShadowToast.showedToast("Withdraw Data error!"));
        assertEquals(1, db.getFailedWithdrawRequests("failed_loan_req_tb").size());
        // Stopped and cleared here so that Host.startServer can bind the same port and the
        // teardown does not stop it twice.
        garbage.stop(0);
        garbage = null;

        // the server refuses it: reported, and not sent again
        Host.startServer();
        main = Host.launch(MainActivity.class);
        fireAlarm(main);
        // 5000000 is above the 1000000 maximum, and the server log names the refusal
        // amount_too_high.
        assertTrue(Host.serverLogText().contains("POST /loans/request amount_too_high"));
        assertEquals("Unknown error, please report", ShadowToast.getTextOfLatestToast());
        // A refused request is dropped, unlike the two kept above; the table is read through a new
        // adapter on the latest activity.
        assertTrue(new MUNDatabaseAdapter(main).getFailedWithdrawRequests("failed_loan_req_tb").isEmpty());
    }

    @Test
    public void searchFromDrawerAndOptionsMenu() throws Exception {
        MainActivity main = Host.login("255712000001", "juma123");
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu()
                .performIdentifierAction(R.id.nav_search, 0);
        MunSearch search = Host.follow(main, MunSearch.class);
        ListView list = search.findViewById(R.id.search_list);
        // All 4 stored members are listed before anything is typed.
        assertEquals(4, list.getCount());

        TextView input = search.findViewById(R.id.search_input);
        input.setText("zzz");
        // Each setText filters the list at once. zzz matches none and shows search_empty,
        // 255712000002 matches one member, and upper-case NEEMA still matches one, so case does
        // not matter.
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(search.findViewById(R.id.search_empty).isShown());
        input.setText("255712000002");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Amina", ((UserInfo) list.getAdapter().getItem(0)).getFirstName());
        input.setText("NEEMA");
        assertEquals(1, list.getAdapter().getCount());
        // A null view is passed; the click is handled by position and id.
        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        MemberDetailsActivity details = Host.follow(search, MemberDetailsActivity.class);
        String screen = Host.screenText(details);
        assertTrue(screen, screen.contains("Neema Peter"));
        assertTrue(screen, screen.contains("255712000004"));

        // The toolbar's search item must open MunSearch, as the drawer item did.
        menu(main, R.id.action_search);
        Host.follow(main, MunSearch.class);
    }

    @Test
    public void aboutFromDrawerAndOptionsMenu() throws Exception {
        MainActivity main = Host.login("255712000003", "baraka123");
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu()
                .performIdentifierAction(R.id.nav_about, 0);
        About about = Host.follow(main, About.class);
        assertTrue(Host.screenText(about).contains("Toleo: 1.0"));

        menu(main, R.id.action_about);
        Host.follow(main, About.class);
    }

    @Test
    public void supportCallAsksPermissionsThenCalls() throws Exception {
        MainActivity main = Host.login("255712000003", "baraka123");
        clickTile(main, "Msaada");
        ListView numbers = dialogList();
        // Two support numbers; position 0 is +255700000001.
        assertEquals(2, numbers.getCount());
        numbers.performItemClick(null, 0, 0);

        // refused: the reason is shown, and nothing more until the number is tapped again
        answerPermissions(permissionScreen(), PackageManager.PERMISSION_DENIED);
        // The refusal leaves an alert whose message asks to turn permissions on. It is dismissed
        // before checking that nothing else started.
        Dialog why = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf((android.app.AlertDialog) why).getMessage().toString().contains("Please turn ON permissions"));
        why.dismiss();
        Host.settle();
        // Null means that neither a call nor a new permission screen followed the refusal.
        assertNull(nextStarted());
        clickTile(main, "Msaada");
        dialogList().performItemClick(null, 0, 0);
        // Tapping the number again asks again and opens a second permission screen.
        TedPermissionActivity asked = permissionScreen();

        // granted: the first number is called
        shadowOf(Host.app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE);
        answerPermissions(asked, PackageManager.PERMISSION_GRANTED);
        Intent call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+255700000001", call.getData().toString());

        // the drawer's help list; permissions already granted: the second number at once
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_help, 0);
        // The drawer's help item shows the same dialog list, so dialogList finds it.
        dialogList().performItemClick(null, 1, 1);
        call = nextStarted();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+255700000002", call.getData().toString());
    }

    private static ListView dialogList() {
        // Tiles and the drawer's help item both show their list in userGuideListView of the latest
        // dialog.
        return ShadowDialog.getLatestDialog().findViewById(R.id.userGuideListView);
    }

    // the next activity started, past the system's own permission screens
    private static Intent nextStarted() {
        Intent next;
        // Loops until it finds an intent whose action is not REQUEST_PERMISSIONS, and returns null
        // when the queue runs out first.
        do {
            next = shadowOf(Host.app()).getNextStartedActivity();
        } while (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction()));
        return next;
    }

    // the permission stand-in's screen that the app started, opened as the system would
    private static TedPermissionActivity permissionScreen() throws Exception {
        Intent next = nextStarted();
        // Fails the test unless the next activity is TedPermissionActivity; the intent is passed
        // on so the screen sees the same extras.
        assertEquals(TedPermissionActivity.class.getName(), next.getComponent().getClassName());
        return Host.launch(TedPermissionActivity.class, next);
    }

    // the system's answer to the permission request the activity made
    private static void answerPermissions(Activity asking, int result) throws Exception {
        ShadowActivity.PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
        // Every requested permission gets the same result, such as both phone permissions denied.
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, result);
        // Delivered straight to the activity with the request code it used, then settled so its
        // reaction has run.
        asking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        Host.settle();
    }

    private static LoanItem loan(int amount, String requestId) {
        LoanItem loan = new LoanItem();
        // Group 1 and the logged-in member's phone stay fixed, so only the amount and the request
        // id vary between tests.
        loan.setGroupId(1);
        loan.setPhone("255712000001");
        loan.setAmount(amount);
        loan.setLoanDuration(3);
        loan.setDescription("Mzigo wa sikukuu");
        loan.setRequestId(requestId);
        return loan;
    }

    private static ShadowAlarmManager.ScheduledAlarm alarm(Activity activity) {
        // Peeks without removing, so fireAlarm and the interval checks read the same alarm.
        return shadowOf(activity.getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
    }

    // the 5-minute alarm goes off: its service runs and the home screen hears the result
    private static void fireAlarm(Activity activity) throws Exception {
        // Settled so that the toast and table checks that follow see the resend's outcome.
        shadowOf(activity.getSystemService(AlarmManager.class)).fireAlarm(alarm(activity));
        Host.settle();
    }

    static void clickTile(MainActivity main, String label) {
        GridViewWithHeaderAndFooter grid = main.findViewById(R.id.gridView);
        for (int p = 0; p < grid.getCount(); p++) {
            // Labels are compared with equals against the adapter's item, so they must match
            // exactly, as Mikutano does.
            if (label.equals(grid.getItemAtPosition(p))) {
                grid.performItemClick(null, p, grid.getItemIdAtPosition(p));
                return;
            }
        }
        // Reached only when no tile has the label, which fails the test and names the label.
        throw new AssertionError("no tile " + label);
    }

    // picks an item of the toolbar's options menu
    private static void menu(Activity activity, int id) throws Exception {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // assertTrue fails when the toolbar menu has no item with that id.
        assertTrue(toolbar.getMenu().performIdentifierAction(id, 0));
        Host.settle();
    }

    private static int count(String text, String part) {
        // Pattern.quote makes the text literal, and the limit -1 keeps trailing empty pieces, so
        // the count is pieces minus one. Splitting a x b x by x gives three pieces, which is 2
        // matches.
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    // a later request to the server stand-in, to see its state
    static String post(String path, String json) throws Exception {
        // A plain HttpURLConnection, apart from the app's client, asks the server for its state on
        // Host.PORT.
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection)
                new java.net.URL("http://127.0.0.1:" + Host.PORT + "/" + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws an IOException when the server answers with an error status, which
        // fails the test.
        try (java.io.InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
