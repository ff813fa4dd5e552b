/*
 * Robolectric tests that drive the meetings screens through the app's own UI. Each test logs in
 * and taps the home grid's first tile to reach the meetings list. From there it uses long-press
 * context menus, row taps and the toolbar menu to reach the new-meeting form or a meeting's
 * details. Assertions read toasts, screen text, local database tables and the request log of the
 * server that the rule runs. Helpers find rows by meeting id because the list has a header row,
 * and find form fields by their label text. Every helper that clicks calls settle before the next
 * assertion.
 */
package com.zendatro.wamachinga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zendatro.wamachinga.controllers.MainActivity;
import com.zendatro.wamachinga.controllers.MeetingDetails;
import com.zendatro.wamachinga.controllers.Meetings;
import com.zendatro.wamachinga.controllers.NewMeeting;
import com.zendatro.wamachinga.models.MUNDatabaseAdapter;
import com.zendatro.wamachinga.models.MeetingItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

/**
 * Jobs 10-12: the meetings list, the new or edited meeting form, and a meeting's details
 * (opening, attendance, notes), against the server stand-in's seeded group 1: meeting 1 a week
 * ago (opened, closed, with a note of Juma), 2 running now (not opened), 3 in 3 days, 4 in 10 days.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingsTest {
    private static final String CHAIRMAN = "255712000001"; // Juma, chairman of group 1
    private static final String MEMBER = "255712000003"; // Baraka, ordinary member of group 1

    /**
     * The rule runs the local server around each test. The tests rely on its seeded group 1
     * meetings and read its request log through Host.serverLogText.
     */
    @Rule
    public final Host.Server server = new Host.Server();

    /**
     * Checks the list's count, title, header and past-meeting label. It also checks that the
     * user's note reaches meeting_notes_tb after the list loads, and that meeting 1's details show
     * its closed state and its note.
     */
    @Test
    public void meetingsListShowsNextMeetingAndDownloadedNotes() throws Exception {
        Meetings meetings = openMeetings(CHAIRMAN, "juma123");
        ListView list = meetings.findViewById(R.id.membersListView);

        // getCount includes the header row, so the header count is subtracted to leave the 4
        // seeded meetings.
        assertEquals(4, list.getCount() - list.getHeaderViewsCount());
        assertEquals("Vikao: 4", meetings.getSupportActionBar().getTitle().toString());
        String header = ((TextView) meetings.findViewById(R.id.headerTitleTextView)).getText().toString();
        // The header text is passed as the failure message, so a failing run shows what the header
        // actually held.
        assertTrue(header, header.contains("KIJACHO") && header.contains("Akiba na faini"));
        // rowView scrolls meeting 1 into sight so it has a child view. Its row_value carries the
        // past label because that meeting was a week ago.
        assertEquals("Kimepita", ((TextView) rowView(list, 1).findViewById(R.id.row_value)).getText().toString());
        // the user's notes are downloaded after the list
        assertEquals("Mikopo mitatu imepitishwa", note("meeting_notes_tb", 1));

        // The context menu entry starts the details screen for meeting 1, and follow returns that
        // started activity.
        contextMenu(meetings, 1, "Angalia");
        MeetingDetails details = Host.follow(meetings, MeetingDetails.class);
        String shown = Host.screenText(details);
        assertTrue(shown, shown.contains("Kimefungwa") && shown.contains("Mikopo mitatu imepitishwa"));
    }

    /**
     * Only a coming meeting can be rescheduled. The header row's menu and the past meeting start
     * nothing. Meeting 3 opens the form prefilled, refuses an end before the start, then sends the
     * change.
     */
    @Test
    public void chairmanReschedulesOnlyAComingMeeting() throws Exception {
        Meetings meetings = openMeetings(CHAIRMAN, "juma123");

        // the header row's menu does nothing
        ListView list = meetings.findViewById(R.id.membersListView);
        // Child 0 is the header row; showContextMenuForChild still returns true and shows a menu
        // dialog.
        assertTrue(list.showContextMenuForChild(list.getChildAt(0)));
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Item 1 of the header's menu is tapped. With no meeting behind that row, nothing may
        // start.
        items.performItemClick(null, 1, items.getItemIdAtPosition(1));
        // getNextStartedActivity takes the intent off the queue, so later checks only see
        // activities started after this point.
        assertNull(shadowOf(meetings).getNextStartedActivity());

        // Meeting 1 lies a week back, so rescheduling is refused by toast and no form starts.
        contextMenu(meetings, 1, "Badili Muda");
        assertEquals("Mkutano huu umeshapita", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(meetings).getNextStartedActivity());

        contextMenu(meetings, 3, "Badili Muda");
        NewMeeting form = Host.follow(meetings, NewMeeting.class);
        assertEquals("Ukumbi wa Kariakoo", field(form, "Mahali kitakapofanyika").getText().toString());
        assertEquals("Kanuni mpya", field(form, "Kikao kinahusu").getText().toString());
        // With a start of 14:00 and an end of 13:00 the end comes first, so the form refuses and
        // stays open.
        pickTime(form, "Muda kuanza", 14);
        pickTime(form, "Muda kwisha", 13);
        submit(form);
        assertEquals("End date must be after the start date", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());

        // An end of 16:00 now follows the 14:00 start, so the submit goes through and the form
        // finishes.
        pickTime(form, "Muda kwisha", 16);
        submit(form);
        assertEquals("Ombi lako linafanyiwa kazi", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());

        // the server changed meeting 3 and made no new one
        list = Host.launch(Meetings.class).findViewById(R.id.membersListView);
        assertEquals(4, list.getCount() - list.getHeaderViewsCount());
        MeetingItem changed = (MeetingItem) list.getItemAtPosition(row(list, 3));
        // 14:00 and 16:00 show in the stored dates in 12-hour form, as 02:00 PM and 04:00 PM.
        assertTrue(changed.getStartDate(), changed.getStartDate().endsWith("02:00 PM"));
        assertTrue(changed.getEndDate(), changed.getEndDate().endsWith("04:00 PM"));
    }

    /**
     * Submits the form and fills one field per attempt, so each toast names the next missing item
     * in the form's check order. No request is sent while anything is missing, and a start in the
     * past is refused.
     */
    @Test
    public void newMeetingFormRefusesMissingFieldsAndAPastStart() throws Exception {
        NewMeeting form = openNewMeeting();

        submit(form);
        assertEquals("Kikako kitafanyika wapi?", ShadowToast.getTextOfLatestToast());
        field(form, "Mahali kitakapofanyika").setText("Soko la Kariakoo");
        submit(form);
        assertEquals("Kikao kinahusu nini?", ShadowToast.getTextOfLatestToast());
        field(form, "Kikao kinahusu").setText("Faini za kuchelewa");
        submit(form);
        assertEquals("Weka tarehe ya kuanza", ShadowToast.getTextOfLatestToast());
        // Yesterday's date: once both times are set, the start lies in the past.
        pickDate(form, -1);
        submit(form);
        assertEquals("Weka muda wa kuanza kikao", ShadowToast.getTextOfLatestToast());
        pickTime(form, "Muda kuanza", 10);
        submit(form);
        assertEquals("Weka muda wa kumaliza kikao", ShadowToast.getTextOfLatestToast());
        // The server log shows no /meetings/new request during the missing-field attempts.
        assertFalse(Host.serverLogText().contains("/meetings/new"));

        pickTime(form, "Muda kwisha", 12);
        submit(form);
        // Yesterday from 10:00 to 12:00 is already over, so the form refuses and stays open.
        assertEquals("Muda wa kikao umepita, tafadhali rekebisha", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());

        // corrected, the same form schedules a new meeting, which the list then shows
        pickDate(form, 2);
        submit(form);
        assertEquals("Ombi lako linafanyiwa kazi", ShadowToast.getTextOfLatestToast());
        assertTrue(form.isFinishing());
        ListView list = Host.launch(Meetings.class).findViewById(R.id.membersListView);
        // Five meetings now: the four seeded ones plus the new one.
        assertEquals(5, list.getCount() - list.getHeaderViewsCount());
        // The new meeting is looked up by id 6 through row, not by its position in the list.
        MeetingItem created = (MeetingItem) list.getItemAtPosition(row(list, 6));
        assertEquals("Faini za kuchelewa", created.getAgenda());
        assertTrue(created.getStartDate(), created.getStartDate().endsWith("10:00 AM"));
        assertTrue(created.isScheduled());
    }

    /**
     * Opening is refused for meeting 3, which is days away, and accepted for meeting 2, which is
     * running. The meeting is opened only once. Later taps report attendance, which is stored
     * locally and refused by toast a second time.
     */
    @Test
    public void chairmanOpensAMeetingOnlyWhenItsTimeHasCome() throws Exception {
        Meetings meetings = openMeetings(CHAIRMAN, "juma123");

        MeetingDetails coming = openDetails(meetings, 3);
        TextView button = coming.findViewById(R.id.open_or_close_meeting_button);
        assertEquals("Fungua kikao", button.getText().toString());
        // A tap on a meeting not yet due leaves the button label unchanged and writes the waiting
        // message into elapsed_time_txt.
        button.performClick();
        Host.settle();
        assertEquals("Muda wa kikao bado haujafika...", text(coming, R.id.elapsed_time_txt));

        MeetingDetails running = openDetails(meetings, 2);
        button = running.findViewById(R.id.open_or_close_meeting_button);
        assertEquals("Fungua kikao", button.getText().toString());
        button.performClick();
        Host.settle();
        // After the open succeeds the button switches to the closing label.
        assertEquals("Funga kikao", button.getText().toString());
        // the opened meeting's record is fetched again: the screen shows it as opened
        assertEquals("Kama muda ni muafaka...", text(running, R.id.elapsed_time_txt));
        assertTrue(running.findViewById(R.id.notesTxt).isShown());
        // so the next tap goes on from the opened meeting, with no second opening
        button.performClick();
        Host.settle();
        // split with limit -1 keeps trailing empty parts, so parts minus one counts occurrences
        // even when the phrase ends the log. For example, a log that ends with the phrase splits
        // into two parts, giving 1.
        assertEquals(1, Host.serverLogText().split("POST /meetings/open success", -1).length - 1);
        assertTrue(Host.serverLogText().contains("POST /meetings/attendance success"));

        // the server keeps it opened; the chairman reports his attendance once
        running = openDetails(meetings, 2);
        button = running.findViewById(R.id.open_or_close_meeting_button);
        assertEquals("Funga kikao", button.getText().toString());
        button.performClick();
        Host.settle();
        // The attendance tap leaves a row for meeting 2 in attendance_tb.
        assertTrue(new MUNDatabaseAdapter(Host.app()).checkITemExistanceInDB("meeting_id", "2", "attendance_tb"));
        // A second report for the same meeting is refused by toast.
        button.performClick();
        Host.settle();
        assertEquals("Usijirudie rudie, tayari umesharipoti!", ShadowToast.getTextOfLatestToast());
    }

    /**
     * An ordinary member gets refusal toasts for scheduling and rescheduling. On an unopened
     * meeting the button does nothing useful. After the meeting is opened from outside the app,
     * attendance is reported once and later taps change only the label.
     */
    @Test
    public void memberCannotScheduleButReportsAttendanceOnce() throws Exception {
        Meetings meetings = openMeetings(MEMBER, "baraka123");
        Toolbar toolbar = meetings.findViewById(R.id.app_bar_id);
        // performIdentifierAction returns true because the item was handled, even though the
        // result is only a refusal toast.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_new_meeting, 0));
        assertEquals("Mwenyekiti au Katibu pekee ndiye anaweza kuitisha mkutano", ShadowToast.getTextOfLatestToast());
        contextMenu(meetings, 3, "Badili Muda");
        assertEquals("Mwenyekiti ndiye anaweza kubadili kikako!", ShadowToast.getTextOfLatestToast());
        // Neither refusal started the form.
        assertNull(shadowOf(meetings).getNextStartedActivity());

        // not opened yet: nothing to report
        MeetingDetails details = openDetails(meetings, 2);
        TextView button = details.findViewById(R.id.open_or_close_meeting_button);
        assertEquals("Kikao kijacho", button.getText().toString());
        // The notes field stays hidden until the meeting is opened.
        assertFalse(details.findViewById(R.id.notesTxt).isShown());
        button.performClick();
        Host.settle();
        assertEquals("Kikao hakijafunguliwa !", ShadowToast.getTextOfLatestToast());
        // A member's tap sends no open request.
        assertFalse(Host.serverLogText().contains("/meetings/open"));

        // The chairman's phone opens meeting 2 directly on the server, as another device would.
        // Reopening the details then gives the member the reporting label.
        post("meetings/open", "{\"phone\":\"" + CHAIRMAN + "\",\"group_id\":\"1\",\"meeting_id\":\"2\"}");
        details = openDetails(meetings, 2);
        button = details.findViewById(R.id.open_or_close_meeting_button);
        assertEquals("Ripoti ulikuwepo", button.getText().toString());
        button.performClick();
        Host.settle();
        assertEquals("Tayari umeripoti", button.getText().toString());
        assertEquals("Tunashukuru kwa kuhudhuria...", text(details, R.id.elapsed_time_txt));
        // The second tap only changes the label to its final state; the log holds a single
        // attendance request.
        button.performClick();
        Host.settle();
        assertEquals("Tayari", button.getText().toString());
        assertEquals(1, Host.serverLogText().split("POST /meetings/attendance success", -1).length - 1);
    }

    /**
     * A typed note reaches the scratchpad table and is uploaded from the save menu item. The
     * field's latest text is uploaded again when the screen is destroyed, and a later list load
     * downloads the server's copy.
     */
    @Test
    public void notesAreKeptAsTypedAndUploadedFromTheMenuAndOnLeaving() throws Exception {
        Meetings meetings = openMeetings(CHAIRMAN, "juma123");
        ListView list = meetings.findViewById(R.id.membersListView);
        int position = row(list, 1);
        // The activity is built here instead of through follow, so the test keeps the
        // ActivityController and can drive pause, stop and destroy itself.
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
        Intent next = shadowOf(meetings).getNextStartedActivity();
        ActivityController<MeetingDetails> controller = Robolectric.buildActivity(MeetingDetails.class, next).setup();
        Host.settle();
        MeetingDetails details = controller.get();

        // typeNote returns only once the scratchpad holds the note, so the menu save works on a
        // kept note.
        typeNote(details, "Faini ya kuchelewa ni 2,000");
        Toolbar toolbar = details.findViewById(R.id.app_bar_id);
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_save_notes, 0));
        assertEquals("Notes zimehifadhiwa", ShadowToast.getTextOfLatestToast());
        Host.settle();

        // left within the second after typing: what the field shows is uploaded
        ((TextView) details.findViewById(R.id.notesTxt)).setText("Faini ya kuchelewa ni 3,000");
        controller.pause().stop().destroy();
        Host.settle();

        // Two uploads are expected: one from the menu item and one on leaving.
        assertEquals(2, Host.serverLogText().split("POST /meetings/notes/upload success", -1).length - 1);
        // a later download gives what the server kept
        Host.launch(Meetings.class);
        assertEquals("Faini ya kuchelewa ni 3,000", note("meeting_notes_tb", 1));
    }

    // ---- the app's own paths ----

    private static Meetings openMeetings(String phone, String password) throws Exception {
        // Logs in with the given account and returns the meetings list reached from the home grid.
        MainActivity home = Host.login(phone, password);
        GridViewWithHeaderAndFooter grid = home.findViewById(R.id.gridView);
        // tile 0 "Mikutano", after the header's row
        grid.performItemClick(null, grid.getHeaderViewCount() * grid.getNumColumns(), 0);
        return Host.follow(home, Meetings.class);
    }

    /**
     * Opens the new-meeting form as the chairman, from the list's toolbar item.
     */
    private static NewMeeting openNewMeeting() throws Exception {
        Meetings meetings = openMeetings(CHAIRMAN, "juma123");
        Toolbar toolbar = meetings.findViewById(R.id.app_bar_id);
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_new_meeting, 0));
        return Host.follow(meetings, NewMeeting.class);
    }

    /**
     * Taps the row of the meeting with this id and returns the details screen it starts. Each call
     * opens a new details activity.
     */
    private static MeetingDetails openDetails(Meetings meetings, int meetingId) throws Exception {
        ListView list = meetings.findViewById(R.id.membersListView);
        int position = row(list, meetingId);
        list.performItemClick(null, position, list.getItemIdAtPosition(position));
        return Host.follow(meetings, MeetingDetails.class);
    }

    // the list position (header included) of a meeting
    private static int row(ListView list, int meetingId) {
        // The loop starts after the header rows, whose items are not MeetingItem, so the cast
        // holds at every position visited. An id that is not listed fails the test.
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            if (((MeetingItem) list.getItemAtPosition(i)).getMeetingId() == meetingId) {
                return i;
            }
        }
        throw new AssertionError("meeting " + meetingId + " is not listed");
    }

    // the row of a meeting, scrolled into sight
    private static View rowView(ListView list, int meetingId) throws Exception {
        int position = row(list, meetingId);
        // setSelection scrolls the row into view so it has a child view. Children are indexed from
        // the first visible position, so position 5 with first visible 3 is child 2.
        list.setSelection(position);
        Host.settle();
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    // long press on a meeting's row and pick the label in the context menu shown
    private static void contextMenu(Meetings meetings, int meetingId, String label) throws Exception {
        ListView list = meetings.findViewById(R.id.membersListView);
        // A long press on the row shows the list's context menu as an AlertDialog whose list holds
        // the menu labels.
        assertTrue(list.showContextMenuForChild(rowView(list, meetingId)));
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getCount(); i++) {
            // Matches the exact label text. Settling after the click lets toasts or started
            // activities appear before the caller checks them.
            if (items.getItemAtPosition(i).toString().equals(label)) {
                items.performItemClick(null, i, items.getItemIdAtPosition(i));
                Host.settle();
                return;
            }
        }
        throw new AssertionError("no " + label + " in the context menu");
    }

    // the input of the form's field under the label given
    private static TextView field(NewMeeting form, String label) {
        // Each field is a ViewGroup whose first child is its label TextView and whose second child
        // is its input. The first group with a matching label wins.
        ViewGroup container = form.findViewById(R.id.form_elements_container);
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof ViewGroup && label.equals(((TextView) ((ViewGroup) child).getChildAt(0)).getText().toString())) {
                return (TextView) ((ViewGroup) child).getChildAt(1);
            }
        }
        throw new AssertionError("no field " + label);
    }

    private static void pickDate(NewMeeting form, int daysFromToday) throws Exception {
        // Today shifted by daysFromToday (for example, -1 gives yesterday) is set in the dialog
        // opened from the date field. Only the positive button applies it.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, daysFromToday);
        field(form, "Tarehe").performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
    }

    private static void pickTime(NewMeeting form, String label, int hour) throws Exception {
        field(form, label).performClick();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Sets a whole hour, with the minutes always 0.
        dialog.updateTime(hour, 0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
    }

    private static void submit(NewMeeting form) throws Exception {
        form.findViewById(R.id.createMeetingButton).performClick();
        Host.settle();
    }

    // types a note and waits for the scratchpad to keep it (saved a second after the last edit)
    private static void typeNote(MeetingDetails details, String note) throws Exception {
        ((TextView) details.findViewById(R.id.notesTxt)).setText(note);
        // Polls the scratchpad every 50 ms for up to ten seconds, because the note is kept about a
        // second after the edit, not at once. Running out of time fails with the message.
        long deadline = System.currentTimeMillis() + 10000;
        while (!note.equals(note("meeting_notes_scratchpad_tb", 1))) {
            assertTrue("the scratchpad did not keep the note", System.currentTimeMillis() < deadline);
            Thread.sleep(50);
        }
    }

    private static String note(String table, int meetingId) {
        // Reads the note column of the row whose meeting_id matches, in the table named.
        return new MUNDatabaseAdapter(Host.app()).munFindItemInTable(table, "meeting_id", String.valueOf(meetingId), "note");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // a request to the server stand-in from outside the app (another member's phone)
    private static void post(String path, String body) throws Exception {
        // Posts the JSON body straight to the local server on Host.PORT, outside the app. It fails
        // unless the reply is 200 and contains a success marker.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + Host.PORT + "/" + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
        assertTrue(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"success\""));
        connection.disconnect();
    }
}
