package com.zendatro.wamachinga.services;

import android.content.Intent;

import com.zendatro.wamachinga.models.UserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Loads the group's members newer than the last one stored into group_member_tb (all members for
 * a chairman or signatory, the user's own record otherwise: the server decides by the phone).
 */
public class GroupMembersService extends MunService {
    private static final String ACTION = "groupMembersNotification";

    public GroupMembersService() {
        super("GroupMembersService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String phone = intent.getStringExtra("userPhone");
        if (phone == null || phone.isEmpty()) {
            phone = userPhone();
        }
        int groupId = intent.getIntExtra("userGroupId", 0);
        if (groupId == 0) {
            groupId = groupId();
        }
        // only members after the last one stored (-1 when none is)
        int lastMemberId = database.getLastMemberId("user_id", "group_member_tb");
        final String requestId = requestId();
        send(munConnect.loadGroupMembers(phone, groupId, lastMemberId, requestId,
                url("group/members"), storing(new Intent(ACTION), response -> {
                    JSONArray items = response.getJSONArray("data");
                    ArrayList<UserInfo> members = new ArrayList<>();
                    for (int i = 0; i < items.length(); i++) {
                        members.add(member(items.getJSONObject(i)));
                    }
                    for (UserInfo member : members) {
                        // two loads may overlap (onCreate and onResume): store each member once
                        if (database.checkITemExistanceInDB("user_id",
                                String.valueOf(member.getUserId()), "group_member_tb")) {
                            continue;
                        }
                        database.populateUserInfo(member, requestId, "group_operation",
                                "group_member_tb");
                    }
                    return "Finished";
                })));
    }

    // one member of an answer (the server's member item), as populateUserInfo stores it
    static UserInfo member(JSONObject item) throws JSONException {
        UserInfo member = new UserInfo();
        member.setUserId(item.getInt("user_id"));
        member.setFirstName(item.getString("first_name"));
        member.setLastName(item.getString("last_name"));
        member.setSignatory(item.getInt("is_signatory") == 1);
        member.setChairman(item.getInt("is_chairman") == 1);
        member.setGroupId(item.getInt("group_id"));
        member.setApproved(item.getInt("approved") == 1);
        member.setPhone(item.getString("phone"));
        member.setUserInitial(item.getString("user_initial"));
        member.setUserFirstname(item.getString("user_firstname"));
        member.setUserRole(item.getString("user_role"));
        member.setUserPhone(item.getString("user_phone"));
        member.setMoreDetails(item.getString("more_details"));
        member.setProfileUrl(item.getString("profile_url"));
        return member;
    }
}
