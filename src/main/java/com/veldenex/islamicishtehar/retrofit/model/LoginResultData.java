/*
 * Gson model for a login response: an error flag, a message and the user records, mapped from the
 * "user" key as a JSON array.
 */
package com.veldenex.islamicishtehar.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class LoginResultData implements Serializable {

    @SerializedName("error")
    @Expose
    private Boolean error;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("user")
    @Expose
    private List<LoginUserData> user = null;
    /**
     * A fixed stream version, so a field change does not alter the computed default.
     */
    private static final long serialVersionUID = -172237242060633201L;

    public Boolean getError() {
        return error;
    }

    public void setError(Boolean error) {
        this.error = error;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<LoginUserData> getUser() {
        return user;
    }

    public void setUser(List<LoginUserData> user) {
        this.user = user;
    }
}
