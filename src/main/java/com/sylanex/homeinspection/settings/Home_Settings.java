/*
 * Gson model for one user's report settings, with each field bound to a JSON key and held as text.
 * It has a no-argument constructor and a getter and setter per field. ReportSettingActivity fills
 * its form from one instance and writes the edits back into the same object. A null id there marks
 * a row that has not been stored yet.
 */
package com.sylanex.homeinspection.settings;

import com.google.gson.annotations.SerializedName;

/**
 * The per-user report settings row of the "Home_Settings" table; its id is the user's email.
 */
public class Home_Settings {
    /**
     * Null until the row is first saved; ReportSettingActivity then sets it to the stored
     * userEmail and inserts rather than updates.
     */
    @SerializedName("id")
    private String mId;

    @SerializedName("report_header")
    private String report_header;

    @SerializedName("report_font")
    private String report_font;

    @SerializedName("footer_left")
    private String footer_left;

    @SerializedName("footer_right")
    private String footer_right;

    @SerializedName("logo")
    private String logo;

    /**
     * The editor requires a non-empty prefix and a start number made only of digits, stored as
     * typed, so "0012" keeps its leading zeros.
     */
    @SerializedName("report_prefix")
    private String report_prefix;

    @SerializedName("report_start_no")
    private String report_start_no;

    /**
     * The editor writes "1" or "2", the selected layout's position plus one; when loading it reads
     * anything but "2" as the first layout.
     */
    @SerializedName("report_layout")
    private String report_layout;

    /**
     * condition1 to condition3 are trimmed label texts and may be empty.
     */
    @SerializedName("condition1")
    private String condition1;

    @SerializedName("condition2")
    private String condition2;

    @SerializedName("condition3")
    private String condition3;

    /**
     * When saved by the editor this is one of the R.array.unit entries; a value not in that array
     * selects the first entry on load.
     */
    @SerializedName("unit")
    private String unit;

    /**
     * report_introduction and report_conclusion are free text, trimmed on save; their flags decide
     * whether each is used.
     */
    @SerializedName("report_introduction")
    private String report_introduction;

    @SerializedName("report_conclusion")
    private String report_conclusion;

    /**
     * introduction_flag and conclusion_flag hold "1" when checked and "0" otherwise; on load only
     * "1" ticks the box, so null or any other text reads as off.
     */
    @SerializedName("introduction_flag")
    private String introduction_flag;

    @SerializedName("conclusion_flag")
    private String conclusion_flag;

    /**
     * Lets Gson create an instance and then fill its fields by key.
     */
    public Home_Settings() {
    }

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getReport_header() {
        return report_header;
    }

    public void setReport_header(String report_header) {
        this.report_header = report_header;
    }

    public String getReport_font() {
        return report_font;
    }

    public void setReport_font(String report_font) {
        this.report_font = report_font;
    }

    public String getFooter_left() {
        return footer_left;
    }

    public void setFooter_left(String footer_left) {
        this.footer_left = footer_left;
    }

    public String getFooter_right() {
        return footer_right;
    }

    public void setFooter_right(String footer_right) {
        this.footer_right = footer_right;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getReport_prefix() {
        return report_prefix;
    }

    public void setReport_prefix(String report_prefix) {
        this.report_prefix = report_prefix;
    }

    public String getReport_start_no() {
        return report_start_no;
    }

    public void setReport_start_no(String report_start_no) {
        this.report_start_no = report_start_no;
    }

    public String getReport_layout() {
        return report_layout;
    }

    public void setReport_layout(String report_layout) {
        this.report_layout = report_layout;
    }

    public String getCondition1() {
        return condition1;
    }

    public void setCondition1(String condition1) {
        this.condition1 = condition1;
    }

    public String getCondition2() {
        return condition2;
    }

    public void setCondition2(String condition2) {
        this.condition2 = condition2;
    }

    public String getCondition3() {
        return condition3;
    }

    public void setCondition3(String condition3) {
        this.condition3 = condition3;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getReport_introduction() {
        return report_introduction;
    }

    public void setReport_introduction(String report_introduction) {
        this.report_introduction = report_introduction;
    }

    public String getReport_conclusion() {
        return report_conclusion;
    }

    public void setReport_conclusion(String report_conclusion) {
        this.report_conclusion = report_conclusion;
    }

    public String getIntroduction_flag() {
        return introduction_flag;
    }

    public void setIntroduction_flag(String introduction_flag) {
        this.introduction_flag = introduction_flag;
    }

    public String getConclusion_flag() {
        return conclusion_flag;
    }

    public void setConclusion_flag(String conclusion_flag) {
        this.conclusion_flag = conclusion_flag;
    }
}
