/*
 * Carries one withdrawal that is waiting for signatures. It holds the amount, duration, the
 * requester's description, member and group ids, a creation date, the firstName and dateInfo
 * strings, and two counts: signatures collected and total signatories. Two setters write the same
 * total count, so callers may use either name, and the getter returns the value from whichever
 * call came later.
 */
package com.zendatro.wamachinga.models;

import java.io.Serializable;

public class PendingWithdrawItem implements Serializable {

    private int withdrawId;
    private int amount;
    private int duration;
    private String userDescription;
    private int memberId;
    private String createdAt;
    /**
     * The two counts are set separately and never compared here, so 3 out of 2 is stored as given.
     * A progress figure, such as 2 of 4 being 50 percent, must be computed by the caller.
     */
    private int numberOfSignatures;
    private int totalNumberOfSignatories;
    private String requestId;
    private int groupId;
    private String firstName;
    /**
     * dateInfo is a separate string from createdAt, so setting one does not update the other.
     */
    private String dateInfo;

    public PendingWithdrawItem() {
    }

    public int getWithdrawId() {
        return withdrawId;
    }

    public void setWithdrawId(int withdrawId) {
        this.withdrawId = withdrawId;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getUserDescription() {
        return userDescription;
    }

    public void setUserDescription(String userDescription) {
        this.userDescription = userDescription;
    }

    public int getMemberId() {
        return memberId;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public int getNumberOfSignatures() {
        return numberOfSignatures;
    }

    public void setNumberOfSignatures(int numberOfSignatures) {
        this.numberOfSignatures = numberOfSignatures;
    }

    public int getTotalNumberOfSignatories() {
        return totalNumberOfSignatories;
    }

    public void setTotalNumberOfSignatories(int totalNumberOfSignatories) {
        this.totalNumberOfSignatories = totalNumberOfSignatories;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getDateInfo() {
        return dateInfo;
    }

    public void setDateInfo(String dateInfo) {
        this.dateInfo = dateInfo;
    }

    // the callers set the same count under this name too
    public void setTotalNumberOfGroupSignatories(int totalNumberOfSignatories) {
        // Whichever of the two setters runs last decides what getTotalNumberOfSignatories returns.
        // For example, setTotalNumberOfSignatories(5) followed by
        // setTotalNumberOfGroupSignatories(3) leaves 3.
        this.totalNumberOfSignatories = totalNumberOfSignatories;
    }
}
