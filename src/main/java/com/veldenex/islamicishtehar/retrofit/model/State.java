/*
 * Gson model for a state-list response: the shared error, statusMsg and message fields plus the
 * list of states.
 */
package com.veldenex.islamicishtehar.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class State implements Serializable {

    @SerializedName("error")
    @Expose
    private Boolean error;
    @SerializedName("statusMsg")
    @Expose
    private String statusMsg;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("stateList")
    @Expose
    private List<StateList> stateList = null;
    /**
     * A fixed stream version, so a field change does not alter the computed default.
     */
    private static final long serialVersionUID = -3720958657989204912L;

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

    public List<StateList> getStateList() {
        return stateList;
    }

    public void setStateList(List<StateList> stateList) {
        this.stateList = stateList;
    }
}
