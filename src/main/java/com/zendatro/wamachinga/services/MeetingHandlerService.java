/*
 * Sends one AttendateItem to either the open-meeting or the attendance endpoint, chosen by the
 * intent's operation extra; any other value, null included, means attendance. The answer's action
 * follows the same choice, and every broadcast carries both localNotificationStatus and the
 * message extra. Attendance that the server accepts is logged locally once per meeting id, while
 * opening a meeting stores nothing. A missing item is answered at once, without a request.
 */
package com.zendatro.wamachinga.services;

import android.content.Intent;

import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.zendatro.wamachinga.models.AttendateItem;
import com.zendatro.wamachinga.networking.VolleyCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The chairman opens a meeting ("opsOpenTheMeeting", answer on openMeetingNotification) or a
 * member reports attendance ("opsTakeMeetingAttendance", answer on meetingAttendanceNotification,
 * kept in attendance_tb). Every answer carries meetingOperationStatusMessage, the server's text.
 */
public class MeetingHandlerService extends MunService {

    public MeetingHandlerService() {
        super("MeetingHandlerService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final boolean opening = "opsOpenTheMeeting".equals(intent.getStringExtra("meetingOpeerationType"));
        final String action = opening ? "openMeetingNotification" : "meetingAttendanceNotification";
        final AttendateItem attendateItem = (AttendateItem) intent.getSerializableExtra("attendanceItemData");
        if (attendateItem == null) {
            broadcast(answer(action, "Data Error").putExtra("meetingOperationStatusMessage", "Data Error"));
            return;
        }
        String endpoint = opening ? "meetings/open" : "meetings/attendance";
        send(munConnect.logUserMeetingAttendance(attendateItem, url(endpoint),
                new VolleyCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        String status;
                        // This default remains the message if either "status" or "message" cannot
                        // be read, so the broadcast always carries some message text.
                        String message = "Data Error";
                        try {
                            String serverStatus = response.getString("status");
                            message = response.getString("message");
                            if (opening) {
                                // "Time for meeting is not ready" is the screen's own branch
                                status = serverStatus.equals("success") || serverStatus.equals("meeting_not_ready")
                                        ? "Finished" : "Data Error";
                            } else {
                                // reported now, or reported before: the screen tells them apart
                                // by the message ("Meeting attandance taken")
                                status = serverStatus.equals("success") || serverStatus.equals("already_taken")
                                        ? "Finished" : "Data Error";
                                // The row is logged only when the server accepted the attendance
                                // and no row for this meeting_id exists yet, so an "already_taken"
                                // answer after an earlier success adds no duplicate row.
                                if (status.equals("Finished") && !database.checkITemExistanceInDB("meeting_id",
                                        String.valueOf(attendateItem.getMeetingId()), "attendance_tb")) {
                                    database.logMeetingAttendance(attendateItem, "attendance_tb");
                                }
                            }
                        } catch (JSONException e) {
                            status = "Data Error";
                        }
                        broadcast(answer(action, status).putExtra("meetingOperationStatusMessage", message));
                    }

                    @Override
                    public void onFailure(VolleyError error) {
                        // MeetingDetails takes a timed-out request as sent
                        String message = error instanceof TimeoutError ? "Request timed out" : "Network problem";
                        // A timeout has no networkResponse, so it maps to "Network Error" and gets
                        // the timeout text, and other no-response errors get "Network problem". A
                        // server error response or a ParseError becomes "Data Error", with that
                        // same word as its message.
                        String status = failureStatus(error);
                        broadcast(answer(action, status).putExtra("meetingOperationStatusMessage",
                                status.equals("Data Error") ? "Data Error" : message));
                    }
                }));
    }
}
