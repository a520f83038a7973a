/*
 * Groups the four thumbnail entries that Gson reads from the keys default, medium, high and
 * standard, each into its own type.
 */
package com.veldenex.islamicishtehar.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class YoutubeThumbnails implements Serializable {

    @SerializedName("default")
    @Expose
    private YoutubeDefaultThumbnail _default;
    /**
     * A size missing from the JSON leaves its field null, so code that picks a size must check
     * each getter before using it.
     */
    @SerializedName("medium")
    @Expose
    private YoutubeMediumThumbnail medium;
    @SerializedName("high")
    @Expose
    private YoutubeHighThumbnail high;
    @SerializedName("standard")
    @Expose
    private YoutubeStandardThumbnail standard;

    public YoutubeDefaultThumbnail get_default() {
        return _default;
    }

    public void set_default(YoutubeDefaultThumbnail _default) {
        this._default = _default;
    }

    public YoutubeMediumThumbnail getMedium() {
        return medium;
    }

    public void setMedium(YoutubeMediumThumbnail medium) {
        this.medium = medium;
    }

    public YoutubeHighThumbnail getHigh() {
        return high;
    }

    public void setHigh(YoutubeHighThumbnail high) {
        this.high = high;
    }

    public YoutubeStandardThumbnail getStandard() {
        return standard;
    }

    public void setStandard(YoutubeStandardThumbnail standard) {
        this.standard = standard;
    }

}
