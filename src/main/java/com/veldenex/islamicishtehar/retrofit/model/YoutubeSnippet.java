/*
 * Carries the snippet of a YouTube playlist item as Gson reads it from the API's JSON: title,
 * description, thumbnails, the item's position and its resourceId, nesting YoutubeThumbnails and
 * YoutubeResourceId. It is Serializable together with its nested types, so a whole snippet can be
 * passed between screens. The selected flag lives only in memory, for marking the video now
 * playing.
 */
package com.veldenex.islamicishtehar.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class YoutubeSnippet implements Serializable {

    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("thumbnails")
    @Expose
    private YoutubeThumbnails thumbnails;
    /**
     * A boxed Integer, so it stays null when the JSON has no position; unboxing it into an int
     * would then throw NullPointerException.
     */
    @SerializedName("position")
    @Expose
    private Integer position;
    @SerializedName("resourceId")
    @Expose
    private YoutubeResourceId resourceId;
    // not part of the API answer: marks the thumbnail of the video now playing
    private transient boolean selected;
    private static final long serialVersionUID = -533446135244924212L;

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

    public YoutubeThumbnails getThumbnails() {
        return thumbnails;
    }

    public void setThumbnails(YoutubeThumbnails thumbnails) {
        this.thumbnails = thumbnails;
    }

    public Integer getPosition() {
        return position;
    }

    public void setPosition(Integer position) {
        this.position = position;
    }

    public YoutubeResourceId getResourceId() {
        return resourceId;
    }

    public void setResourceId(YoutubeResourceId resourceId) {
        this.resourceId = resourceId;
    }

    /**
     * Always false after deserialization: transient fields are skipped by Java serialization and,
     * by default, by Gson.
     */
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
