/*
 * Looks up titles for a batch of playlist ids through the YouTube Data API on AsyncTask's
 * background thread, returning one response trimmed to each item's id and title, or null after an
 * IOException.
 */
package com.zendatro.wamachinga.networking;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.PlaylistListResponse;

import java.io.IOException;

public class GetPlaylistTitlesAsyncTask extends AsyncTask<String[], Void, PlaylistListResponse> {
    private YouTube youTube;

    public GetPlaylistTitlesAsyncTask(YouTube youTube) {
        this.youTube = youTube;
    }

    @Override
    protected PlaylistListResponse doInBackground(String[]... playlistIdList) {
        // Only the first array passed to execute is read; any further arrays are ignored.
        String[] playlistsIds = playlistIdList[0];
        try {
            return youTube.playlists().
            list("snippet").
            setId(TextUtils.join(",", playlistsIds)).
            setFields("items(id,snippet(title))").
            setKey("YOUR_YOUTUBE_API_KEY").
            execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
