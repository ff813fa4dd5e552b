/*
 * Serves two operations on one NotesItem from the intent, chosen by notesOperationType:
 * "uploadUserNotes" posts the note, and anything else downloads all the user's notes. Group and
 * member ids of 0 are filled from user_info_tb before either request. Both paths end in
 * callback(), which on "success" parses the "data" answer into NotesItems, writes them into
 * meeting_notes_tb one row per meeting id, and broadcasts through storing.
 */
package com.zendatro.wamachinga.services;

import android.content.Intent;

import com.zendatro.wamachinga.models.NotesItem;
import com.zendatro.wamachinga.networking.VolleyCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The user's meeting notes: "downloadUserNotes" (Meetings) loads them all into meeting_notes_tb,
 * "uploadUserNotes" (MeetingDetails) saves the note of one meeting and keeps the saved copy there.
 */
public class MeetingNotesService extends MunService {
    private static final String ACTION = "meetingNoteNotification";
    private static final String TABLE = "meeting_notes_tb";

    public MeetingNotesService() {
        super("MeetingNotesService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        NotesItem notesItem = (NotesItem) intent.getSerializableExtra("meetingNotesDAta");
        if (notesItem == null) {
            broadcast(answer(ACTION, "Data Error"));
            return;
        }
        if (notesItem.getGroupId() == 0) {
            notesItem.setGroupId(groupId());
        }
        if (notesItem.getMemberId() == 0) {
            notesItem.setMemberId(userId());
        }
        final boolean upload = "uploadUserNotes".equals(intent.getStringExtra("notesOperationType"));
        if (upload) {
            // nothing typed yet: nothing to save (an empty note would replace the saved one)
            if (notesItem.getNote() == null || notesItem.getNote().trim().isEmpty()) {
                broadcast(answer(ACTION, "Finished"));
                return;
            }
            send(munConnect.sendMemberMeetingNotes(notesItem, url("meetings/notes/upload"), callback(true)));
        } else {
            // Reuses the note's own request id when it has one; otherwise a fresh 8-character id
            // is made.
            String requestId = notesItem.getRequestUUID() != null ? notesItem.getRequestUUID() : requestId();
            send(munConnect.makeServerRequest(userPhone(), notesItem.getGroupId(), requestId,
                    url("meetings/notes"), callback(false)));
        }
    }

    /**
     * The upload flag selects the shape of the answer: one note object for an upload, an array of
     * notes for a download.
     */
    private VolleyCallback callback(final boolean upload) {
        return storing(new Intent(ACTION), response -> {
            ArrayList<NotesItem> notes = new ArrayList<>();
            if (upload) {
                notes.add(notesItem(response.getJSONObject("data")));
            } else {
                // All notes are parsed before the table is cleared, so one bad element throws and
                // leaves the stored list untouched, while an empty array clears the table.
                JSONArray data = response.getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    notes.add(notesItem(data.getJSONObject(i)));
                }
                // the list replaces the stored one
                database.deleteOldData(TABLE);
            }
            for (NotesItem note : notes) {
                // one row per meeting
                database.removeItemFromDBByGiven("meeting_id", String.valueOf(note.getMeetingId()), TABLE);
                database.storeMeetingNotes(note, TABLE);
            }
            return "Finished";
        });
    }

    /**
     * Every field is required; a missing key throws JSONException, which storing turns into "Data
     * Error".
     */
    private static NotesItem notesItem(JSONObject item) throws JSONException {
        NotesItem notesItem = new NotesItem();
        notesItem.setNotesId(item.getInt("notes_id"));
        notesItem.setMemberId(item.getInt("member_id"));
        notesItem.setGroupId(item.getInt("group_id"));
        notesItem.setMeetingId(item.getInt("meeting_id"));
        notesItem.setNote(item.getString("note"));
        notesItem.setRequestUUID(item.getString("request_uuid"));
        return notesItem;
    }
}
