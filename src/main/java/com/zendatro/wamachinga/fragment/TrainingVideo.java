/*
 * Shows the training playlists. onCreateView reads the stored ids and names from playlist_type_tb
 * and lists the names at once. If any id exists, it asks GetPlaylistTitlesAsyncTask for their
 * titles through a YouTube client rooted at the app's server URL. titlesFrom then maps the answer
 * onto the stored order and the list is redrawn. Every path sends one local
 * "videoLoaderNotification" broadcast, "Finished" or "Network Error", and the empty path sends it
 * at once.
 */
package com.zendatro.wamachinga.fragment;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Playlist;
import com.google.api.services.youtube.model.PlaylistListResponse;
import com.zendatro.wamachinga.R;
import com.zendatro.wamachinga.models.MUNDatabaseAdapter;
import com.zendatro.wamachinga.networking.GetPlaylistTitlesAsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * "Mafunzo" tab of Training: the training playlists stored in playlist_type_tb, titled through
 * the YouTube Data API. Reports to Training with "videoLoaderNotification".
 */
public class TrainingVideo extends Fragment {

    /**
     * Set in onCreateView; onPostExecute checks listView against null before redrawing.
     */
    private ListView listView;
    private TextView emptyView;
    /**
     * playlistIds and playlistNames are parallel: index i in one belongs to index i in the other,
     * which titlesFrom relies on.
     */
    private final List<String> playlistIds = new ArrayList<>();
    private final List<String> playlistNames = new ArrayList<>();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.screen_training_video, container, false);
        listView = (ListView) view.findViewById(R.id.playlist_list);
        emptyView = (TextView) view.findViewById(R.id.playlist_empty);

        // Must run before showPlaylists and the emptiness check, since both read the lists it
        // fills.
        readStoredPlaylists();
        // stored names first, the titles replace them once fetched
        showPlaylists(playlistNames);

        // No ids means nothing to fetch, so the empty text is shown and the status goes out as
        // finished.
        if (playlistIds.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            sendStatus(getContext(), "Finished");
        } else {
            loadTitles();
        }
        return view;
    }

    /**
     * Clears both lists first so a repeated onCreateView does not append duplicates.
     */
    private void readStoredPlaylists() {
        playlistIds.clear();
        playlistNames.clear();
        MUNDatabaseAdapter database = new MUNDatabaseAdapter(getContext());
        SQLiteOpenHelper helper = database.helper;
        // Rows come in ascending _id order, which sets the list order for both the stored names
        // and the fetched titles.
        Cursor cursor = helper.getReadableDatabase().query("playlist_type_tb",
                new String[]{"name", "playlist_id"}, null, null, null, null, "_id ASC");
        while (cursor.moveToNext()) {
            String playlistId = cursor.getString(cursor.getColumnIndex("playlist_id"));
            // Rows with a null or empty playlist_id are skipped, so they appear neither in the
            // list nor in the request.
            if (playlistId != null && !playlistId.isEmpty()) {
                String name = cursor.getString(cursor.getColumnIndex("name"));
                playlistIds.add(playlistId);
                // A null name falls back to the id, which keeps the two lists the same length.
                playlistNames.add(name == null ? playlistId : name);
            }
        }
        cursor.close();
    }

    private void loadTitles() {
        // setRootUrl sends the API's requests to the mun_server_url string instead of the
        // library's default host; no request initializer is passed.
        YouTube youTube = new YouTube.Builder(new NetHttpTransport(), JacksonFactory.getDefaultInstance(), null)
                .setApplicationName(getString(R.string.app_name))
                .setRootUrl(getString(R.string.mun_server_url))
                .build();
        // the broadcast must go out even when the tab is gone by then
        final Context appContext = getContext().getApplicationContext();
        // onPostExecute runs on the main thread; the task receives one array holding every stored
        // id.
        new GetPlaylistTitlesAsyncTask(youTube) {
            @Override
            protected void onPostExecute(PlaylistListResponse response) {
                if (response == null) {
                    // fetch failed: the stored names stay
                    sendStatus(appContext, "Network Error");
                    return;
                }
                // The list is redrawn only while the fragment is still attached, yet the status
                // broadcast below still goes out.
                if (isAdded() && listView != null) {
                    showPlaylists(titlesFrom(response));
                }
                sendStatus(appContext, "Finished");
            }
        }.execute(new String[][]{playlistIds.toArray(new String[0])});
    }

    // stored order kept; a playlist the answer does not name keeps its stored name
    private List<String> titlesFrom(PlaylistListResponse response) {
        // Titles keyed by playlist id; a playlist without a snippet or title is left out, and a
        // repeated id keeps the last title seen.
        Map<String, String> titleById = new HashMap<>();
        if (response.getItems() != null) {
            for (Playlist playlist : response.getItems()) {
                if (playlist.getSnippet() != null && playlist.getSnippet().getTitle() != null) {
                    titleById.put(playlist.getId(), playlist.getSnippet().getTitle());
                }
            }
        }
        List<String> titles = new ArrayList<>();
        // Walks the stored ids rather than the answer, so the result has exactly as many entries
        // as the list and in the same order.
        for (int i = 0; i < playlistIds.size(); i++) {
            String title = titleById.get(playlistIds.get(i));
            // For example, with ids [A, B] and an answer titling only A as "Intro", the result is
            // ["Intro", B's stored name].
            titles.add(title != null ? title : playlistNames.get(i));
        }
        return titles;
    }

    private void showPlaylists(List<String> titles) {
        // getContext must be non-null here; the two callers are onCreateView and the isAdded
        // branch.
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, titles));
    }

    /**
     * Static and given a Context, so the task callback can use the application context without the
     * fragment; the status rides in the "localNotificationStatus" extra of a broadcast that stays
     * inside this app's process.
     */
    private static void sendStatus(Context context, String status) {
        Intent intent = new Intent("videoLoaderNotification");
        intent.putExtra("localNotificationStatus", status);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
