/*
 * Fetches the list of groups one can join from group/types and replaces group_type_tb with it.
 * Unlike the other loads, the request carries only a request id, not the user's phone or group id.
 */
package com.zendatro.wamachinga.services;

import android.content.Intent;

import com.zendatro.wamachinga.models.GroupTypeItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Loads the groups one can join into group_type_tb (MemberRegistration's group list).
 */
public class GroupTypeService extends MunService {
    // no screen listens; the answer tells that the load is over
    private static final String ACTION = "groupTypeNotification";

    public GroupTypeService() {
        super("GroupTypeService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        send(munConnect.getGroupTypes(requestId(), url("group/types"), storing(new Intent(ACTION), response -> {
            // Every item is parsed before the delete, so one bad item leaves the previous list
            // untouched.
            JSONArray items = response.getJSONArray("data");
            ArrayList<GroupTypeItem> groupTypes = new ArrayList<>();
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                GroupTypeItem groupType = new GroupTypeItem();
                groupType.setGroupTypeId(item.getInt("group_type_id"));
                groupType.setName(item.getString("name"));
                groupType.setCreatedAt(item.getString("created_at"));
                groupType.setAddress(item.getString("address"));
                // The three officer phones are stored as text, unchecked.
                groupType.setChairmanPhone(item.getString("chairman_phone"));
                groupType.setSecretaryPhone(item.getString("secretary_phone"));
                groupType.setTreasurerPhone(item.getString("treasurer_phone"));
                groupTypes.add(groupType);
            }
            database.deleteOldData("group_type_tb");
            // Rows are written in the order received: for [p, q, r] the inserts are p, q, r, the
            // reverse of how Bank fills bank_tb.
            for (GroupTypeItem groupType : groupTypes) {
                database.populateGroupType(groupType, "group_type_tb");
            }
            return "Finished";
        })));
    }
}
