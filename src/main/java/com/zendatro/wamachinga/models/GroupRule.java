/*
 * Stores one rule record for a group, keyed by ruleId and groupId. It combines membership limits
 * (unpaid loans, membership months, minimum saving, shares, group size) with one product's name,
 * sell and buy prices and a customer type. Every setter stores its value unchanged and every
 * getter returns it, so no limit is enforced here. Whatever code reads a GroupRule must apply the
 * checks itself.
 */
package com.zendatro.wamachinga.models;

import java.io.Serializable;

public class GroupRule implements Serializable {

    private int ruleId;
    private int groupId;
    /**
     * The getters and setters use the same spelling as unpaindLoans and memberDuraionInMonths, so
     * any code or mapping that matches properties by name must use that spelling too.
     */
    private int unpaindLoans;
    private int memberDuraionInMonths;
    private int minimumSaving;
    private int numberOfShares;
    private int groupSize;
    private String productName;
    /**
     * The sell and buy prices are independent ints, and nothing keeps productSellPrice above
     * productBuyPrice. A margin worked out as sell minus buy, for example 1200 - 1500 = -300, can
     * therefore be negative.
     */
    private int productSellPrice;
    private int productBuyPrice;
    private String customerType;

    public GroupRule() {
    }

    public int getRuleId() {
        return ruleId;
    }

    public void setRuleId(int ruleId) {
        this.ruleId = ruleId;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getUnpaindLoans() {
        return unpaindLoans;
    }

    public void setUnpaindLoans(int unpaindLoans) {
        this.unpaindLoans = unpaindLoans;
    }

    public int getMemberDuraionInMonths() {
        return memberDuraionInMonths;
    }

    public void setMemberDuraionInMonths(int memberDuraionInMonths) {
        this.memberDuraionInMonths = memberDuraionInMonths;
    }

    public int getMinimumSaving() {
        return minimumSaving;
    }

    public void setMinimumSaving(int minimumSaving) {
        this.minimumSaving = minimumSaving;
    }

    public int getNumberOfShares() {
        return numberOfShares;
    }

    public void setNumberOfShares(int numberOfShares) {
        this.numberOfShares = numberOfShares;
    }

    public int getGroupSize() {
        return groupSize;
    }

    public void setGroupSize(int groupSize) {
        this.groupSize = groupSize;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public int getProductSellPrice() {
        return productSellPrice;
    }

    public void setProductSellPrice(int productSellPrice) {
        this.productSellPrice = productSellPrice;
    }

    public int getProductBuyPrice() {
        return productBuyPrice;
    }

    public void setProductBuyPrice(int productBuyPrice) {
        this.productBuyPrice = productBuyPrice;
    }

    public String getCustomerType() {
        return customerType;
    }

    public void setCustomerType(String customerType) {
        this.customerType = customerType;
    }
}
