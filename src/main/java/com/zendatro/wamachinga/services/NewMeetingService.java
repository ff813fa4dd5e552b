/*
 * Posts the MeetingItem from the intent to the new-meeting endpoint and broadcasts a status plus
 * the meetingResultMessage text on newMeetingCreationNotification. Both "success" and
 * "start_in_past" count as "Finished", so the screen must read the message to tell them apart.
 * Other statuses give "Data Error" with the server's message, and a missing item is answered at
 * once, without a request.
 */
package com.zendatro.wamachinga.services;

import android.content.Intent;

import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.zendatro.wamachinga.models.MeetingItem;
import com.zendatro.wamachinga.networking.VolleyCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Schedules a new meeting or changes one (NewMeeting). Every answer carries meetingResultMessage,
 * the server's text ("Start date is in the past", "Meeting scheduled", ...).
 */
public class NewMeetingService extends MunService {
    private static final String ACTION = "newMeetingCreationNotification";

    public NewMeetingService() {
        super("NewMeetingService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        MeetingItem meetingItem = (MeetingItem) intent.getSerializableExtra("meetingItemData");
        if (meetingItem == null) {
            broadcast(answer(ACTION, "Data Error").putExtra("meetingResultMessage", "Data Error"));
            return;
        }
        send(munConnect.scheduleANewMeeting(meetingItem, url("meetings/new"),
                new VolleyCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        String status;
                        // If either key is missing, the catch sets "Data Error" and this default
                        // remains the message.
                        String message = "Data Error";
                        try {
                            String serverStatus = response.getString("status");
                            message = response.getString("message");
                            // a start in the past is the screen's own branch; other refusals are
                            // shown and keep the form
                            status = serverStatus.equals("success") || serverStatus.equals("start_in_past")
                                    ? "Finished" : "Data Error";
                        } catch (JSONException e) {
                            status = "Data Error";
                        }
                        broadcast(answer(ACTION, status).putExtra("meetingResultMessage", message));
                    }

                    @Override
                    public void onFailure(VolleyError error) {
                        // NewMeeting takes a timed-out request as sent
                        String status = failureStatus(error);
                        // There are three texts: a timeout (status "Network Error") gets the
                        // timeout text, and another no-response failure gets the Swahili
                        // no-network text. A server error or a ParseError ("Data Error") gets the
                        // word itself.
                        String message = error instanceof TimeoutError ? "Request timed out"
                                : status.equals("Data Error") ? "Data Error" : "Hakuna mtandao, tafadhali jaribu tena";
                        broadcast(answer(ACTION, status).putExtra("meetingResultMessage", message));
                    }
                }));
    }
}
