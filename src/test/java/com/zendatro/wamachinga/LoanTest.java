package com.zendatro.wamachinga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zendatro.wamachinga.controllers.LoanCredits;
import com.zendatro.wamachinga.controllers.LoanHistory;
import com.zendatro.wamachinga.controllers.LoanRequest;
import com.zendatro.wamachinga.controllers.LoanSimulation;
import com.zendatro.wamachinga.controllers.MainActivity;
import com.zendatro.wamachinga.controllers.NonPaidLoans;
import com.zendatro.wamachinga.models.LoanItem;
import com.zendatro.wamachinga.models.MUNDatabaseAdapter;
import com.zendatro.wamachinga.models.PendingWithdrawItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Map;

/**
 * Jobs 13 and 14: the loan summary, the request form, the repayment schedule, sending the
 * application (and keeping one that did not go through), the unpaid loans and one loan's schedule.
 * Baraka (member 3 of group 1) has one unpaid loan of 200,000 over 6 months and savings of 170,000;
 * the group lends 50,000 to 1,000,000 at 10 % for 1 to 12 months.
 */
@RunWith(RobolectricTestRunner.class)
public class LoanTest {
    @Before
    public void start() throws Exception {
        Host.startServer();
    }

    @After
    public void stop() throws Exception {
        Host.stopServer();
    }

    @Test
    public void loanIsSimulatedAndSent() throws Exception {
        LoanCredits credits = openLoans(Host.login("255712000003", "baraka123"));
        String summary = Host.screenText(credits);
        // The two Kiasi lines differ in spacing, so each assertion matches only its own label:
        // 200,000 borrowed, and 220,000 to repay, which is 200,000 plus 10 %.
        assertTrue(summary, summary.contains("Mikopo: 1"));
        assertTrue(summary, summary.contains("Kiasi =TSh 200,000"));
        assertTrue(summary, summary.contains("Kiasi = TSh 220,000"));

        credits.findViewById(R.id.loanRequestButton).performClick();
        LoanRequest request = Host.follow(credits, LoanRequest.class);
        // An amount of 100,000 over 3 months gives 110,000 to repay at the group's 10 %.
        LoanSimulation simulation = simulate(request, "100000", 3, "Mzigo wa Krismasi");

        // a header row of titles, then one row a month: 110,000 over 3 months
        ListAdapter rows = ((HeaderViewListAdapter) ((ListView) simulation.findViewById(R.id.list))
                .getAdapter()).getWrappedAdapter();
        // Row 0 is the header, so three months make four rows.
        assertEquals(4, rows.getCount());
        for (int i = 1; i < 4; i++) {
            Map<?, ?> row = (Map<?, ?>) rows.getItem(i);
            // 110,000 / 3 = 36,666.67, shown cut down to 36,666 for each month.
            assertEquals("TSh 36,666", row.get("Rejesho"));
            assertTrue(row.toString(), !((String) row.get("Tarehe")).isEmpty());
        }
        // The first and third months carry different dates, so the schedule moves its date forward
        // row by row.
        assertNotEquals(((Map<?, ?>) rows.getItem(1)).get("Tarehe"), ((Map<?, ?>) rows.getItem(3)).get("Tarehe"));
        String shown = Host.screenText(simulation);
        assertTrue(shown, shown.contains("Kopa\nKiasi = TSh 100,000"));
        // The repayment total is the sum of the cut-down rows, 3 × 36,666 = 109,998, not 110,000.
        assertTrue(shown, shown.contains("Rejesha\nKiasi = TSh 109,998"));

        simulation.findViewById(R.id.sendLoanApplication).performClick();
        Host.settle();
        assertEquals("Hongera, Ombi lako limetumwa", ShadowToast.getTextOfLatestToast());
        assertTrue(Host.serverLogText(), Host.serverLogText().contains("POST /loans/request success"));
        // A successful send leaves nothing in the failed-request table.
        assertTrue(failedRequests().isEmpty());
        // home again: its reload of the pending requests holds the new one
        Host.follow(simulation, MainActivity.class);
        PendingWithdrawItem sent = null;
        // Scans the pending table for the row with this test's reason; if none matches, sent stays
        // null and the next line fails the test with a NullPointerException.
        for (PendingWithdrawItem item : new MUNDatabaseAdapter(Host.app()).getPendingWithDraws("pending_withdraw_tb")) {
            if ("Mzigo wa Krismasi".equals(item.getUserDescription())) {
                sent = item;
            }
        }
        assertEquals(100000, sent.getAmount());
        assertEquals(3, sent.getDuration());
        // Member id 3 is the member who logged in.
        assertEquals(3, sent.getMemberId());
    }

