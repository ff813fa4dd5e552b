/*
 * Serializable bean for one withdraw request: the group id, an integer amount, a description, a
 * selection, the requesting user's phone and a request id. The setters store values as given, with
 * no checks.
 */
package com.zendatro.wamachinga.models;

import java.io.Serializable;

public class WithdrawItem implements Serializable {

    private int groupId;
    /**
     * Held as an int, so amounts are whole units; zero is also its value before setAmount is
     * called.
     */
    private int amount;
    private String description;
    private String selection;
    private String userPhone;
    private String requestId;

    public WithdrawItem() {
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSelection() {
        return selection;
    }

    public void setSelection(String selection) {
        this.selection = selection;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }
}
