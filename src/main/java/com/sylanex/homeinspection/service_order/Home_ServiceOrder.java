/*
 * Holds one service order as plain fields with getters and setters and has no logic of its own.
 * Each field carries a Gson @SerializedName, so JSON keys with those names map to the fields in
 * both directions, and a key absent from the JSON leaves its field null. ServiceOrderDB returns
 * and stores these objects. The open-orders list reads mId as the row key, unix_time for date
 * order, so_number and client_name for natural ordering, and pdf_url and android_path to open the
 * report, and it writes archive when archiving.
 */
package com.sylanex.homeinspection.service_order;

import com.google.gson.annotations.SerializedName;

public class Home_ServiceOrder {
    /**
     * Row key: sent as so_row_id to SOStepperActivity and passed to ServiceOrderDB for delete and
     * getWoModelByID from the open-orders list.
     */
    @SerializedName("id")
    private String mId;
    @SerializedName("master_email")
    private String master_email;
    @SerializedName("app_version")
    private String app_version;
    /**
     * Sort key for sortByWO through naturalCompare, which throws on null, so a null here makes
     * that sort fail.
     */
    @SerializedName("so_number")
    private String so_number;
    /**
     * Sort key for sortByVehicle; a null makes naturalCompare throw, just as with so_number.
     */
    @SerializedName("client_name")
    private String client_name;
    @SerializedName("service_date")
    private String service_date;
    @SerializedName("so_title")
    private String so_title;
    /**
     * Boxed, so it can be null. sortByDate subtracts these values to put the newest first, and a
     * null makes unboxing throw, which that method swallows and then stops sorting.
     */
    @SerializedName("unix_time")
    private Integer unix_time;
    @SerializedName("so_type")
    private String so_type;
    @SerializedName("description")
    private String description;
    @SerializedName("technician")
    private String technician;
    @SerializedName("license_id")
    private String license_id;

    public String getMaster_email() {
        return master_email;
    }

    public void setMaster_email(String master_email) {
        this.master_email = master_email;
    }

    public String getSo_number() {
        return so_number;
    }

    public void setSo_number(String so_number) {
        this.so_number = so_number;
    }

    public String getService_date() {
        return service_date;
    }

    public void setService_date(String service_date) {
        this.service_date = service_date;
    }

    public String getSo_type() {
        return so_type;
    }

    public void setSo_type(String so_type) {
        this.so_type = so_type;
    }

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getSo_title() {
        return so_title;
    }

    public Integer getUnix_time() {
        return unix_time;
    }

    public void setUnix_time(Integer unix_time) {
        this.unix_time = unix_time;
    }

    public void setSo_title(String so_title) {
        this.so_title = so_title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTechnician() {
        return technician;
    }

    public void setTechnician(String technician) {
        this.technician = technician;
    }

    public String getLicense_id() {
        return license_id;
    }

    public void setLicense_id(String license_id) {
        this.license_id = license_id;
    }

    public String getClient_name() {
        return client_name;
    }

    public void setClient_name(String client_name) {
        this.client_name = client_name;
    }

    @SerializedName("client_address")
    private String client_address;

    /**
     * This and the other money fields below are kept as text; nothing in this class parses or
     * checks them.
     */
    @SerializedName("part_cost")
    private String part_cost;
    @SerializedName("service_charge")
    private String service_charge;
    @SerializedName("labor_charge")
    private String labor_charge;
    @SerializedName("tax")
    private String tax;
    @SerializedName("total_cost")
    private String total_cost;
    @SerializedName("terms_condition")
    private String terms_condition;
    @SerializedName("additional_note")
    private String additional_note;
    @SerializedName("so_status")
    private String so_status;
    @SerializedName("so_priority")
    private String so_priority;

    @SerializedName("completion_date")
    private String completion_date;

    @SerializedName("created_date")
    private String created_date;
    @SerializedName("updated_date")
    private String updated_date;
    /**
     * Local path of the report PDF. It is used only when pdf_url is null or 12 characters or
     * fewer, and opened only if the file exists.
     */
    @SerializedName("android_path")
    private String android_path;
    @SerializedName("pdf_name")
    private String pdf_name;
    /**
     * Remote report address, chosen over android_path when it is longer than 12 characters and
     * then shown in ViewPDF.
     */
    @SerializedName("pdf_url")
    private String pdf_url;
    /**
     * Stored as text; archiving from the open-orders list sets it to "1" and writes the order back
     * through ServiceOrderDB.
     */
    @SerializedName("archive")
    private String archive;

    public String getArchive() {
        return archive;
    }

    public void setArchive(String archive) {
        this.archive = archive;
    }

    public String getClient_address() {
        return client_address;
    }

    public void setClient_address(String client_address) {
        this.client_address = client_address;
    }

    public String getPart_cost() {
        return part_cost;
    }

    public void setPart_cost(String part_cost) {
        this.part_cost = part_cost;
    }

    public String getService_charge() {
        return service_charge;
    }

    public void setService_charge(String service_charge) {
        this.service_charge = service_charge;
    }

    public String getLabor_charge() {
        return labor_charge;
    }

    public void setLabor_charge(String labor_charge) {
        this.labor_charge = labor_charge;
    }

    public String getTax() {
        return tax;
    }

    public void setTax(String tax) {
        this.tax = tax;
    }

    public String getTotal_cost() {
        return total_cost;
    }

    public void setTotal_cost(String total_cost) {
        this.total_cost = total_cost;
    }

    public String getTerms_condition() {
        return terms_condition;
    }

    public void setTerms_condition(String terms_condition) {
        this.terms_condition = terms_condition;
    }

    public String getAdditional_note() {
        return additional_note;
    }

    public void setAdditional_note(String additional_note) {
        this.additional_note = additional_note;
    }

    public String getSo_status() {
        return so_status;
    }

    public void setSo_status(String so_status) {
        this.so_status = so_status;
    }

    public String getSo_priority() {
        return so_priority;
    }

    public void setSo_priority(String so_priority) {
        this.so_priority = so_priority;
    }

    public String getCompletion_date() {
        return completion_date;
    }

    public void setCompletion_date(String completion_date) {
        this.completion_date = completion_date;
    }

    public String getCreated_date() {
        return created_date;
    }

    public void setCreated_date(String created_date) {
        this.created_date = created_date;
    }

    public String getUpdated_date() {
        return updated_date;
    }

    public void setUpdated_date(String updated_date) {
        this.updated_date = updated_date;
    }

    public String getAndroid_path() {
        return android_path;
    }

    public void setAndroid_path(String android_path) {
        this.android_path = android_path;
    }

    public String getPdf_name() {
        return pdf_name;
    }

    public void setPdf_name(String pdf_name) {
        this.pdf_name = pdf_name;
    }

    public String getPdf_url() {
        return pdf_url;
    }

    public void setPdf_url(String pdf_url) {
        this.pdf_url = pdf_url;
    }

    public String getApp_version() {
        return app_version;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }
}
