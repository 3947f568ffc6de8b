/*
 * Plain holder for one draft's first-page values, with a getter and setter per field and no
 * validation. Every field is a String, including price, year, area and lat_long, so callers parse
 * what they need. Unlike the Home_* classes, it has no @SerializedName annotations. DraftAdapter
 * reads report_no, client_name, address, city and inspection_date for each list row.
 */
package com.sylanex.homeinspection.inspection.draft_inspection;

/**
 * A draft_table row of DraftDB: the first page of an inspection.
 */
public class DraftModel {
    /**
     * Identifies the draft. Details_Activity receives an inspection_id extra and passes it to
     * DraftDB.updateInspectionUrl.
     */
    private String inspection_id;
    /**
     * The row's date column shows this text exactly as stored.
     */
    private String inspection_date;
    /**
     * Shown in the first column of each DraftAdapter row.
     */
    private String report_no;
    private String inspector_name;
    private String license;
    /**
     * Amount and currency are kept apart as text, so showing a price means joining the two.
     */
    private String price;
    private String currency;
    private String weather;
    private String inspection_type;
    /**
     * Both the template's id and its name are stored in the draft.
     */
    private String template_id;
    private String template_name;
    /**
     * Shown in the row's name column.
     */
    private String client_name;
    private String address;
    /**
     * Shown beside the address in each row.
     */
    private String city;
    private String postal;
    private String country;
    /**
     * A single text field, and any split into two numbers is up to the caller.
     */
    private String lat_long;
    private String gps_address;
    private String year;
    /**
     * Size and its unit are separate texts, so area alone carries no unit.
     */
    private String area;
    private String area_unit;
    /**
     * Text only, and this class holds no image data itself.
     */
    private String image;
    private String additional_note;

    public String getInspection_id() {
        return inspection_id;
    }

    public void setInspection_id(String inspection_id) {
        this.inspection_id = inspection_id;
    }

    public String getInspection_date() {
        return inspection_date;
    }

    public void setInspection_date(String inspection_date) {
        this.inspection_date = inspection_date;
    }

    public String getReport_no() {
        return report_no;
    }

    public void setReport_no(String report_no) {
        this.report_no = report_no;
    }

    public String getInspector_name() {
        return inspector_name;
    }

    public void setInspector_name(String inspector_name) {
        this.inspector_name = inspector_name;
    }

    public String getLicense() {
        return license;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getWeather() {
        return weather;
    }

    public void setWeather(String weather) {
        this.weather = weather;
    }

    public String getInspection_type() {
        return inspection_type;
    }

    public void setInspection_type(String inspection_type) {
        this.inspection_type = inspection_type;
    }

    public String getTemplate_id() {
        return template_id;
    }

    public void setTemplate_id(String template_id) {
        this.template_id = template_id;
    }

    public String getTemplate_name() {
        return template_name;
    }

    public void setTemplate_name(String template_name) {
        this.template_name = template_name;
    }

    public String getClient_name() {
        return client_name;
    }

    public void setClient_name(String client_name) {
        this.client_name = client_name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPostal() {
        return postal;
    }

    public void setPostal(String postal) {
        this.postal = postal;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getLat_long() {
        return lat_long;
    }

    public void setLat_long(String lat_long) {
        this.lat_long = lat_long;
    }

    public String getGps_address() {
        return gps_address;
    }

    public void setGps_address(String gps_address) {
        this.gps_address = gps_address;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getArea_unit() {
        return area_unit;
    }

    public void setArea_unit(String area_unit) {
        this.area_unit = area_unit;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getAdditional_note() {
        return additional_note;
    }

    public void setAdditional_note(String additional_note) {
        this.additional_note = additional_note;
    }
}
