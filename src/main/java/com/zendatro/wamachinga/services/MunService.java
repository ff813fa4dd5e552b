package com.zendatro.wamachinga.services;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.zendatro.wamachinga.R;
import com.zendatro.wamachinga.models.MUNDatabaseAdapter;
import com.zendatro.wamachinga.networking.MUNConnect;
import com.zendatro.wamachinga.networking.MunSharedNetwork;
import com.zendatro.wamachinga.networking.VolleyCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * What every background service shares: who is asking (user_info_tb), the server's address
 * (R.string.mun_server_url), sending a MUNConnect request on the shared Volley queue, and the
 * one local broadcast that answers the screen.
 */
public abstract class MunService extends IntentService {
    protected MUNDatabaseAdapter database;
    protected MUNConnect munConnect = new MUNConnect();

    public MunService(String name) {
        super(name);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        database = new MUNDatabaseAdapter(this);
    }

    // the server's address of one endpoint, e.g. url("user/login")
    protected String url(String endpoint) {
        return getString(R.string.mun_server_url) + endpoint;
    }

    protected String userPhone() {
        return database.getStoredUserInfo("phone", "user_info_tb");
    }

    protected int groupId() {
        return database.getIntValueFromDB("group_id", "user_info_tb");
    }

    protected int userId() {
        return database.getIntValueFromDB("user_id", "user_info_tb");
    }

    // 8 hex characters of a random UUID, as the screens make theirs
    protected static String requestId() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 8);
    }

    protected void send(Request<?> request) {
        MunSharedNetwork.getSharedNetwork(this).addToRequestQueue(request);
    }

    // "Network Error" when Volley got no answer (timeouts included), "Data Error" otherwise
    protected static String failureStatus(VolleyError error) {
        return error.networkResponse == null && !(error instanceof com.android.volley.ParseError)
                ? "Network Error" : "Data Error";
    }

    // a new answer for the screen: the action it listens on and "localNotificationStatus"
    protected Intent answer(String action, String status) {
        return new Intent(action).putExtra("localNotificationStatus", status);
    }

    protected void broadcast(Intent answer) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(answer);
    }

    /** Stores an answer whose status is "success" and gives the status to broadcast. */
    protected interface Store {
        String store(JSONObject response) throws JSONException;
    }

    // the callback most services share: a "success" answer is stored; a refusal named in
    // refusals (the server's status, then the screen's) broadcasts the screen's status; any other
    // answer (or one that cannot be read) is "Data Error", a failure failureStatus; the answer is
    // broadcast once
    protected VolleyCallback storing(final Intent answer, final Store store, final String... refusals) {
        return new VolleyCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                String status = "Data Error";
                try {
                    String serverStatus = response.getString("status");
                    if (serverStatus.equals("success")) {
                        status = store.store(response);
                    }
                    for (int i = 0; i < refusals.length; i += 2) {
                        if (refusals[i].equals(serverStatus)) {
                            status = refusals[i + 1];
                        }
                    }
                } catch (JSONException e) {
                    status = "Data Error";
                }
                broadcast(answer.putExtra("localNotificationStatus", status));
            }

            @Override
            public void onFailure(VolleyError error) {
                broadcast(answer.putExtra("localNotificationStatus", failureStatus(error)));
            }
        };
    }
}
