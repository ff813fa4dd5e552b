package com.zendatro.wamachinga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.zendatro.wamachinga.controllers.BankView;
import com.zendatro.wamachinga.controllers.MainActivity;
import com.zendatro.wamachinga.controllers.Settings;
import com.zendatro.wamachinga.controllers.Training;
import com.zendatro.wamachinga.models.MUNDatabaseAdapter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Jobs 17 (Training), 18 (BankView) and 21 (Settings), from the home screen against the server
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Rule
    public final Host.Server server = new Host.Server();

    // job 17: two tabs; the stored playlists are shown by their YouTube titles
    @Test
    public void trainingShowsPlaylistTitles() throws Exception {
        MainActivity home = Host.login("255712000003", "baraka123");
        Training training = SavingsTest.openTile(home, "Mafunzo", Training.class);
        TabLayout tabs = training.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Mafunzo", tabs.getTabAt(0).getText().toString());
        assertEquals("Ujumbe muhimu", tabs.getTabAt(1).getText().toString());
        settleUntil(() -> training.findViewById(R.id.infoProgressBar).getVisibility() == View.GONE);
        assertTrue(Host.serverLogText().contains("GET /youtube/v3/playlists 200"));
        assertEquals(List.of("Jinsi ya kuweka akiba", "Mikopo ya vikundi", "Biashara ndogo ndogo"),
                rows(training.findViewById(R.id.playlist_list)));
    }

    // job 17: when the titles cannot be fetched the stored names stay ("Network Error")
    @Test
    public void trainingKeepsStoredNamesOffline() throws Exception {
        MainActivity home = Host.login("255712000003", "baraka123");
        Host.stopServer();
        Training training = SavingsTest.openTile(home, "Mafunzo", Training.class);
        settleUntil(() -> training.findViewById(R.id.infoProgressBar).getVisibility() == View.GONE);
        assertEquals(List.of("Akiba", "Mikopo", "Biashara"),
                rows(training.findViewById(R.id.playlist_list)));
    }

    // job 18: an empty bank table is filled by the Bank service; a filled one is shown offline
    @Test
    public void banksLoadedWhenTableEmpty() throws Exception {
        MainActivity home = Host.login("255712000003", "baraka123");
        new MUNDatabaseAdapter(home).deleteOldData("bank_tb");
        BankView banks = SavingsTest.openTile(home, "Benki", BankView.class);
        assertEquals(List.of("CRDB Bank", "NMB Bank"), bankNames(banks));

        Host.stopServer();
        banks = SavingsTest.openTile(home, "Benki", BankView.class);
        assertEquals(List.of("CRDB Bank", "NMB Bank"), bankNames(banks));
    }

    // job 21: the chairman's edits are stored on leaving a field, pushed (general then loan
    // rules), and the reload brings the server's new rules back
    @Test
    public void chairmanPushesEditedRules() throws Exception {
        MainActivity home = Host.login("255712000001", "juma123");
        Settings settings = openSettings(home);
        assertEquals("1000000", text(settings, R.id.maximumLoan));
        assertEquals("Mitumba", text(settings, R.id.groupActivity));
        edit(settings, R.id.maximumLoan, "2000000");
        edit(settings, R.id.groupActivity, "Viatu");
        MUNDatabaseAdapter database = new MUNDatabaseAdapter(home);
        assertEquals(2000000, database.getIntValueByGiven("maximum_amount", "group_loan_rules_tb"));
        assertEquals("Viatu", database.getStoredDBStringBy("product_name", "group_general_rules_tb"));
        // typed, and the button tapped with the field still focused
        EditText shares = settings.findViewById(R.id.numberOfShares);
        assertTrue(shares.requestFocus());
        shares.setText("12");
        shadowOf(settings).setCurrentFocus(shares); // what the window reports on a device

        settings.findViewById(R.id.update_rules_button).performClick();
        Host.settle();
        String text = Host.screenText(settings);
        assertTrue(text, text.contains("Imefanikiwa, sheria mpya zimeboreshwa"));
        String log = Host.serverLogText();
        int general = log.indexOf("POST /group/rules/update success");
        int loan = log.indexOf("POST /group/loan_rules/update success");
        assertTrue(log, general >= 0 && loan > general);
        assertTrue(log, log.indexOf("POST /group/loan_rules success", loan) > loan);

        // what the server now holds, as the reload stored it
        Settings again = openSettings(home);
        assertEquals("2000000", text(again, R.id.maximumLoan));
        assertEquals("Viatu", text(again, R.id.groupActivity));
        assertEquals("12", text(again, R.id.numberOfShares));
    }

    // job 21: the server refuses loan rules whose minimum is above the maximum: the general
    // rules went through, the loan stage shows its error and nothing is reloaded
    @Test
    public void loanRulesRefusedByServer() throws Exception {
        MainActivity home = Host.login("255712000001", "juma123");
        Settings settings = openSettings(home);
        // an emptied field keeps its stored value
        edit(settings, R.id.maximumLoan, "");
        assertEquals("1000000", text(settings, R.id.maximumLoan));
        edit(settings, R.id.minimumLoan, "3000000");
        settings.findViewById(R.id.update_rules_button).performClick();
        Host.settle();
        String text = Host.screenText(settings);
        assertTrue(text, text.contains("Data error LRU-02"));
        String log = Host.serverLogText();
        int loan = log.indexOf("POST /group/loan_rules/update bad_request");
        assertTrue(log, log.contains("POST /group/rules/update success") && loan >= 0);
        assertFalse(log, log.indexOf("POST /group/loan_rules success", loan) > loan);
    }

    // job 21: a signatory sees the rules but has no button to push them
    @Test
    public void nonChairmanCannotPush() throws Exception {
        MainActivity home = Host.login("255712000002", "amina123");
        Settings settings = openSettings(home);
        assertEquals("1000000", text(settings, R.id.maximumLoan));
        View update = settings.findViewById(R.id.update_rules_button);
        assertEquals(View.GONE, update.getVisibility());
        update.performClick();
        Host.settle();
        assertFalse(Host.serverLogText().contains("/update"));
    }

    private static Settings openSettings(MainActivity home) throws Exception {
        NavigationView drawer = home.findViewById(R.id.nav_view);
        drawer.getMenu().performIdentifierAction(R.id.nav_settings, 0);
        Host.settle();
        return Host.follow(home, Settings.class);
    }

    private static String text(Settings settings, int field) {
        return ((EditText) settings.findViewById(field)).getText().toString();
    }

    // types into a field and leaves it for the next one, as a person does
    private static void edit(Settings settings, int field, String value) {
        EditText editText = settings.findViewById(field);
        assertTrue(editText.requestFocus());
        editText.setText(value);
        assertTrue(((EditText) settings.findViewById(R.id.customerType)).requestFocus());
    }

    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            rows.add(list.getItemAtPosition(i).toString());
        }
        return rows;
    }

    private static List<String> bankNames(BankView banks) {
        ListView list = banks.findViewById(R.id.membersListView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(((com.zendatro.wamachinga.models.BankItem) list.getItemAtPosition(i)).getName());
        }
        return names;
    }

    // settles until the screen has its answer (an AsyncTask's request is not counted by settle)
    private static void settleUntil(BooleanSupplier done) throws Exception {
        long deadline = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Host.settle();
        }
        assertTrue("the screen got no answer", done.getAsBoolean());
    }
}