    @Test
    public void unpaidLoanShowsItsSchedule() throws Exception {
        LoanCredits credits = openLoans(Host.login("255712000003", "baraka123"));
        credits.findViewById(R.id.loanHistoryButton).performClick();
        NonPaidLoans loans = Host.follow(credits, NonPaidLoans.class);
        String shown = Host.screenText(loans);
        // The count text has two spaces before the number, and the assertion needs that exact
        // spacing.
        assertTrue(shown, shown.contains("Idadi ya mikopo  1"));
        assertTrue(shown, shown.contains("Kununua meza\nMuda: miezi 6"));

        ListView list = loans.findViewById(R.id.membersListView);
        list.performItemClick(null, 0, list.getItemIdAtPosition(0)); // the header: nothing
        assertNull(shadowOf(loans).getNextStartedActivity());
        // Position 1 is the one unpaid loan, under the header row; clicking it opens that loan's
        // schedule.
        list.performItemClick(null, 1, list.getItemIdAtPosition(1));
        LoanHistory history = Host.follow(loans, LoanHistory.class);
        // a row of titles, then one row a month: 220,000 over 6 months
        ListAdapter rows = ((ListView) history.findViewById(R.id.list)).getAdapter();
        assertEquals(7, rows.getCount());
        // 220,000 / 6 = 36,666.67, shown as 36,666 in the last month's row at position 6.
        assertEquals("TSh 36,666", ((Map<?, ?>) rows.getItem(6)).get("Rejesho"));
        shown = Host.screenText(history);
        // The repayment total is 6 × 36,666 = 219,996, while the loan itself shows 200,000.
        assertTrue(shown, shown.contains("Rejesho: TSh 219,996\nMkopo:TSh 200,000"));
    }

    @Test
    public void loanRequestRefusals() throws Exception {
        LoanCredits credits = openLoans(Host.login("255712000003", "baraka123"));
        credits.findViewById(R.id.loanRequestButton).performClick();
        LoanRequest request = Host.follow(credits, LoanRequest.class);
        EditText amount = request.findViewById(R.id.lonRequestTextView);
        TextView status = request.findViewById(R.id.loanStatusTextView);

        // no amount
        request.findViewById(R.id.handleLoanRequestButton).performClick();
        // With an empty amount, the send stops at this first check, before the duration is looked
        // at.
        assertEquals("Je mkopo ni kiasi gani", ShadowToast.getTextOfLatestToast());
        // the group's limits as the amount is typed
        amount.setText("20000");
        // The limit text updates as the amount is typed, with no click: 20,000 is below the 50,000
        // minimum.
        assertEquals("Kiwango cha chini:\nTSh 50,000", status.getText().toString());
        amount.setText("2000000");
        // 2,000,000 is above the 1,000,000 maximum, yet the text is only a notice.
        assertEquals("Kiwango cha juu:\nTSh 1,000,000", status.getText().toString());
        // no duration
        request.findViewById(R.id.handleLoanRequestButton).performClick();
        Host.settle();
        assertEquals("Chagua muda, Unakopa kwa muda gani?", ShadowToast.getTextOfLatestToast());
        // Without a chosen duration no schedule screen starts.
        assertNull(shadowOf(request).getNextStartedActivity());

        // the form lets the amount through; the server refuses it and the request is kept
        LoanSimulation simulation = simulate(request, "2000000", 2, "Duka jipya");
        simulation.findViewById(R.id.sendLoanApplication).performClick();
        Host.settle();
        assertEquals("Unknown error, Tafadhali tufahamishe tatizo hili", ShadowToast.getTextOfLatestToast());
        assertTrue(Host.serverLogText(), Host.serverLogText().contains("POST /loans/request amount_too_high"));
        ArrayList<LoanItem> kept = failedRequests();
        // A refused request is kept locally with its amount and duration, like one that never
        // reached the server.
        assertEquals(1, kept.size());
        assertEquals(2000000, kept.get(0).getAmount());
        assertEquals(2, kept.get(0).getLoanDuration());

        // loan rules alone still give the limits
        new MUNDatabaseAdapter(Host.app()).deleteOldData("group_general_rules_tb");
        // The summary screen is still alive, and follow has already taken its earlier started
        // activity, so the next one is this new request form.
        credits.findViewById(R.id.loanRequestButton).performClick();
        request = Host.follow(credits, LoanRequest.class);
        ((EditText) request.findViewById(R.id.lonRequestTextView)).setText("20000");
        // With the general rules table emptied, the 50,000 minimum still appears.
        assertEquals("Kiwango cha chini:\nTSh 50,000",
                ((TextView) request.findViewById(R.id.loanStatusTextView)).getText().toString());
    }

