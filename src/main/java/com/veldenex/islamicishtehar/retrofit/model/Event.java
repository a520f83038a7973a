/*
 * Gson model for an event-list response: the shared status fields, a lastEventId and the list of
 * events. Its fields are filled from the JSON keys named in SerializedName.
 */
package com.veldenex.islamicishtehar.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Event implements Serializable {

    @SerializedName("error")
    @Expose
    private Boolean error;
    @SerializedName("statusMsg")
    @Expose
    private String statusMsg;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("lastEventId")
    @Expose
    private String lastEventId;
    @SerializedName("eventList")
    @Expose
    private List<EventList> eventList = null;
    /**
     * A fixed stream version, so a field change does not alter the computed default.
     */
    private static final long serialVersionUID = 3102228744887297882L;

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

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getLastEventId() {
        return lastEventId;
    }

    public void setLastEventId(String lastEventId) {
        this.lastEventId = lastEventId;
    }

    public List<EventList> getEventList() {
        return eventList;
    }

    public void setEventList(List<EventList> eventList) {
        this.eventList = eventList;
    }
}
