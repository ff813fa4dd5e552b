/*
 * Carries one loan figure for a group: the group id, an amount, a total amount and a creation date
 * string, each exposed through a plain getter and setter pair with no checks between them.
 */
package com.zendatro.wamachinga.models;

import java.io.Serializable;

public class GroupLoan implements Serializable {

    private int groupId;
    private int amount;
    /**
     * Nothing ties totalAmount to amount, so setAmount leaves totalAmount at whatever it already
     * held.
     */
    private int totalAmount;
    private String dateCreated;

    public GroupLoan() {
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(int totalAmount) {
        this.totalAmount = totalAmount;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }
}
