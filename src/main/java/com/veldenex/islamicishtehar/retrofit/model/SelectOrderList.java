/*
 * Holds one event row decoded by Gson, using the same keys as EventList except that
 * event_org_name, event_zeresarparasti, user_mobile and approved_by are absent. Its order field is
 * read from orderby rather than order_by. Every value, ids, dates and times included, arrives as a
 * String and is null when its key is missing. There are no header or footer flags, and the class
 * implements Serializable so a row can be passed on with standard Java serialization.
 */
package com.veldenex.islamicishtehar.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SelectOrderList implements Serializable {

    @SerializedName("event_id")
    @Expose
    private String eventId;
    /**
     * Dates are kept as raw text. Comparing them as strings gives calendar order only if the text
     * uses a fixed-width, year-first layout such as 2024-03-09.
     */
    @SerializedName("event_fromdate")
    @Expose
    private String eventFromdate;
    @SerializedName("event_todate")
    @Expose
    private String eventTodate;
    @SerializedName("event_starttime")
    @Expose
    private String eventStarttime;
    @SerializedName("event_endtime")
    @Expose
    private String eventEndtime;
    /**
     * Ids are Strings, so sorting them as text puts "10" before "9". Numeric order needs a parse
     * such as Integer.parseInt, which throws on non-numeric text.
     */
    @SerializedName("event_jamat_id")
    @Expose
    private String eventJamatId;
    @SerializedName("event_aalim_name")
    @Expose
    private String eventAalimName;
    @SerializedName("event_title")
    @Expose
    private String eventTitle;
    @SerializedName("event_message")
    @Expose
    private String eventMessage;
    @SerializedName("event_image_name")
    @Expose
    private String eventImageName;
    @SerializedName("event_state_id")
    @Expose
    private String eventStateId;
    @SerializedName("event_city_id")
    @Expose
    private String eventCityId;
    @SerializedName("event_status")
    @Expose
    private String eventStatus;
    @SerializedName("event_created_by")
    @Expose
    private String eventCreatedBy;
    /**
     * This camelCase key has no event_ prefix. Gson matches keys case-sensitively, so JSON that
     * sends createdon or created_on leaves this field null.
     */
    @SerializedName("createdOn")
    @Expose
    private String createdOn;
    /**
     * The key is orderby with no underscore, while EventList reads order_by. JSON shaped for one
     * class leaves the order field null in the other.
     */
    @SerializedName("orderby")
    @Expose
    private String orderby;
    /**
     * Names travel in the same record as the state, city and jamat id fields. Nothing here keeps a
     * name in step with its id, so calling one setter leaves the matching field as it was.
     */
    @SerializedName("state_name")
    @Expose
    private String stateName;
    @SerializedName("city_name")
    @Expose
    private String cityName;
    @SerializedName("jamat_name")
    @Expose
    private String jamatName;
    @SerializedName("user_name")
    @Expose
    private String userName;
    /**
     * A fixed id keeps earlier serialized rows readable after compatible changes. Without it, Java
     * would derive a new id from any structural change and older bytes would fail to deserialize.
     */
    private static final long serialVersionUID = -9051503745953104845L;

    public String getEventId() {
        return eventId;
    }

    /**
     * No setter checks its input, so empty strings and null are stored exactly as given.
     */
    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getEventFromdate() {
        return eventFromdate;
    }

    public void setEventFromdate(String eventFromdate) {
        this.eventFromdate = eventFromdate;
    }

    public String getEventTodate() {
        return eventTodate;
    }

    public void setEventTodate(String eventTodate) {
        this.eventTodate = eventTodate;
    }

    public String getEventStarttime() {
        return eventStarttime;
    }

    public void setEventStarttime(String eventStarttime) {
        this.eventStarttime = eventStarttime;
    }

    public String getEventEndtime() {
        return eventEndtime;
    }

    public void setEventEndtime(String eventEndtime) {
        this.eventEndtime = eventEndtime;
    }

    public String getEventJamatId() {
        return eventJamatId;
    }

    public void setEventJamatId(String eventJamatId) {
        this.eventJamatId = eventJamatId;
    }

    public String getEventAalimName() {
        return eventAalimName;
    }

    public void setEventAalimName(String eventAalimName) {
        this.eventAalimName = eventAalimName;
    }

    public String getEventTitle() {
        return eventTitle;
    }

    public void setEventTitle(String eventTitle) {
        this.eventTitle = eventTitle;
    }

    public String getEventMessage() {
        return eventMessage;
    }

    public void setEventMessage(String eventMessage) {
        this.eventMessage = eventMessage;
    }

    public String getEventImageName() {
        return eventImageName;
    }

    public void setEventImageName(String eventImageName) {
        this.eventImageName = eventImageName;
    }

    public String getEventStateId() {
        return eventStateId;
    }

    public void setEventStateId(String eventStateId) {
        this.eventStateId = eventStateId;
    }

    public String getEventCityId() {
        return eventCityId;
    }

    public void setEventCityId(String eventCityId) {
        this.eventCityId = eventCityId;
    }

    public String getEventStatus() {
        return eventStatus;
    }

    public void setEventStatus(String eventStatus) {
        this.eventStatus = eventStatus;
    }

    public String getEventCreatedBy() {
        return eventCreatedBy;
    }

    public void setEventCreatedBy(String eventCreatedBy) {
        this.eventCreatedBy = eventCreatedBy;
    }

    public String getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(String createdOn) {
        this.createdOn = createdOn;
    }

    /**
     * The getter is named getOrderby here but getOrderBy in EventList, so code moved between the
     * two classes must switch method names.
     */
    public String getOrderby() {
        return orderby;
    }

    public void setOrderby(String orderby) {
        this.orderby = orderby;
    }

    public String getStateName() {
        return stateName;
    }

    public void setStateName(String stateName) {
        this.stateName = stateName;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getJamatName() {
        return jamatName;
    }

    public void setJamatName(String jamatName) {
        this.jamatName = jamatName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
