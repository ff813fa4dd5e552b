/*
 * Tracks the state of one activity within a meeting of a group through three flags (opened, closed
 * and onProgress), plus a creation timestamp and a request id. The flags are independent booleans,
 * and no setter clears the others. More than one flag can therefore be true at once, and a new
 * item starts with all three false.
 */
package com.zendatro.wamachinga.models;

import java.io.Serializable;

public class MeetingActivityItem implements Serializable {

    private int activityId;
    private int meetingId;
    private int groupId;
    /**
     * A caller that needs a single state must set one flag and clear the other two itself. For
     * example, setClosed(true) alone leaves opened true if it was set earlier.
     */
    private boolean opened;
    private boolean closed;
    private boolean onProgress;
    private String createdAt;
    private String requestUUID;

    public MeetingActivityItem() {
    }

    public int getActivityId() {
        return activityId;
    }

    public void setActivityId(int activityId) {
        this.activityId = activityId;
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

    public boolean isOpened() {
        return opened;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
    }

    public boolean isClosed() {
        return closed;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    public boolean isOnProgress() {
        return onProgress;
    }

    public void setOnProgress(boolean onProgress) {
        this.onProgress = onProgress;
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
}
