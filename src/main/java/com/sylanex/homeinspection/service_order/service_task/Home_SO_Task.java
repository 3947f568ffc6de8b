/*
 * Gson model for one task line of a service order, with each field bound to a JSON key through
 * SerializedName. The empty constructor and a getter and setter per field let a row be built,
 * edited and written back. Every value is held as text, including quantity, cost, status and
 * archive. Any arithmetic or flag test is therefore left to the caller.
 */
package com.sylanex.homeinspection.service_order.service_task;

import com.google.gson.annotations.SerializedName;

/**
 * A task of a service order (so_id) in the "Home_SO_Task" table. cost is a
 * number as text, summed into the order's part cost.
 */
public class Home_SO_Task {
    /**
     * Row id as text, accessed through getmId and setmId.
     */
    @SerializedName("id")
    private String mId;

    @SerializedName("master_email")
    private String master_email;

    /**
     * The id of the owning service order; every task of one order carries the same value.
     */
    @SerializedName("so_id")
    private String so_id;

    @SerializedName("task_name")
    private String task_name;

    @SerializedName("part_name")
    private String part_name;

    /**
     * quantity and unit are separate text values; nothing here converts or checks them.
     */
    @SerializedName("quantity")
    private String quantity;

    @SerializedName("unit")
    private String unit;

    /**
     * Being text, a value that is not a number is accepted here and fails only where it is parsed.
     */
    @SerializedName("cost")
    private String cost;

    @SerializedName("note")
    private String note;

    @SerializedName("image")
    private String image;

    /**
     * status and archive are free text; this class checks no allowed values.
     */
    @SerializedName("status")
    private String status;

    /**
     * Kept as text, so sorting by it follows the string's format rather than the date.
     */
    @SerializedName("created_date")
    private String created_date;

    @SerializedName("archive")
    private String archive;

    /**
     * Needed by Gson and for building a row field by field with the setters.
     */
    public Home_SO_Task() {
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

    public String getSo_id() {
        return so_id;
    }

    public void setSo_id(String so_id) {
        this.so_id = so_id;
    }

    public String getTask_name() {
        return task_name;
    }

    public void setTask_name(String task_name) {
        this.task_name = task_name;
    }

    public String getPart_name() {
        return part_name;
    }

    public void setPart_name(String part_name) {
        this.part_name = part_name;
    }

    public String getQuantity() {
        return quantity;
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCreated_date() {
        return created_date;
    }

    public void setCreated_date(String created_date) {
        this.created_date = created_date;
    }

    public String getArchive() {
        return archive;
    }

    public void setArchive(String archive) {
        this.archive = archive;
    }
}
