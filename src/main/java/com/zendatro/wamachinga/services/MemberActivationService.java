package com.zendatro.wamachinga.services;

import android.content.Intent;

import com.zendatro.wamachinga.models.UserInfo;

/**
 * Approves a member (MemberDetailsActivity); the user asking must be a chairman or signatory.
 */
public class MemberActivationService extends MunService {
    private static final String ACTION = "groupMemberActivation";

    public MemberActivationService() {
        super("MemberActivationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        UserInfo member = (UserInfo) intent.getSerializableExtra("memberDetailsData");
        if (member == null) {
            broadcast(answer(ACTION, "Data Error"));
            return;
        }
        // a member found by the search carries no group: the user's own
        if (member.getGroupId() == 0) {
            member.setGroupId(groupId());
        }
        send(munConnect.activateMember(member, userPhone(), requestId(), url("members/activate"),
                storing(new Intent(ACTION), response -> "Finished",
                        "no_such_member", "noSuchGroupMemberStatus",
                        "unauthorized", "unAuthorizedRequest",
                        "no_such_group", "No such group")));
    }
}
