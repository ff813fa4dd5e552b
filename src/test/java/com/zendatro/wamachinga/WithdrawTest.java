/*
 * Tests signing and refusing group 1's pending withdraw requests by logging in as the chairman, a
 * signatory or an ordinary member, opening the pending list from the drawer and pressing a button
 * in a request's details dialog. Each test then checks three things: the toast, how many endorse
 * calls reached the server log, and what the reloaded pending_withdraw_tb now holds. The helpers
 * pick and stored find a request by its id, so the tests do not depend on row order. count reads
 * results out of the server log.
 */
package com.zendatro.wamachinga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.design.widget.NavigationView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zendatro.wamachinga.controllers.LoanCredits;
import com.zendatro.wamachinga.controllers.MainActivity;
import com.zendatro.wamachinga.controllers.PendingWithdrawActivity;
import com.zendatro.wamachinga.models.MUNDatabaseAdapter;
import com.zendatro.wamachinga.models.PendingWithdrawItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 20: the pending withdraw requests of group 1 (signature threshold 2), signed or refused from
 * PendingWithdrawActivity through EndorseWithdrawRequestService. Seeded: Baraka's loan request
 * c3d4e5f6 (150,000 over 3 months, no signature) and his savings withdrawal d4e5f6a7 (20,000,
 * signed by Amina). Juma is the chairman, Amina a signatory, Baraka an ordinary member.
 */
@RunWith(RobolectricTestRunner.class)
public class WithdrawTest {
    /**
     * Request ids as getRequestId returns them. Both requests are seeded as waiting, so each test
     * can look them up before doing anything.
     */
    private static final String LOAN = "c3d4e5f6";
    private static final String SAVINGS = "d4e5f6a7";

    /**
     * JUnit makes a new test instance for each test method, so every test gets its own Host.Server
     * rule.
     */
    @Rule
    public final Host.Server server = new Host.Server();

    @Test
    public void signaturesReachTheThreshold() throws Exception {
        // the signatory signs: 1 of 2
        PendingWithdrawActivity pending = openPending(Host.login("255712000002", "amina123"));
        // Both seeded requests are waiting, so the count starts at 2.
        assertTrue(Host.screenText(pending).contains("Inayosubiri kupitishwa: 2"));
        Dialog details = pick(pending, LOAN);
        assertTrue(Host.screenText(pending), Host.screenText(pending).contains("Sahihi zilizowekwa:\t  0"));
        details.findViewById(R.id.agreeButton).performClick();
        Host.settle();
        assertEquals("Hongera, Ombi lako limetumwa", ShadowToast.getTextOfLatestToast());
        // One signature is below the threshold of 2, so the loan stays in the stored list, now
        // with 1.
        assertEquals(1, stored(LOAN).getNumberOfSignatures());
        // once only
        pick(pending, LOAN).findViewById(R.id.agreeButton).performClick();
        Host.settle();
        assertEquals("Tayari, umeshasaini", ShadowToast.getTextOfLatestToast());
        // The prefix also matches every outcome suffix, so a count of 1 shows that the repeated
        // tap sent nothing to the server.
        assertEquals(1, count(Host.serverLogText(), "POST /withdraws/endorse"));

        // the chairman's signature reaches the threshold: the loan is approved and leaves the list
        pending = openPending(Host.login("255712000001", "juma123"));
        details = pick(pending, LOAN);
        assertTrue(Host.screenText(pending), Host.screenText(pending).contains("Sahihi zilizowekwa:\t  1"));
        details.findViewById(R.id.agreeButton).performClick();
        Host.settle();
        assertEquals("Hongera, Ombi lako limetumwa", ShadowToast.getTextOfLatestToast());
        // Juma's signature makes 2, which meets the threshold, so the reload drops the loan while
        // the savings withdrawal is still waiting.
        assertNull(stored(LOAN));
        assertNotNull(stored(SAVINGS));
        assertTrue(Host.screenText(pending).contains("Inayosubiri kupitishwa: 1"));
        // One success comes from Amina's signature and one from Juma's.
        assertEquals(2, count(Host.serverLogText(), "POST /withdraws/endorse success"));
        // approved: Baraka now owes two loans (200,000 and 150,000)
        MainActivity home = Host.login("255712000003", "baraka123");
        AdapterView<?> grid = home.findViewById(R.id.gridView);
        // The tile is found by its label rather than by a fixed position, because the grid's
        // positions include header cells.
        for (int i = 0; i < grid.getCount(); i++) {
            if ("Mikopo".equals(grid.getItemAtPosition(i))) {
                grid.performItemClick(null, i, grid.getItemIdAtPosition(i));
            }
        }
        String loans = Host.screenText(Host.follow(home, LoanCredits.class));
        assertTrue(loans, loans.contains("Mikopo: 2"));
        // Baraka's earlier 200,000 loan plus the approved 150,000 gives 350,000. This screen
        // prints "=TSh" with no space.
        assertTrue(loans, loans.contains("Kiasi =TSh 350,000"));
    }

