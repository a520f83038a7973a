/*
 * Top level of a YouTube Data API list response. Only the "items" array is mapped; Gson drops all
 * other keys.
 */
package com.veldenex.islamicishtehar.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class YoutubeApi implements Serializable {

    @SerializedName("items")
    @Expose
    private List<YoutubeApiItemsList> youtubeApiItemsLists = null;
    /**
     * A fixed stream version, so a field change does not alter the computed default.
     */
    private static final long serialVersionUID = -3470532647126757975L;

    public List<YoutubeApiItemsList> getYoutubeApiItemsLists() {
        return youtubeApiItemsLists;
    }

    public void setYoutubeApiItemsLists(List<YoutubeApiItemsList> youtubeApiItemsLists) {
        this.youtubeApiItemsLists = youtubeApiItemsLists;
    }
}
