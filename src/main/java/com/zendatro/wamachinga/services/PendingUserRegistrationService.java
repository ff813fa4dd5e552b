/*
 * Reads the pending member from pending_user_registration_tb and posts it to the registration
 * endpoint through storing. A "success" answer stores nothing and broadcasts "Finished".
 * "no_such_group" and "already_registered" map to the screen's own status words, and any other
 * status gives "Data Error".
 */
package com.zendatro.wamachinga.services;

import android.content.Intent;

import com.zendatro.wamachinga.models.UserInfo;

/**
 * Resends the registration kept in pending_user_registration_tb (PendingMemberReg's resend).
 */
public class PendingUserRegistrationService extends MunService {
    private static final String ACTION = "pendingMemberRegistrationNotification";

    public PendingUserRegistrationService() {
        super("PendingUserRegistrationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        UserInfo userInfo = database.getPendingMemberInfo("pending_user_registration_tb");
        // nothing pending to send
        if (userInfo == null) {
            broadcast(answer(ACTION, "Data Error"));
            return;
        }
        send(munConnect.registerGroupMember(userInfo, url("members/register"), storing(new Intent(ACTION), response -> "Finished",
                "no_such_group", "invalidOrNoSuchGroupNumber",
                "already_registered", "memberWithSuchNumberAlreadyExists")));
    }
}
