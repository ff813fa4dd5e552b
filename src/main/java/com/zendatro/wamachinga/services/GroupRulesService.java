/*
 * Downloads the group's general rules from group/rules and stores them as the only row of
 * group_general_rules_tb. The request uses the stored phone, group id and a request id. The lambda
 * handed to storing converts the single JSON object in data into a GroupRule and returns the
 * status text.
 */
package com.zendatro.wamachinga.services;

import android.content.Intent;

import com.zendatro.wamachinga.models.GroupRule;

import org.json.JSONObject;

/**
 * Loads the group's general rules into group_general_rules_tb (Settings, loan checks).
 */
public class GroupRulesService extends MunService {
    // no screen listens; the answer tells that the load is over
    private static final String ACTION = "groupRulesNotification";

    public GroupRulesService() {
        super("GroupRulesService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        send(munConnect.makeServerRequest(userPhone(), groupId(), requestId(), url("group/rules"),
                storing(new Intent(ACTION), response -> {
                    JSONObject item = response.getJSONObject("data");
                    GroupRule groupRule = new GroupRule();
                    groupRule.setRuleId(item.getInt("rule_id"));
                    groupRule.setGroupId(item.getInt("group_id"));
                    // Keys must match the server's names exactly; an absent key makes getInt throw
                    // before the table is cleared.
                    groupRule.setUnpaindLoans(item.getInt("unpaind_loans"));
                    groupRule.setMemberDuraionInMonths(item.getInt("member_duraion_in_months"));
                    groupRule.setMinimumSaving(item.getInt("minimum_saving"));
                    groupRule.setNumberOfShares(item.getInt("number_of_shares"));
                    groupRule.setGroupSize(item.getInt("group_size"));
                    groupRule.setProductName(item.getString("product_name"));
                    // Both prices are whole numbers read with getInt.
                    groupRule.setProductSellPrice(item.getInt("product_sell_price"));
                    groupRule.setProductBuyPrice(item.getInt("product_buy_price"));
                    // customer_type and product_name are the only text fields; every other rule is
                    // an integer.
                    groupRule.setCustomerType(item.getString("customer_type"));
                    // one rule row: the screens read the first
                    database.deleteOldData("group_general_rules_tb");
                    database.populateGeneralGroupRules(groupRule, "group_general_rules_tb");
                    return "Finished";
                })));
    }
}
