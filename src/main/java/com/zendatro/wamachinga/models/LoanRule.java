/*
 * Stores one loan rule for a group: a description, minimum and maximum amounts, an interest rate,
 * repayment frequency, a threshold percent, minimum and maximum loan terms, a minimum deposit and
 * several membership counts. Values pass through the setters unchanged. The class itself does not
 * check that minimumAmount is at most maximumAmount or that minLoanTerm is at most maxLoanTerm, so
 * a caller validating a request must compare against these bounds itself.
 */
package com.zendatro.wamachinga.models;

import java.io.Serializable;

public class LoanRule implements Serializable {

    private int ruleId;
    private int groupId;
    private String description;
    /**
     * Amounts are ints, so the largest value they can hold is 2,147,483,647 and fractions are
     * dropped.
     */
    private int minimumAmount;
    private int maximumAmount;
    /**
     * interestRate is the only double here, so it can hold a fraction such as 2.5 while every
     * amount stays a whole int. This class does not fix how the rate is scaled, for example 2.5
     * versus 0.025.
     */
    private double interestRate;
    private int repaymentFrequency;
    /**
     * thresholdPercent is an int, so a threshold such as 12.5 cannot be stored exactly; it must be
     * set as 12 or 13.
     */
    private int thresholdPercent;
    private int minLoanTerm;
    private int maxLoanTerm;
    private int minimumDeposit;
    private int membershipDuration;
    private int numberOfLoans;
    private int numberOfMembers;
    private int numberOfShares;

    public LoanRule() {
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getMinimumAmount() {
        return minimumAmount;
    }

    public void setMinimumAmount(int minimumAmount) {
        this.minimumAmount = minimumAmount;
    }

    public int getMaximumAmount() {
        return maximumAmount;
    }

    public void setMaximumAmount(int maximumAmount) {
        this.maximumAmount = maximumAmount;
    }

    public double getInterestRate() {
        return interestRate;
    }

    public void setInterestRate(double interestRate) {
        this.interestRate = interestRate;
    }

    public int getRepaymentFrequency() {
        return repaymentFrequency;
    }

    public void setRepaymentFrequency(int repaymentFrequency) {
        this.repaymentFrequency = repaymentFrequency;
    }

    public int getThresholdPercent() {
        return thresholdPercent;
    }

    public void setThresholdPercent(int thresholdPercent) {
        this.thresholdPercent = thresholdPercent;
    }

    public int getMinLoanTerm() {
        return minLoanTerm;
    }

    public void setMinLoanTerm(int minLoanTerm) {
        this.minLoanTerm = minLoanTerm;
    }

    public int getMaxLoanTerm() {
        return maxLoanTerm;
    }

    public void setMaxLoanTerm(int maxLoanTerm) {
        this.maxLoanTerm = maxLoanTerm;
    }

    public int getMinimumDeposit() {
        return minimumDeposit;
    }

    public void setMinimumDeposit(int minimumDeposit) {
        this.minimumDeposit = minimumDeposit;
    }

    public void setMembershipDuration(int membershipDuration) {
        this.membershipDuration = membershipDuration;
    }

    public void setNumberOfLoans(int numberOfLoans) {
        this.numberOfLoans = numberOfLoans;
    }

    public void setNumberOfMembers(int numberOfMembers) {
        this.numberOfMembers = numberOfMembers;
    }

    public int getNumberOfShares() {
        return numberOfShares;
    }

    public void setNumberOfShares(int numberOfShares) {
        this.numberOfShares = numberOfShares;
    }
}
