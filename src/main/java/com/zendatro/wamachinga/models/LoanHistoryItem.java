/*
 * Records one loan for a member within a group: amount, duration, description, start and end
 * dates, a last-update timestamp and a request id. No constructor fills the fields; they are set
 * one at a time through setters. A half-built item therefore returns 0 or null for anything not
 * yet set.
 */
package com.zendatro.wamachinga.models;

import java.io.Serializable;

public class LoanHistoryItem implements Serializable {

    private int memberId;
    private int groupId;
    private int amount;
    /**
     * The duration and the two date strings are stored separately and never checked against each
     * other. A duration of 3 next to dates a year apart is accepted as it is.
     */
    private int duration;
    private String description;
    private String startDate;
    private String endDate;
    private String loanUpdatedAt;
    private String requestUUId;

    public LoanHistoryItem() {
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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

    public String getLoanUpdatedAt() {
        return loanUpdatedAt;
    }

    public void setLoanUpdatedAt(String loanUpdatedAt) {
        this.loanUpdatedAt = loanUpdatedAt;
    }

    public String getRequestUUId() {
        return requestUUId;
    }

    public void setRequestUUId(String requestUUId) {
        this.requestUUId = requestUUId;
    }
}
