/*
 * Holds one playlist's id and name as strings and a boolean status. The getters and setters store
 * and return values unchanged, and status starts false for a new item.
 */
package com.zendatro.wamachinga.models;

import java.io.Serializable;

public class PlayListItem implements Serializable {

    private String playlistId;
    /**
     * The property name keeps its underscore, so the accessors are getPlaylist_name and
     * setPlaylist_name.
     */
    private String playlist_name;
    private boolean status;

    public PlayListItem() {
    }

    public String getPlaylistId() {
        return playlistId;
    }

    public void setPlaylistId(String playlistId) {
        this.playlistId = playlistId;
    }

    public String getPlaylist_name() {
        return playlist_name;
    }

    public void setPlaylist_name(String playlist_name) {
        this.playlist_name = playlist_name;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
