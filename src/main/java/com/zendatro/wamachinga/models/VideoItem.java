/*
 * Serializable bean for one video: a string id, title, description and duration, and four long
 * counters for views, likes, dislikes and comments. Fields start at null or 0 from the empty
 * constructor and are filled only through the setters, which store values unchanged.
 */
package com.zendatro.wamachinga.models;

import java.io.Serializable;

public class VideoItem implements Serializable {

    private String videoId;
    private String title;
    private String description;
    /**
     * Kept as text, not a number, so no arithmetic or unit conversion happens on it here.
     */
    private String duration;
    /**
     * The counters are long, so totals beyond the int range fit without overflow.
     */
    private long views;
    private long likes;
    private long disLikes;
    private long comments;

    public VideoItem() {
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public long getViews() {
        return views;
    }

    public void setViews(long views) {
        this.views = views;
    }

    public long getLikes() {
        return likes;
    }

    public void setLikes(long likes) {
        this.likes = likes;
    }

    public long getDisLikes() {
        return disLikes;
    }

    public void setDisLikes(long disLikes) {
        this.disLikes = disLikes;
    }

    public long getComments() {
        return comments;
    }

    public void setComments(long comments) {
        this.comments = comments;
    }
}
