/*
 * Bundles a withdrawal request's data as one Serializable bean. It holds the request's id, UUID,
 * amount and duration; the requesting member's id, names, phone and description; the signatures
 * gathered and the group's total; and the current user's group, phone and endorse status. Each
 * field has a plain getter and setter, so the whole object can be filled field by field and passed
 * between screens as one extra.
 */
package com.zendatro.wamachinga.models;

import java.io.Serializable;

public class EndorseItem implements Serializable {

    private int withdrawId;
    private int requestedMemberId;
    private String requestUuid;
    /**
     * An int, so amounts are whole numbers only and cannot exceed 2147483647.
     */
    private int requestedAmount;
    /**
     * A bare int; this class attaches no unit to it.
     */
    private int duration;
    private String requestUserFirstName;
    private String requestUserLastName;
    /**
     * The lower-case u carries into getRequestuserPhone and setRequestuserPhone, so callers must
     * use that exact spelling.
     */
    private String requestuserPhone;
    private String requestUserDescription;
    /**
     * Kept as two separate ints; a progress text such as 2/3 comes from pairing them, and nothing
     * here keeps the first at or below the second.
     */
    private int requestSignatures;
    private int totalGroupSignatures;
    /**
     * The current user's group and phone ride along with the request, so one object carries both
     * sides of an endorsement.
     */
    private int currentUserGroup;
    private String currentUserPhone;
    /**
     * A plain string; this class accepts any value, including null.
     */
    private String endorseStatus;

    /**
     * The no-argument constructor leaves every int at 0 and every string null until the setters
     * run.
     */
    public EndorseItem() {
    }

    public int getWithdrawId() {
        return withdrawId;
    }

    public void setWithdrawId(int withdrawId) {
        this.withdrawId = withdrawId;
    }

    public int getRequestedMemberId() {
        return requestedMemberId;
    }

    public void setRequestedMemberId(int requestedMemberId) {
        this.requestedMemberId = requestedMemberId;
    }

    public String getRequestUuid() {
        return requestUuid;
    }

    public void setRequestUuid(String requestUuid) {
        this.requestUuid = requestUuid;
    }

    public int getRequestedAmount() {
        return requestedAmount;
    }

    public void setRequestedAmount(int requestedAmount) {
        this.requestedAmount = requestedAmount;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getRequestUserFirstName() {
        return requestUserFirstName;
    }

    public void setRequestUserFirstName(String requestUserFirstName) {
        this.requestUserFirstName = requestUserFirstName;
    }

    public String getRequestUserLastName() {
        return requestUserLastName;
    }

    public void setRequestUserLastName(String requestUserLastName) {
        this.requestUserLastName = requestUserLastName;
    }

    public String getRequestuserPhone() {
        return requestuserPhone;
    }

    public void setRequestuserPhone(String requestuserPhone) {
        this.requestuserPhone = requestuserPhone;
    }

    public String getRequestUserDescription() {
        return requestUserDescription;
    }

    public void setRequestUserDescription(String requestUserDescription) {
        this.requestUserDescription = requestUserDescription;
    }

    public int getRequestSignatures() {
        return requestSignatures;
    }

    public void setRequestSignatures(int requestSignatures) {
        this.requestSignatures = requestSignatures;
    }

    public int getTotalGroupSignatures() {
        return totalGroupSignatures;
    }

    public void setTotalGroupSignatures(int totalGroupSignatures) {
        this.totalGroupSignatures = totalGroupSignatures;
    }

    public int getCurrentUserGroup() {
        return currentUserGroup;
    }

    public void setCurrentUserGroup(int currentUserGroup) {
        this.currentUserGroup = currentUserGroup;
    }

    public String getCurrentUserPhone() {
        return currentUserPhone;
    }

    public void setCurrentUserPhone(String currentUserPhone) {
        this.currentUserPhone = currentUserPhone;
    }

    public String getEndorseStatus() {
        return endorseStatus;
    }

    public void setEndorseStatus(String endorseStatus) {
        this.endorseStatus = endorseStatus;
    }
}
