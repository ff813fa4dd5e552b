/*
 * Describes one meeting of a group: the member and phone it belongs to, a chairman id, location,
 * agenda, start and end dates, a creation timestamp and a request id, plus three boolean flags and
 * an item offset. All values pass straight through the setters. Dates are strings that are never
 * parsed, so nothing here keeps startDate before endDate.
 */
package com.zendatro.wamachinga.models;

import java.io.Serializable;

public class MeetingItem implements Serializable {

    private int meetingId;
    private int groupId;
    private int memberId;
    /**
     * phone is kept as typed, with no format check. The class does not check that it belongs to
     * the member named by memberId.
     */
    private String phone;
    /**
     * chairman is an int here but a boolean in UserInfo, so a value cannot be assigned directly
     * from one to the other.
     */
    private int chairman;
    private String location;
    private String agenda;
    private String startDate;
    private String endDate;
    private String createdAt;
    private String requestUUID;
    /**
     * status, scheduled and editingMode are independent booleans that all start false. No setter
     * changes any flag other than its own.
     */
    private boolean status;
    private boolean scheduled;
    private boolean editingMode;
    private int itemOffset;

    public MeetingItem() {
    }

    public int getMeetingId() {
        return meetingId;
    }

    public void setMeetingId(int meetingId) {
        this.meetingId = meetingId;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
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

    public int getChairman() {
        return chairman;
    }

    public void setChairman(int chairman) {
        this.chairman = chairman;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getAgenda() {
        return agenda;
    }

    public void setAgenda(String agenda) {
        this.agenda = agenda;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getRequestUUID() {
        return requestUUID;
    }

    public void setRequestUUID(String requestUUID) {
        this.requestUUID = requestUUID;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public boolean isScheduled() {
        return scheduled;
    }

    public void setScheduled(boolean scheduled) {
        this.scheduled = scheduled;
    }

    public boolean isEditingMode() {
        return editingMode;
    }

    public void setEditingMode(boolean editingMode) {
        this.editingMode = editingMode;
    }

    public void setItemOffset(int itemOffset) {
        this.itemOffset = itemOffset;
    }
}
