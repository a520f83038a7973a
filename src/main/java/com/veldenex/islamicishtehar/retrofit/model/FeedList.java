/*
 * Holds one feed item decoded by Gson: an id, a title, an image reference and a description. Each
 * is a String taken from its @SerializedName key and is null when that key is absent.
 */
package com.veldenex.islamicishtehar.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the class structure. Any field change
 * then makes items serialized earlier unreadable.
 */
public class FeedList implements Serializable {

@SerializedName("feed_id")
@Expose
private String feedId;
@SerializedName("feed_title")
@Expose
private String feedTitle;
@SerializedName("feed_image")
@Expose
private String feedImage;
@SerializedName("feed_description")
@Expose
private String feedDescription;

public String getFeedId() {
return feedId;
}

public void setFeedId(String feedId) {
this.feedId = feedId;
}

public String getFeedTitle() {
return feedTitle;
}

public void setFeedTitle(String feedTitle) {
this.feedTitle = feedTitle;
}

public String getFeedImage() {
return feedImage;
}

public void setFeedImage(String feedImage) {
this.feedImage = feedImage;
}

public String getFeedDescription() {
return feedDescription;
}

public void setFeedDescription(String feedDescription) {
this.feedDescription = feedDescription;
}

}
