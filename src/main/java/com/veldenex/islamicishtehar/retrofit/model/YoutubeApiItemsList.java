package com.veldenex.islamicishtehar.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One entry of the items array; only its "snippet" object is read, the rest is dropped.
 */
public class YoutubeApiItemsList implements Serializable {

    @SerializedName("snippet")
    @Expose
    private YoutubeSnippet snippet;
    /**
     * A fixed stream version, so a field change does not alter the computed default.
     */
    private static final long serialVersionUID = -3696924657747961324L;

    public YoutubeSnippet getSnippet() {
        return snippet;
    }

    public void setSnippet(YoutubeSnippet snippet) {
        this.snippet = snippet;
    }
}
