/*
 * Reads the locally stored loan rules and posts them with the group id, user phone and a request
 * id to group/loan_rules/update, reporting on generalLoanRulesUpdateNotification.
 */
package com.zendatro.wamachinga.services;

import android.content.Intent;

import com.zendatro.wamachinga.models.LoanRule;

/**
 * Sends the loan rules edited in Settings (group_loan_rules_tb) to the server (chairman).
 */
public class LoanRuleUpdaterService extends MunService {
    private static final String ACTION = "generalLoanRulesUpdateNotification";

    public LoanRuleUpdaterService() {
        super("LoanRuleUpdaterService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        LoanRule loanRule = database.getLoanRules();
        // no rules stored to send
        if (loanRule == null) {
            // No request is made here; the only outcome the listener receives is "Data Error".
            broadcast(answer(ACTION, "Data Error"));
            return;
        }
        // The lambda ignores the answer body and returns "Finished"; nothing local changes.
        send(munConnect.updateLoanRules(loanRule, groupId(), userPhone(), requestId(),
                url("group/loan_rules/update"), storing(new Intent(ACTION), response -> "Finished",
                        "no_such_group", "No such group")));
    }
}
