/*
 * Sends the MeetingItem from the intent to the meeting-activity endpoint, first filling its group
 * id from user_info_tb when it is 0. A "success" answer broadcasts "Finished". When "data" holds
 * an object, it is parsed into a MeetingActivityItem, replaces that meeting's row in
 * meeting_activity_tb, and rides on the broadcast. Any other status, a missing field or a missing
 * input item broadcasts "Data Error", and a network failure broadcasts failureStatus.
 */
package com.zendatro.wamachinga.services;

import android.content.Intent;

import com.android.volley.VolleyError;
import com.zendatro.wamachinga.models.MeetingActivityItem;
import com.zendatro.wamachinga.models.MeetingItem;
import com.zendatro.wamachinga.networking.VolleyCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the activity of one meeting (MeetingDetails) into meeting_activity_tb; the answer carries
 * it as meetingActivityItemData, or nothing while the meeting was never opened.
 */
public class MeetingsService extends MunService {
    private static final String ACTION = "meetingActivityNotification";

    public MeetingsService() {
        super("MeetingsService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        MeetingItem meetingItem = (MeetingItem) intent.getSerializableExtra("meetingItemData");
        if (meetingItem == null) {
            broadcast(answer(ACTION, "Data Error"));
            return;
        }
        if (meetingItem.getGroupId() == 0) {
            meetingItem.setGroupId(groupId());
        }
        send(munConnect.requestMeetingActivity(meetingItem, url("meetings/activity"),
                new VolleyCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        Intent answer;
                        try {
                            if (!response.getString("status").equals("success")) {
                                // A refusal is broadcast here and the method returns, skipping the
                                // final broadcast, so exactly one answer goes out.
                                broadcast(answer(ACTION, "Data Error"));
                                return;
                            }
                            answer = answer(ACTION, "Finished");
                            // optJSONObject gives null for a missing key, for JSON null or for a
                            // non-object value, where getJSONObject would throw. That null is the
                            // never-opened case, which is still answered "Finished" with no
                            // activity extra.
                            JSONObject item = response.optJSONObject("data");
                            // no data: the meeting was never opened
                            if (item != null) {
                                MeetingActivityItem activity = new MeetingActivityItem();
                                activity.setActivityId(item.getInt("activity_id"));
                                activity.setOpened(item.getInt("opened") == 1);
                                activity.setClosed(item.getInt("closed") == 1);
                                activity.setOnProgress(item.getInt("on_progress") == 1);
                                activity.setMeetingId(item.getInt("meeting_id"));
                                activity.setGroupId(item.getInt("group_id"));
                                activity.setCreatedAt(item.getString("created_at"));
                                activity.setRequestUUID(item.getString("request_uuid"));
                                // one row per meeting
                                database.removeItemFromDBByGiven("meeting_id",
                                        String.valueOf(activity.getMeetingId()), "meeting_activity_tb");
                                database.trackMeetingActivity(activity, "meeting_activity_tb");
                                answer.putExtra("meetingActivityItemData", activity);
                            }
                        } catch (JSONException e) {
                            // All activity fields are read before the old row is removed. A
                            // missing field therefore leaves the stored row in place and sends a
                            // bare "Data Error" without the activity extra.
                            answer = answer(ACTION, "Data Error");
                        }
                        broadcast(answer);
                    }

                    @Override
                    public void onFailure(VolleyError error) {
                        broadcast(answer(ACTION, failureStatus(error)));
                    }
                }));
    }
}
