/*
 * Wraps one feed response: an error flag, a status message, the id of the last feed item and the
 * list of FeedList items. Gson fills each field from the key in its @SerializedName.
 */
package com.veldenex.islamicishtehar.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Feeds implements Serializable {

/**
 * The flag is a boxed Boolean and is null when the key is missing. Using it directly in an if test
 * then unboxes null and throws NullPointerException.
 */
@SerializedName("error")
@Expose
private Boolean error;
@SerializedName("statusMsg")
@Expose
private String statusMsg;
@SerializedName("lastFeedId")
@Expose
private String lastFeedId;
/**
 * The list starts as null and stays null when the response has no feedList key, so check it before
 * iterating.
 */
@SerializedName("feedList")
@Expose
private List<FeedList> feedList = null;

public Boolean getError() {
return error;
}

public void setError(Boolean error) {
this.error = error;
}

public String getStatusMsg() {
return statusMsg;
}

public void setStatusMsg(String statusMsg) {
this.statusMsg = statusMsg;
}

public String getLastFeedId() {
return lastFeedId;
}

public void setLastFeedId(String lastFeedId) {
this.lastFeedId = lastFeedId;
}

public List<FeedList> getFeedList() {
return feedList;
}

public void setFeedList(List<FeedList> feedList) {
this.feedList = feedList;
}

}
