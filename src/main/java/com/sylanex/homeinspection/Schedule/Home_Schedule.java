/*
 * Data holder for one schedule appointment, which ScheduleList reads and writes through
 * ScheduleDB. Each @SerializedName gives the JSON key Gson uses for its field, so the annotation
 * value must match the stored data, not the Java name. Every field is text except unix_time, and
 * no setter checks its input.
 */
package com.sylanex.homeinspection.Schedule;

import com.google.gson.annotations.SerializedName;

/**
 * An appointment of the "Home_Schedule" table.
 */
public class Home_Schedule {
    /**
     * Text id. A schedule made by ScheduleList's add dialog reaches ScheduleDB.save with this
     * still unset.
     */
    @SerializedName("id")
    private String mId;

    @SerializedName("note")
    private String note;

    /**
     * ScheduleList fills date and time from its pickers as "dd-MMM-yyyy" and "hh:mm a" text. The
     * date is required there, but the time may be empty.
     */
    @SerializedName("date")
    private String date;

    @SerializedName("time")
    private String time;

    @SerializedName("request")
    private String request;

    /**
     * Holds an entry of the schedule_status string array, and a new schedule gets its first entry.
     */
    @SerializedName("status")
    private String status;

    @SerializedName("client_name")
    private String client_name;

    @SerializedName("client_address")
    private String client_address;

    @SerializedName("master_email")
    private String master_email;

    /**
     * Boxed, so it is null when the key is absent or nothing sets it, and unboxing it without a
     * check then throws.
     */
    @SerializedName("unix_time")
    private Integer unix_time;

    public Home_Schedule() {
    }

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getRequest() {
        return request;
    }

    public void setRequest(String request) {
        this.request = request;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getClient_name() {
        return client_name;
    }

    public void setClient_name(String client_name) {
        this.client_name = client_name;
    }

    public String getClient_address() {
        return client_address;
    }

    public void setClient_address(String client_address) {
        this.client_address = client_address;
    }

    public String getMaster_email() {
        return master_email;
    }

    public void setMaster_email(String master_email) {
        this.master_email = master_email;
    }

    public Integer getUnix_time() {
        return unix_time;
    }

    public void setUnix_time(Integer unix_time) {
        this.unix_time = unix_time;
    }
}
