/*
 * Gson model for one property row, with each field bound to a JSON key through SerializedName. The
 * no-argument constructor plus a getter and setter per field lets a row be read, edited and
 * written back. Every value is text except unix_time, which may be absent from a row.
 */
package com.sylanex.homeinspection.property;

import com.google.gson.annotations.SerializedName;

/**
 * A property (client and address) of the "Home_Property" table.
 */
public class Home_Property {
    /**
     * Row id as text, accessed through getmId and setmId.
     */
    @SerializedName("id")
    private String mId;

    @SerializedName("master_email")
    private String master_email;

    @SerializedName("property_address")
    private String property_address;

    @SerializedName("town")
    private String town;

    @SerializedName("postcode")
    private String postcode;

    @SerializedName("country")
    private String country;

    /**
     * year_built and square_footage are text, so they display exactly as stored; their accessors
     * use capitalised names such as getYear_Built.
     */
    @SerializedName("year_built")
    private String year_built;

    @SerializedName("square_footage")
    private String square_footage;

    /**
     * Shown after the square footage in PropertyAdapter's row, e.g. "1200 sqft".
     */
    @SerializedName("area_unit")
    private String area_unit;

    @SerializedName("client_name")
    private String client_name;

    @SerializedName("property_type")
    private String property_type;

    /**
     * A boxed Integer, so a row without this key stays null here rather than reading as 0 at parse
     * time.
     */
    @SerializedName("unix_time")
    private Integer unix_time;

    /**
     * Gson can build instances through this constructor and then fill the fields by key.
     */
    public Home_Property() {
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

    public String getProperty_address() {
        return property_address;
    }

    public void setProperty_address(String property_address) {
        this.property_address = property_address;
    }

    public String getTown() {
        return town;
    }

    public void setTown(String town) {
        this.town = town;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getYear_Built() {
        return year_built;
    }

    public void setYear_Built(String year_built) {
        this.year_built = year_built;
    }

    public String getSquare_Footage() {
        return square_footage;
    }

    public void setSquare_Footage(String square_footage) {
        this.square_footage = square_footage;
    }

    public String getArea_unit() {
        return area_unit;
    }

    public void setArea_unit(String area_unit) {
        this.area_unit = area_unit;
    }

    public String getClient_name() {
        return client_name;
    }

    public void setClient_name(String client_name) {
        this.client_name = client_name;
    }

    public String getProperty_type() {
        return property_type;
    }

    public void setProperty_type(String property_type) {
        this.property_type = property_type;
    }

    /**
     * 0 for a row that has none, since PropertyList sorts on it as an int.
     */
    public int getUnix_time() {
        // Example: a row parsed without unix_time returns 0, so it comes before every positive
        // time in an ascending sort.
        return unix_time == null ? 0 : unix_time;
    }

    /**
     * Accepts null, which getUnix_time reads back as 0.
     */
    public void setUnix_time(Integer unix_time) {
        this.unix_time = unix_time;
    }
}