    @Test
    public void chairmanRefusesOnce() throws Exception {
        PendingWithdrawActivity pending = openPending(Host.login("255712000001", "juma123"));
        ListView list = pending.findViewById(R.id.membersListView);
        // Position 0 is the header and opens no dialog. pick below only matches
        // PendingWithdrawItem rows, so it skips the header.
        list.performItemClick(null, 0, list.getItemIdAtPosition(0)); // the header: nothing
        pick(pending, LOAN).findViewById(R.id.disagreeButton).performClick();
        Host.settle();
        assertEquals("Hongera, Ombi lako limetumwa", ShadowToast.getTextOfLatestToast());
        // refused (a signature would have left it waiting with 1 of 2)
        assertNull(stored(LOAN));
        assertNotNull(stored(SAVINGS));

        // the reloaded list no longer offers it, so nothing more can be sent
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            assertFalse(item instanceof PendingWithdrawItem && LOAN.equals(((PendingWithdrawItem) item).getRequestId()));
        }
        // Only the refusal was posted.
        assertEquals(1, count(Host.serverLogText(), "POST /withdraws/endorse"));
    }

    @Test
    public void signatoryRefusalAndSecondSignature() throws Exception {
        PendingWithdrawActivity pending = openPending(Host.login("255712000002", "amina123"));
        // a signatory cannot refuse: nothing is sent
        pick(pending, LOAN).findViewById(R.id.disagreeButton).performClick();
        Host.settle();
        // The toast acknowledges the tap, but the zero count below shows that no endorse request
        // was sent.
        assertEquals("Ujumbe umefika, Tunashukuru", ShadowToast.getTextOfLatestToast());
        assertEquals(0, count(Host.serverLogText(), "POST /withdraws/endorse"));

        // a signature lost to the network may be given again
        Host.stopServer();
        pick(pending, LOAN).findViewById(R.id.agreeButton).performClick();
        Host.settle();
        // The failed call records no signature, so after the server restarts the same agree tap is
        // accepted.
        assertEquals("kuna tatizo mtandao tafadhali jaribu tena", ShadowToast.getTextOfLatestToast());
        Host.startServer();
        pick(pending, LOAN).findViewById(R.id.agreeButton).performClick();
        Host.settle();
        assertEquals("Hongera, Ombi lako limetumwa", ShadowToast.getTextOfLatestToast());

        // she signed the savings withdrawal before: the server refuses a second signature
        pick(pending, SAVINGS).findViewById(R.id.agreeButton).performClick();
        Host.settle();
        // Amina's seeded signature makes the server answer already_signed. The app shows only its
        // generic error toast, and the stored count stays at 1.
        assertTrue(Host.serverLogText(), Host.serverLogText().contains("POST /withdraws/endorse already_signed"));
        assertEquals("Unknown error, please report", ShadowToast.getTextOfLatestToast());
        assertEquals(1, stored(SAVINGS).getNumberOfSignatures());
    }

    @Test
    public void ordinaryMemberCannotEndorse() throws Exception {
        PendingWithdrawActivity pending = openPending(Host.login("255712000003", "baraka123"));
        Dialog details = pick(pending, LOAN);
        details.findViewById(R.id.agreeButton).performClick();
        // For an ordinary member, agree starts no service and leaves the dialog open. Only
        // disagree closes it and names the roles allowed.
        assertNull(shadowOf(Host.app()).getNextStartedService());
        assertTrue(details.isShowing());
        details.findViewById(R.id.disagreeButton).performClick();
        Host.settle();
        assertFalse(details.isShowing());
        assertEquals("Hii ni kazi ya mtia saini na mwenyekiti TU!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, count(Host.serverLogText(), "POST /withdraws/endorse"));
        assertEquals(0, stored(LOAN).getNumberOfSignatures());
    }

    // the drawer's "pending loans" item
    private static PendingWithdrawActivity openPending(MainActivity home) throws Exception {
        ((NavigationView) home.findViewById(R.id.nav_view)).getMenu()
                .performIdentifierAction(R.id.nav_pending_loans, 0);
        // The drawer item starts the pending list activity, and Host.follow hands back that
        // started screen.
        return Host.follow(home, PendingWithdrawActivity.class);
    }

    // taps the request's row and returns the details dialog it opens
    private static Dialog pick(PendingWithdrawActivity pending, String requestUuid) {
        // Reads the list as currently shown, so a request removed by the last reload ends in the
        // AssertionError below.
        ListView list = pending.findViewById(R.id.membersListView);
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof PendingWithdrawItem && requestUuid.equals(((PendingWithdrawItem) item).getRequestId())) {
                list.performItemClick(null, i, list.getItemIdAtPosition(i));
                // Returns the most recent dialog, which is the one the tap just opened.
                return ShadowDialog.getLatestDialog();
            }
        }
        throw new AssertionError("no row for " + requestUuid);
    }

    // the request as the last reload of pending_withdraw_tb stored it (null when no longer waiting)
    private static PendingWithdrawItem stored(String requestUuid) {
        // A new adapter is built on each call, so the result reflects whatever the latest reload
        // stored.
        for (PendingWithdrawItem item : new MUNDatabaseAdapter(Host.app()).getPendingWithDraws("pending_withdraw_tb")) {
            if (requestUuid.equals(item.getRequestId())) {
                return item;
            }
        }
        return null;
    }

    private static int count(String text, String part) {
        int found = 0;
        // Each search restarts one character after the previous hit, so overlapping matches count
        // too. For example, "aa" in "aaa" counts 2.
        for (int at = text.indexOf(part); at >= 0; at = text.indexOf(part, at + 1)) {
            found++;
        }
        return found;
    }
}
