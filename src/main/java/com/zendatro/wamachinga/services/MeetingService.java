/*
 * Requests the group's meetings with the stored group id and a fresh request id, through the
 * shared storing callback. On "success", each element of the "data" array becomes a MeetingItem,
 * and the whole list replaces group_meeting_tb. Other statuses broadcast "Data Error" on
 * meetingInfoNotification, and network failures broadcast failureStatus.
 */
package com.zendatro.wamachinga.services;

import android.content.Intent;

import com.zendatro.wamachinga.models.MeetingItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Loads the group's meetings into group_meeting_tb (Meetings).
 */
public class MeetingService extends MunService {
    private static final String ACTION = "meetingInfoNotification";

    public MeetingService() {
        super("MeetingService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        send(munConnect.requestGroupMeetings(groupId(), requestId(), url("meetings"),
                storing(new Intent(ACTION), response -> {
                    JSONArray data = response.getJSONArray("data");
                    ArrayList<MeetingItem> meetings = new ArrayList<>();
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject item = data.getJSONObject(i);
                        MeetingItem meeting = new MeetingItem();
                        meeting.setMeetingId(item.getInt("meeting_id"));
                        meeting.setLocation(item.getString("location"));
                        meeting.setAgenda(item.getString("agenda"));
                        meeting.setStartDate(item.getString("start_date"));
                        meeting.setEndDate(item.getString("end_date"));
                        meeting.setCreatedAt(item.getString("created_at"));
                        meeting.setGroupId(item.getInt("group_id"));
                        meeting.setRequestUUID(item.getString("request_uuid"));
                        // The server sends status and scheduled as integers; only 1 reads as true,
                        // so 0 or any other number reads as false.
                        meeting.setStatus(item.getInt("status") == 1);
                        meeting.setScheduled(item.getInt("scheduled") == 1);
                        meetings.add(meeting);
                    }
                    // the list replaces the stored one; stored by start date, so the
                    // first scheduled row is the next meeting
                    database.deleteOldData("group_meeting_tb");
                    for (MeetingItem meeting : meetings) {
                        database.populateGroupMeeting(meeting, "group_meeting_tb");
                    }
                    return "Finished";
                })));
    }
}
