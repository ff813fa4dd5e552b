/*
 * Holds one note's text, linked to a member, a group and a meeting by their int ids, together with
 * its own notesId and a request id. The ids are plain ints that default to 0. Nothing here checks
 * that they point to existing records, so an item whose meetingId was never set reads as meeting
 * 0.
 */
package com.zendatro.wamachinga.models;

import java.io.Serializable;

public class NotesItem implements Serializable {

    private int notesId;
    private int memberId;
    private int groupId;
    private int meetingId;
    private String note;
    private String requestUUID;

    public NotesItem() {
    }

    public int getNotesId() {
        return notesId;
    }

    public void setNotesId(int notesId) {
        this.notesId = notesId;
    }

    public int getMemberId() {
        return memberId;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getMeetingId() {
        return meetingId;
    }

    public void setMeetingId(int meetingId) {
        this.meetingId = meetingId;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getRequestUUID() {
        return requestUUID;
    }

    public void setRequestUUID(String requestUUID) {
        this.requestUUID = requestUUID;
    }
}
