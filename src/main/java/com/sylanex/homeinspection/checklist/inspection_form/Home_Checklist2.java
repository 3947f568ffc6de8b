/*
 * Data holder for one section of a template. @SerializedName gives Gson the JSON key of each
 * field, and the setters accept any value.
 */
package com.sylanex.homeinspection.checklist.inspection_form;

import com.google.gson.annotations.SerializedName;

/**
 * A section (area) of a template in the "Home_Checklist2" table; sort_order holds integer text.
 */
public class Home_Checklist2 {
    @SerializedName("id")
    private String mId;

    /**
     * Owner email, kept as text as in the template records.
     */
    @SerializedName("master_email")
    private String master_email;

    /**
     * The owning template's id as text, the same type as Home_Checklist1's mId.
     */
    @SerializedName("template_id")
    private String template_id;

    /**
     * Display name of the section, and nothing here enforces uniqueness.
     */
    @SerializedName("section_name")
    private String section_name;

    @SerializedName("language")
    private String language;

    /**
     * Integer text, so "10" sorts before "2" unless it is parsed first.
     */
    @SerializedName("sort_order")
    private String sort_order;

    public Home_Checklist2() {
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

    public String getTemplate_id() {
        return template_id;
    }

    public void setTemplate_id(String template_id) {
        this.template_id = template_id;
    }

    public String getSection_name() {
        return section_name;
    }

    public void setSection_name(String section_name) {
        this.section_name = section_name;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getSort_order() {
        return sort_order;
    }

    public void setSort_order(String sort_order) {
        this.sort_order = sort_order;
    }
}
