package com.zendatro.wamachinga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zendatro.wamachinga.controllers.LoanOpInstructions;
import com.zendatro.wamachinga.controllers.LoanSavings;
import com.zendatro.wamachinga.controllers.MainActivity;
import com.zendatro.wamachinga.controllers.PersonalSavingsWithdraw;
import com.zendatro.wamachinga.controllers.TransactionTracker;
import com.zendatro.wamachinga.models.MUNDatabaseAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 15 (savings totals, deposit instructions, withdrawal form) and 16 (transactions), from the
 * home screen's tiles against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SavingsTest {
    @Rule
    public final Host.Server server = new Host.Server();

    // job 15: Juma's one approved withdrawal of 30,000 in the totals; "Weka Fedha" steps
    @Test
    public void savingsTotalsAndDepositInstructions() throws Exception {
        MainActivity home = Host.login("255712000001", "juma123");
        LoanSavings savings = openTile(home, "Akiba zetu", LoanSavings.class);
        String text = Host.screenText(savings);
        assertTrue(text, text.contains("Umeomba mara: 1\n"));
        assertTrue(text, text.contains("Iliyokubaliwa:\nKiasi = TSh 30,000"));
        assertTrue(text, text.contains("Inayosubiri idhini:\nKiasi = TSh 0"));

        savings.findViewById(R.id.depositCashButton).performClick();
        pick("Weka Fedha");
        LoanOpInstructions steps = Host.follow(savings, LoanOpInstructions.class);
        assertEquals("Weka Fedha", steps.getSupportActionBar().getTitle());
        assertTrue(Host.screenText(steps).contains("*150*01#"));
    }

    // job 15: a withdrawal sent from the form closes it and counts as pending on the next visit
    @Test
    public void withdrawalSentAndPending() throws Exception {
        MainActivity home = Host.login("255712000001", "juma123");
        LoanSavings savings = openTile(home, "Akiba zetu", LoanSavings.class);
        savings.findViewById(R.id.withdrawCashButton).performClick();
        PersonalSavingsWithdraw form = Host.follow(savings, PersonalSavingsWithdraw.class);
        fill(form, "50000", "Mtaji", 1);
        form.findViewById(R.id.newUserButton).performClick();
        // one request at a time: the button waits for the reply
        assertFalse(form.findViewById(R.id.newUserButton).isEnabled());
        Host.settle();
        assertEquals("Ombi lako linafanyiwa kazi", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
        assertTrue(Host.serverLogText().contains("POST /savings/withdraw success"));

        String text = Host.screenText(openTile(home, "Akiba zetu", LoanSavings.class));
        assertTrue(text, text.contains("Umeomba mara: 2\n"));
        assertTrue(text, text.contains("Inayosubiri idhini:\nKiasi = TSh 50,000"));
    }

    // job 15: each missing field is named and nothing is sent; an amount above the savings
    // (170,000) is refused by the server and the form stays open
    @Test
    public void withdrawalFormRefusals() throws Exception {
        MainActivity home = Host.login("255712000001", "juma123");
        LoanSavings savings = openTile(home, "Akiba zetu", LoanSavings.class);
        savings.findViewById(R.id.withdrawCashButton).performClick();
        PersonalSavingsWithdraw form = Host.follow(savings, PersonalSavingsWithdraw.class);
        View submit = form.findViewById(R.id.newUserButton);

        submit.performClick();
        assertEquals("Weka kiasi", ShadowToast.getTextOfLatestToast());
        fill(form, "170001", null, 0);
        submit.performClick();
        assertEquals("Weka maelezo", ShadowToast.getTextOfLatestToast());
        fill(form, null, "Kodi", 0);
        submit.performClick();
        assertEquals("Tafadhali chagua", ShadowToast.getTextOfLatestToast());
        Host.settle();
        assertFalse(Host.serverLogText().contains("POST /savings/withdraw ")); // not .../withdraws

        fill(form, null, null, 2);
        submit.performClick();
        Host.settle();
        String log = Host.serverLogText();
        assertTrue(log, log.contains("POST /savings/withdraw insufficient_savings"));
        assertEquals("Data error!", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        assertTrue(submit.isEnabled());

        // an amount typed then deleted, or past the int range, is asked for again
        for (String amount : new String[]{"", "2147483648"}) {
            fill(form, amount, null, 0);
            submit.performClick();
            assertEquals("Weka kiasi", ShadowToast.getTextOfLatestToast());
        }
    }

    // job 16: "Miamala yangu" lists Juma's 4 transactions with their sum, a row opens its
    // details; "Miamala ya kikundi" lists the group's 9
    @Test
    public void myAndGroupTransactions() throws Exception {
        MainActivity home = Host.login("255712000001", "juma123");
        TransactionTracker mine = openTransactions(home, "Miamala yangu");
        assertEquals("Miamala yangu", mine.getSupportActionBar().getTitle());
        ListView list = mine.findViewById(R.id.membersListView);
        assertEquals(4 + 1, list.getCount()); // and the header
        String text = Host.screenText(mine);
        assertTrue(text, text.contains("Jumla miamala yangu: TSh 775,000"));

        list.performItemClick(null, 0, list.getItemIdAtPosition(0)); // the header: nothing
        list.performItemClick(null, 1, list.getItemIdAtPosition(1)); // the newest
        Dialog details = ShadowDialog.getLatestDialog();
        assertTrue(details.isShowing());
        String info = ((TextView) details.findViewById(R.id.infoTextView)).getText().toString();
        assertTrue(info, info.contains("Juma"));
        assertTrue(info, info.contains("Kiasi:\t  30,000"));
        assertTrue(info, info.contains("Aina ya muamala:\t  Kutoa akiba"));

        TransactionTracker group = openTransactions(home, "Miamala ya kikundi");
        assertEquals("Miamala ya kikundi", group.getSupportActionBar().getTitle());
        assertEquals(9 + 1, ((ListView) group.findViewById(R.id.membersListView)).getCount());
        assertTrue(Host.screenText(group).contains("Jumla miamala: TSh 1,297,000"));
    }

    // job 16: without the server the group's list is the one the home screen stored
    @Test
    public void transactionsFromStoreWhenOffline() throws Exception {
        MainActivity home = Host.login("255712000001", "juma123");
        Host.stopServer();
        TransactionTracker group = openTransactions(home, "Miamala ya kikundi");
        assertEquals(9 + 1, ((ListView) group.findViewById(R.id.membersListView)).getCount());
        assertEquals(View.GONE, group.findViewById(R.id.infoProgressBar).getVisibility());
        // the top ten by member total, the biggest first: Juma's 775,000
        assertEquals(775000, new MUNDatabaseAdapter(home)
                .getTopTenTransactions("group_transactions_tb").get(0).getAmount());
    }

    // taps the home tile with this label as a person does (the grid counts its header's cells)
    static <T extends Activity> T openTile(MainActivity home, String label, Class<T> type)
            throws Exception {
        GridView grid = home.findViewById(R.id.gridView);
        for (int p = 0; p < grid.getAdapter().getCount(); p++) {
            if (label.equals(grid.getAdapter().getItem(p))) {
                grid.performItemClick(null, p, grid.getAdapter().getItemId(p));
                Host.settle();
                return type == null ? null : Host.follow(home, type);
            }
        }
        throw new AssertionError("no tile " + label);
    }

    private static TransactionTracker openTransactions(MainActivity home, String kind)
            throws Exception {
        openTile(home, "Miamala", null);
        pick(kind);
        Host.settle();
        return Host.follow(home, TransactionTracker.class);
    }

    // picks an entry of the list in the dialog in front
    private static void pick(String entry) {
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.userGuideListView);
        for (int i = 0; i < list.getCount(); i++) {
            if (entry.equals(list.getItemAtPosition(i).toString())) {
                list.performItemClick(null, i, list.getItemIdAtPosition(i));
                return;
            }
        }
        throw new AssertionError("no entry " + entry);
    }

    // types the amount and description (null: left as is) and picks the destination (0: none)
    private static void fill(Activity form, String amount, String description, int destination) {
        if (amount != null) {
            ((EditText) field(form, "Kiasi")).setText(amount);
        }
        if (description != null) {
            ((EditText) field(form, "Weka maelezo")).setText(description);
        }
        if (destination > 0) {
            ((Spinner) field(form, "Kwenda katika")).setSelection(destination, false);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
    }

    // the input view under the form label given
    private static View field(Activity form, String label) {
        ViewGroup container = form.findViewById(R.id.form_elements_container);
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof ViewGroup) {
                ViewGroup row = (ViewGroup) container.getChildAt(i);
                if (row.getChildCount() == 2
                        && label.equals(((TextView) row.getChildAt(0)).getText().toString())) {
                    return row.getChildAt(1);
                }
            }
        }
        throw new AssertionError("no field " + label);
    }
}
