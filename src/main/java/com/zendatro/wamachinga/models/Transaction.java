/*
 * Models one money movement with an int transactionType and an int amount. Alongside these it
 * holds text fields: amountDetails, dateInfo, operationType, operationAmount, operationDate and
 * userName. The numeric and text fields are set independently, so operationAmount is not derived
 * from amount and can disagree with it unless the caller sets both from the same value.
 * groupOrMemberId is a single int, and the item does not record whether it names a group or a
 * member; callers must know that from context.
 */
package com.zendatro.wamachinga.models;

import java.io.Serializable;

public class Transaction implements Serializable {

    private int transactionId;
    /**
     * transactionType is an int code and operationType is a String, and neither setter updates the
     * other.
     */
    private int transactionType;
    /**
     * amount is a whole int, so a value such as 1500.50 cannot be stored, and the maximum is
     * 2,147,483,647.
     */
    private int amount;
    private String dateCreated;
    private String amountDetails;
    private String dateInfo;
    private String operationType;
    private String userName;
    private String operationDate;
    private String operationAmount;
    private int groupOrMemberId;

    public Transaction() {
    }

    public int getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(int transactionId) {
        this.transactionId = transactionId;
    }

    public int getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(int transactionType) {
        this.transactionType = transactionType;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    public String getAmountDetails() {
        return amountDetails;
    }

    public void setAmountDetails(String amountDetails) {
        this.amountDetails = amountDetails;
    }

    public String getDateInfo() {
        return dateInfo;
    }

    public void setDateInfo(String dateInfo) {
        this.dateInfo = dateInfo;
    }

    public String getOperationType() {
        return operationType;
    }

    public void setOperationType(String operationType) {
        this.operationType = operationType;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getOperationDate() {
        return operationDate;
    }

    public void setOperationDate(String operationDate) {
        this.operationDate = operationDate;
    }

    public String getOperationAmount() {
        return operationAmount;
    }

    public void setOperationAmount(String operationAmount) {
        this.operationAmount = operationAmount;
    }

    public int getGroupOrMemberId() {
        return groupOrMemberId;
    }

    public void setGroupOrMemberId(int groupOrMemberId) {
        this.groupOrMemberId = groupOrMemberId;
    }
}
