/*
 * Logs in with a phone and password from the starting intent and turns the server's status into a
 * broadcast under userLoginNotification. Success stores the groups and, unless a group must be
 * chosen, the user. invalid_password, unregistered and not_in_group come back as Finished with a
 * UserPasswordStatus text, and anything else as Data Error. The request carries the device id and
 * one request id, which is also stored with the user.
 */
package com.zendatro.wamachinga.services;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.android.volley.VolleyError;
import com.zendatro.wamachinga.models.UserInfo;
import com.zendatro.wamachinga.models.UserLoginGroup;
import com.zendatro.wamachinga.networking.VolleyCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Logs the user in with the password from the SMS; on success stores the user in user_info_tb
 * (password included) and the user's groups in user_group_login_tracker_tb.
 */
public class UserLoginService extends MunService {
    private static final String ACTION = "userLoginNotification";
    private static final String NOT_IN_GROUP = "Hii namba haijajiunga na Kikundi chochote bado";

    public UserLoginService() {
        super("UserLoginService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String loginType = intent.getStringExtra("userLoginType");
        String phone = intent.getStringExtra("userPhone");
        // A phone missing from the intent falls back to the one userPhone() gives.
        if (phone == null) {
            phone = userPhone();
        }
        final String password = intent.getStringExtra("userPassword");
        // Read once so the id sent in the request is the same one stored with the user on success.
        final String requestId = requestId();
        send(munConnect.userLogin(phone, password, groupId(), deviceId(this), requestId,
                url("user/login"), new VolleyCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        Intent answer;
                        try {
                            switch (response.getString("status")) {
                                case "success":
                                    answer = loggedIn(response.getJSONObject("data"), loginType,
                                            password, requestId);
                                    break;
                                case "invalid_password":
                                    answer = answer(ACTION, "Finished")
                                            .putExtra("UserPasswordStatus", "Invalid Password");
                                    break;
                                case "unregistered":
                                // Both statuses give the same text, NOT_IN_GROUP, so the screen
                                // cannot tell them apart.
                                case "not_in_group": // registered, not approved in any group
                                    answer = answer(ACTION, "Finished")
                                            .putExtra("UserPasswordStatus", NOT_IN_GROUP);
                                    break;
                                default:
                                    answer = answer(ACTION, "Data Error");
                                    break;
                            }
                        } catch (JSONException e) {
                            answer = answer(ACTION, "Data Error");
                        }
                        broadcast(answer);
                    }

                    @Override
                    public void onFailure(VolleyError error) {
                        broadcast(answer(ACTION, failureStatus(error)));
                    }
                }));
    }

    // stores the user's groups, then the user, unless the user must first pick one of them
    private Intent loggedIn(JSONObject data, String loginType, String password, String requestId)
            throws JSONException {
        // read everything before anything stored is replaced
        JSONArray items = data.getJSONArray("groups");
        // Each group gets the login password, so the tracker rows hold it too.
        ArrayList<UserLoginGroup> groups = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            UserLoginGroup group = new UserLoginGroup();
            group.setId(item.getInt("id"));
            group.setName(item.getString("name"));
            group.setPhone(item.getString("phone"));
            group.setPassword(password);
            groups.add(group);
        }
        UserInfo user = GroupMembersService.member(data.getJSONObject("user"));
        user.setPassword(password);

        // The tracker is replaced even when the user is then asked to pick a group, so the choice
        // is made from this login's groups.
        database.deleteOldData("user_group_login_tracker_tb");
        for (UserLoginGroup group : groups) {
            database.trackUserLoginGroup("user_group_login_tracker_tb", group);
        }
        // only a login that is not "single" lets a member of several groups choose
        if (!"single".equals(loginType) && groups.size() > 1) {
            // Returned before user_info_tb is touched, so the user stored earlier stays. For
            // example, two groups with loginType null lead here, while the same two groups with
            // single store the user.
            return answer(ACTION, "selectGroupToLogin");
        }
        database.deleteOldData("user_info_tb");
        // the members stored belong to the previous login
        database.deleteOldData("group_member_tb");
        // Saved with the request id that was sent, under the operation name user_login_operation.
        database.populateUserInfo(user, requestId, "user_login_operation", "user_info_tb");
        return answer(ACTION, "Finished").putExtra("UserPasswordStatus", "Passsword Success");
    }

    // the device's id, sent with every login
    static String deviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null id becomes an empty string, so the request always has a value.
        return id == null ? "" : id;
    }
}
