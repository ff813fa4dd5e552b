/*
 * Bundles the fields of one loan request for a group: amount, loan duration, description, phone
 * number and request id. The getters and setters pass values straight through, so amount and
 * loanDuration accept zero or negative ints and phone accepts any string.
 */
package com.zendatro.wamachinga.models;

import java.io.Serializable;

public class LoanItem implements Serializable {

    private int groupId;
    private int amount;
    private int loanDuration;
    private String description;
    private String phone;
    /**
     * requestId is a plain String. Nothing here generates it or checks that it is unique, so two
     * items may carry the same id.
     */
    private String requestId;

    public LoanItem() {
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

    public int getLoanDuration() {
        return loanDuration;
    }

    public void setLoanDuration(int loanDuration) {
        this.loanDuration = loanDuration;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }
}
