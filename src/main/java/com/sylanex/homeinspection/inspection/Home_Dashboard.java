/*
 * Data model for one dashboard row, read and written by DashboardDB through its sync table. Gson
 * maps each field to the column named in its SerializedName annotation, so the annotation, not the
 * Java name, must match the local table definition and the server schema. It holds no logic; each
 * accessor reads or sets one field. The table definition in DashboardDB also lists custom1 and
 * custom2, which have no field here.
 */
package com.sylanex.homeinspection.inspection;

import com.google.gson.annotations.SerializedName;

public class Home_Dashboard {
    /**
     * Serialised as "id", the key the sync table uses to find a row for update, delete and
     * conflict lookup.
     */
    @SerializedName("id")
    private String mId;

    /**
     * Every DashboardDB list and count query filters on this, so a row shows only for the user
     * whose stored email equals it.
     */
    @SerializedName("master_email")
    private String master_email;

    @SerializedName("report_no")
    private String report_no;

    @SerializedName("inspection_date")
    private String inspection_date;

    @SerializedName("client_name")
    private String client_name;

    @SerializedName("client_address")
    private String client_address;

    @SerializedName("pdf_blob_path")
    private String pdf_blob_path;

    @SerializedName("town")
    private String town;

    @SerializedName("blob_name")
    private String blob_name;

    @SerializedName("local_path")
    private String local_path;

    @SerializedName("uploaded")
    private String uploaded;

    @SerializedName("employee_email")
    private String employee_email;

    @SerializedName("device_id")
    private String device_id;

    /**
     * A text flag: DashboardDB sets it to "0" on save and update, and its list queries keep only
     * rows equal to "0".
     */
    @SerializedName("archive")
    private String archive;

    /**
     * An Integer to match the column's Integer type; the dashboard queries sort on it in
     * descending order, so larger values come first.
     */
    @SerializedName("unix_time")
    private Integer unix_time;

    public String getLocal_path() {
        return local_path;
    }

    public void setLocal_path(String local_path) {
        this.local_path = local_path;
    }

    public String getEmployee_email() {
        return employee_email;
    }

    public void setEmployee_email(String employee_email) {
        this.employee_email = employee_email;
    }

    public String getClient_address() {
        return client_address;
    }

    public void setClient_address(String client_address) {
        this.client_address = client_address;
    }

    public String getBlob_name() {
        return blob_name;
    }

    public void setBlob_name(String blob_name) {
        this.blob_name = blob_name;
    }

    public String getUploaded() {
        return uploaded;
    }

    public void setUploaded(String uploaded) {
        this.uploaded = uploaded;
    }
    public String getTown() {
        return town;
    }
    public void setTown(String town) {
        this.town = town;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getArchive() {
        return archive;
    }

    public void setArchive(String archive) {
        this.archive = archive;
    }

    public Integer getUnix_time() {
        return unix_time;
    }

    public void setUnix_time(Integer unix_time) {
        this.unix_time = unix_time;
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

    public String getReport_no() {
        return report_no;
    }

    public void setReport_no(String report_no) {
        this.report_no = report_no;
    }

    public String getInspection_date() {
        return inspection_date;
    }

    public void setInspection_date(String inspection_date) {
        this.inspection_date = inspection_date;
    }

    public String getClient_name() {
        return client_name;
    }

    public void setClient_name(String client_name) {
        this.client_name = client_name;
    }

    public String getPdf_blob_path() {
        return pdf_blob_path;
    }

    public void setPdf_blob_path(String pdf_blob_path) {
        this.pdf_blob_path = pdf_blob_path;
    }
}
