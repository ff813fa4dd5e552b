/*
 * Holds one attendance record as a Serializable bean: group, meeting activity, meeting and member
 * ids, a phone, a request UUID and notes. Each field has a getter and a setter except notes, which
 * can only be set.
 */
package com.zendatro.wamachinga.models;

import java.io.Serializable;

/**
 * Serializable, so a record can go whole into an Intent extra or a Bundle.
 */
public class AttendateItem implements Serializable {

    private int groupId;
    private int meetingActivityId;
    private int meetingId;
    private int memberId;
    private String phone;
    private String requestUUID;
    private String notes;

    /**
     * A new record has every id at 0 and every string null until its setters run.
     */
    public AttendateItem() {
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getMeetingActivityId() {
        return meetingActivityId;
    }

    public void setMeetingActivityId(int meetingActivityId) {
        this.meetingActivityId = meetingActivityId;
    }

    public int getMeetingId() {
        return meetingId;
    }

    public void setMeetingId(int meetingId) {
        this.meetingId = meetingId;
    }

    public int getMemberId() {
        return memberId;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getRequestUUID() {
        return requestUUID;
    }

    public void setRequestUUID(String requestUUID) {
        this.requestUUID = requestUUID;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }
}
