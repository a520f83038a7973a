/*
 * Holds the resourceId object of a YouTube playlist item as Gson reads it: the item's kind and its
 * videoId. It is Serializable with a fixed serialVersionUID, so it can travel inside a serialized
 * YoutubeSnippet.
 */
package com.veldenex.islamicishtehar.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class YoutubeResourceId implements Serializable {

    @SerializedName("kind")
    @Expose
    private String kind;
    @SerializedName("videoId")
    @Expose
    private String videoId;
    private static final long serialVersionUID = -2155044242747779381L;

    public String getKind() {
        return kind;
    }

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }
}
