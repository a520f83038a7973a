/*
 * Gson model for one city entry. Its id, name and owning state id are all kept as strings.
 */
package com.veldenex.islamicishtehar.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CityList implements Serializable {

    @SerializedName("city_id")
    @Expose
    private String cityId;
    @SerializedName("city_name")
    @Expose
    private String cityName;
    /**
     * The state this city belongs to; it matches StateList's state_id.
     */
    @SerializedName("state_id")
    @Expose
    private String stateId;
    /**
     * A fixed stream version, so a field change does not alter the computed default.
     */
    private static final long serialVersionUID = -3026239342489546536L;

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getStateId() {
        return stateId;
    }

    public void setStateId(String stateId) {
        this.stateId = stateId;
    }
}
