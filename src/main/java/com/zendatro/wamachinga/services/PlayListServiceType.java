/*
 * Fetches the playlists for the user's phone from playlists and turns each entry of data into a
 * PlayListItem. These replace every row of playlist_type_tb, and storing then reports Finished
 * under playListTypeNotification.
 */
package com.zendatro.wamachinga.services;

import android.content.Intent;

import com.zendatro.wamachinga.models.PlayListItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Loads the training playlists into playlist_type_tb (Training's video tab).
 */
public class PlayListServiceType extends MunService {
    // no screen listens; the answer tells that the load is over
    private static final String ACTION = "playListTypeNotification";

    public PlayListServiceType() {
        super("PlayListServiceType");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        send(munConnect.getSubscriptionTypesOrAuthKeyOrPlaylistTypes(userPhone(), "playlist_types",
                url("playlists"), storing(new Intent(ACTION), response -> {
                    JSONArray items = response.getJSONArray("data");
                    ArrayList<PlayListItem> playlists = new ArrayList<>();
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        PlayListItem playlist = new PlayListItem();
                        playlist.setPlaylist_name(item.getString("playlist_name"));
                        playlist.setPlaylistId(item.getString("playlist_id"));
                        // Status is stored as a flag: only the number 1 counts as true, so 0 or 2
                        // gives false.
                        playlist.setStatus(item.getInt("status") == 1);
                        playlists.add(playlist);
                    }
                    // Every entry is parsed before this delete, so a missing key throws out of the
                    // lambda while the old rows are still in place.
                    database.deleteOldData("playlist_type_tb");
                    for (PlayListItem playlist : playlists) {
                        database.populatePlaylistTypes(playlist, "playlist_type_tb");
                    }
                    return "Finished";
                })));
    }
}
