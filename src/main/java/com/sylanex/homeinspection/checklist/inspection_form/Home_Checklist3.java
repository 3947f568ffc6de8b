/*
 * Holds one checklist item row as plain string fields that Gson maps to and from the JSON keys
 * named in the annotations. TreeChecklist builds lists of these from ChecklistDB3 and sorts them
 * by parsing sort_order as an integer. TreeAdapter displays the rows, tests master_email with
 * equalsIgnoreCase, and writes new or edited items back through ChecklistDB3.
 */
package com.sylanex.homeinspection.checklist.inspection_form;

import com.google.gson.annotations.SerializedName;

public class Home_Checklist3 {
    @SerializedName("id")
    private String mId;

    @SerializedName("master_email")
    private String master_email;

    @SerializedName("template_id")
    private String template_id;

    @SerializedName("section_id")
    private String section_id;

    @SerializedName("item_name")
    private String item_name;

    @SerializedName("data_type")
    private String data_type;

    /**
     * Stored as text, but TreeChecklist sorts items with Integer.parseInt on it, so it must hold a
     * decimal integer such as "3".
     */
    @SerializedName("sort_order")
    private String sort_order;

    @SerializedName("language")
    private String language;

    public Home_Checklist3() {
    }

    /**
     * Leaves master_email null, and TreeAdapter.getChildView calls equalsIgnoreCase on it, so a
     * row built this way needs setMaster_email before it is shown.
     */
    public Home_Checklist3(String mId, String item_name) {
        this.mId = mId;
        this.item_name = item_name;
    }

    /**
     * TreeChecklist uses this form for the in-memory "sample" placeholder with sort order "0";
     * data_type and language stay null.
     */
    public Home_Checklist3(String mId, String item_name, String template_id, String section_id, String master_email, String sort_order) {
        this.mId = mId;
        this.item_name = item_name;
        this.template_id = template_id;
        this.section_id = section_id;
        this.master_email = master_email;
        this.sort_order = sort_order;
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

    public String getSection_id() {
        return section_id;
    }

    public void setSection_id(String section_id) {
        this.section_id = section_id;
    }

    public String getItem_name() {
        return item_name;
    }

    public void setItem_name(String item_name) {
        this.item_name = item_name;
    }

    public String getData_type() {
        return data_type;
    }

    public void setData_type(String data_type) {
        this.data_type = data_type;
    }

    public String getSort_order() {
        return sort_order;
    }

    public void setSort_order(String sort_order) {
        this.sort_order = sort_order;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }
}
