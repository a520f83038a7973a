/*
 * Gson model for a city-list response: the shared error, statusMsg and message fields plus the
 * list of cities. Each Java field is bound to its JSON key through SerializedName.
 */
package com.veldenex.islamicishtehar.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class City implements Serializable {

    @SerializedName("error")
    @Expose
    private Boolean error;
    @SerializedName("statusMsg")
    @Expose
    private String statusMsg;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("cityList")
    @Expose
    private List<CityList> cityList = null;
    /**
     * A fixed stream version, so a field change does not alter the computed default.
     */
    private static final long serialVersionUID = -651203574895259915L;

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

    public List<CityList> getCityList() {
        return cityList;
    }

    public void setCityList(List<CityList> cityList) {
        this.cityList = cityList;
    }
}
