/*
 * Reads the general rules stored locally and sends them, with the group id, user phone and a
 * request id, to group/rules/update, reporting on generalGroupRulesUpdateNotification.
 */
package com.zendatro.wamachinga.services;

import android.content.Intent;

import com.zendatro.wamachinga.models.GroupRule;

/**
 * Sends the general rules edited in Settings (group_general_rules_tb) to the server (chairman).
 */
public class GeneralRulesUpdaterService extends MunService {
    private static final String ACTION = "generalGroupRulesUpdateNotification";

    public GeneralRulesUpdaterService() {
        super("GeneralRulesUpdaterService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        GroupRule groupRule = database.getGeneralRules();
        // no rules stored to send
        if (groupRule == null) {
            // No request is made in this case; the listener only receives "Data Error".
            broadcast(answer(ACTION, "Data Error"));
            return;
        }
        // Nothing is written locally on success: the lambda ignores the answer body and returns
        // "Finished".
        send(munConnect.updateGeneralRules(groupRule, groupId(), userPhone(), requestId(),
                url("group/rules/update"), storing(new Intent(ACTION), response -> "Finished",
                        "no_such_group", "No such group")));
    }
}
