package com.zendatro.wamachinga.services;

import android.content.Intent;

import com.android.volley.VolleyError;
import com.zendatro.wamachinga.models.UserInfo;
import com.zendatro.wamachinga.networking.VolleyCallback;

import org.json.JSONException;
import org.json.JSONObject;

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
                new VolleyCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        String status;
                        try {
                            switch (response.getString("status")) {
                                case "success":
                                    status = "Finished";
                                    break;
                                case "no_such_member":
                                    status = "noSuchGroupMemberStatus";
                                    break;
                                case "unauthorized":
                                    status = "unAuthorizedRequest";
                                    break;
                                case "no_such_group":
                                    status = "No such group";
                                    break;
                                default:
                                    status = "Data Error";
                                    break;
                            }
                        } catch (JSONException e) {
                            status = "Data Error";
                        }
                        broadcast(answer(ACTION, status));
                    }

                    @Override
                    public void onFailure(VolleyError error) {
                        broadcast(answer(ACTION, failureStatus(error)));
                    }
                }));
    }
}
