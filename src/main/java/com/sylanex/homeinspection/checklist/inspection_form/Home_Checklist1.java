/*
 * Data holder for one checklist template. Gson maps each field to the JSON key in its
 * @SerializedName, and the getters and setters pass values through without checks.
 */
package com.sylanex.homeinspection.checklist.inspection_form;

import com.google.gson.annotations.SerializedName;

/**
 * A template of the "Home_Checklist1" table. master_email "JRSPIM" marks a library template;
 * sort_order holds integer text.
 */
public class Home_Checklist1 {
    /**
     * The id is text, not a number, so ids compare by string equality.
     */
    @SerializedName("id")
    private String mId;

    @SerializedName("master_email")
    private String master_email;

    @SerializedName("template_name")
    private String template_name;

    /**
     * Kept per template, and Home_Checklist2 carries its own language field as well.
     */
    @SerializedName("language")
    private String language;

    @SerializedName("description")
    private String description;

    /**
     * Text, not a boolean, so callers compare it as a string.
     */
    @SerializedName("active_status")
    private String active_status;

    /**
     * Because this is text, sorting it as strings puts "10" before "2", so parse it to an int for
     * numeric order.
     */
    @SerializedName("sort_order")
    private String sort_order;

    public Home_Checklist1() {
    }

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getMaster_email() {
        return master_email;
    }

    public void setMaster_email(String master_email) {
        this.master_email = master_email;
    }

    public String getTemplate_name() {
        return template_name;
    }

    public void setTemplate_name(String template_name) {
        this.template_name = template_name;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getActive_status() {
        return active_status;
    }

    public void setActive_status(String active_status) {
        this.active_status = active_status;
    }

    public String getSort_order() {
        return sort_order;
    }

    public void setSort_order(String sort_order) {
        this.sort_order = sort_order;
    }
}