    @Test
    public void unsentLoanRequestIsKept() throws Exception {
        LoanCredits credits = openLoans(Host.login("255712000003", "baraka123"));
        credits.findViewById(R.id.loanRequestButton).performClick();
        LoanSimulation simulation = simulate(Host.follow(credits, LoanRequest.class), "80000", 1, "Kodi");

        // With the server stopped, the send fails at the network level, and the app answers with a
        // different toast than for the server's refusal.
        Host.stopServer();
        simulation.findViewById(R.id.sendLoanApplication).performClick();
        Host.settle();
        assertEquals("Ombi lako litatumwa baadae kidogo", ShadowToast.getTextOfLatestToast());
        ArrayList<LoanItem> kept = failedRequests();
        assertEquals(1, kept.size());
        LoanItem item = kept.get(0);
        assertEquals(80000, item.getAmount());
        assertEquals(1, item.getLoanDuration());
        assertEquals("Kodi", item.getDescription());
        // The phone is kept in its full 255 form, as the login took it.
        assertEquals("255712000003", item.getPhone());
        assertEquals(1, item.getGroupId());
        // The request id is made by the app, so only its length of eight characters is checked.
        assertEquals(8, item.getRequestId().length());
        // After keeping the request, the screen still sends the person home.
        assertEquals(MainActivity.class.getName(),
                shadowOf(simulation).getNextStartedActivity().getComponent().getClassName());
    }

    // the home tile "Mikopo"
    private static LoanCredits openLoans(MainActivity home) throws Exception {
        // Clicks each grid item whose label equals "Mikopo"; if none matches, no activity starts
        // and follow fails with an AssertionError.
        AdapterView<?> grid = home.findViewById(R.id.gridView);
        for (int i = 0; i < grid.getCount(); i++) {
            if ("Mikopo".equals(grid.getItemAtPosition(i))) {
                grid.performItemClick(null, i, grid.getItemIdAtPosition(i));
            }
        }
        return Host.follow(home, LoanCredits.class);
    }

    // fills the request form and opens the repayment schedule it makes
    private static LoanSimulation simulate(LoanRequest request, String amount, int months, String reason)
            throws Exception {
        ((EditText) request.findViewById(R.id.lonRequestTextView)).setText(amount);
        ((Spinner) request.findViewById(R.id.loanDurationSpinner)).setSelection(months);
        // Settles so that anything the selection queued on the main looper runs before the form is
        // sent; the position passed equals the month count, so position 0 is the unchosen entry
        // that gives the no-duration toast.
        Host.settle();
        ((EditText) request.findViewById(R.id.reasonForLoan)).setText(reason);
        request.findViewById(R.id.handleLoanRequestButton).performClick();
        // Lets the form's checks and toasts finish before follow looks for the schedule screen.
        Host.settle();
        return Host.follow(request, LoanSimulation.class);
    }

    private static ArrayList<LoanItem> failedRequests() {
        // Reads the loan requests that did not go through, by way of the adapter's
        // getFailedWithdrawRequests.
        return new MUNDatabaseAdapter(Host.app()).getFailedWithdrawRequests("failed_loan_req_tb");
    }
}
