/*
 * Represents one personal withdrawal request by a member in a group: amount, description, an
 * approved flag, vote and signatory counts, a creation date, a request id and a selection string.
 * approved is a stored boolean rather than one derived from the counts. The class never sets it
 * when numberOfVotes reaches numberOfSignatories, so whatever code tallies the votes must call
 * setApproved itself.
 */
package com.zendatro.wamachinga.models;

import java.io.Serializable;

public class PersonalWithdrawItem implements Serializable {

    private int withdrawId;
    private int amount;
    private String description;
    /**
     * approved defaults to false, so a newly built item reads as not approved until
     * setApproved(true) is called.
     */
    private boolean approved;
    private int numberOfVotes;
    private int numberOfSignatories;
    private int memberId;
    private int groupId;
    private String dateCreated;
    /**
     * The accessors here are spelled requestUIID, unlike requestUUID in other models in this
     * package. Code that copies ids between them must use each class's own getter and setter.
     */
    private String requestUIID;
    /**
     * selection is an unchecked String, and the class puts no limit on the values it may hold.
     */
    private String selection;

    public PersonalWithdrawItem() {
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isApproved() {
        return approved;
    }

    public void setApproved(boolean approved) {
        this.approved = approved;
    }

    public int getNumberOfVotes() {
        return numberOfVotes;
    }

    public void setNumberOfVotes(int numberOfVotes) {
        this.numberOfVotes = numberOfVotes;
    }

    public int getNumberOfSignatories() {
        return numberOfSignatories;
    }

    public void setNumberOfSignatories(int numberOfSignatories) {
        this.numberOfSignatories = numberOfSignatories;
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

    public String getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    public String getRequestUIID() {
        return requestUIID;
    }

    public void setRequestUIID(String requestUIID) {
        this.requestUIID = requestUIID;
    }

    public String getSelection() {
        return selection;
    }

    public void setSelection(String selection) {
        this.selection = selection;
    }
}
