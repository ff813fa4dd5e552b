/*
 * Asks the server for the group's loan rule, using the stored phone, the group id and a fresh
 * request id, and hands the answer to the shared storing callback. On a "success" answer, the
 * single rule object under "data" becomes a LoanRule and replaces the table's contents. Any other
 * status, or a field that cannot be read, broadcasts "Data Error" on loanRulesNotification, and a
 * network failure broadcasts failureStatus.
 */
package com.zendatro.wamachinga.services;

import android.content.Intent;

import com.zendatro.wamachinga.models.LoanRule;

import org.json.JSONObject;

/**
 * Loads the group's loan rules into group_loan_rules_tb (Settings, LoanRequest's checks).
 */
public class LoanRulesService extends MunService {
    // no screen listens; the answer tells that the load is over
    private static final String ACTION = "loanRulesNotification";

    public LoanRulesService() {
        super("LoanRulesService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        send(munConnect.makeServerRequest(userPhone(), groupId(), requestId(), url("group/loan_rules"),
                storing(new Intent(ACTION), response -> {
                    // Here "data" is one object, not an array. Every field is read before the
                    // table is cleared, so a missing or mistyped field throws JSONException and
                    // leaves the old rule stored.
                    JSONObject item = response.getJSONObject("data");
                    LoanRule loanRule = new LoanRule();
                    loanRule.setRuleId(item.getInt("rule_id"));
                    loanRule.setGroupId(item.getInt("group_id"));
                    loanRule.setDescription(item.getString("description"));
                    loanRule.setMinimumAmount(item.getInt("minimum_amount"));
                    loanRule.setMaximumAmount(item.getInt("maximum_amount"));
                    loanRule.setInterestRate(item.getDouble("interest_rate"));
                    loanRule.setRepaymentFrequency(item.getInt("repayment_frequency"));
                    loanRule.setThresholdPercent(item.getInt("threshold_percent"));
                    loanRule.setMinLoanTerm(item.getInt("min_loan_term"));
                    loanRule.setMaxLoanTerm(item.getInt("max_loan_term"));
                    // one rule row: the screens read the first
                    database.deleteOldData("group_loan_rules_tb");
                    database.populateGroupLoanRules(loanRule, "group_loan_rules_tb");
                    return "Finished";
                })));
    }
}
