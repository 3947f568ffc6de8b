/*
 * Holds one user profile record as plain string fields, each tagged with the JSON name Gson uses
 * when the Azure sync table writes the row to the server and to the local SQLite store. UserDB
 * reads, inserts and updates instances of this class. Each field matches a string column that
 * UserDB defines for its local table, so a new field also needs a matching column there.
 */
package com.sylanex.homeinspection.user_profile;

import com.google.gson.annotations.SerializedName;

/**
 * The user's profile row of the "Home_User" table; its id is the user's email. pay_flag "1"
 * means the account must pay once the trial is over.
 */
public class Home_User {
    /**
     * Serialized as "id", the row key. Both of UserDB's queries match this key against the stored
     * user email.
     */
    @SerializedName("id")
    private String mId;

    @SerializedName("master_email")
    private String master_email;

    @SerializedName("country")
    private String country;

    @SerializedName("company_address")
    private String company_address;

    @SerializedName("company_name")
    private String company_name;

    @SerializedName("contact")
    private String contact;

    @SerializedName("inspector_name")
    private String inspector_name;

    @SerializedName("company_email")
    private String company_email;

    @SerializedName("company_website")
    private String company_website;

    @SerializedName("currency")
    private String currency;

    @SerializedName("license")
    private String license;

    /**
     * Kept as a string. When an edited profile arrives with this field null, UserDB.update copies
     * in the stored value.
     */
    @SerializedName("pay_flag")
    private String pay_flag;

    /**
     * Every field starts as null. UserDB.getUserProfileModel returns an instance like this when it
     * reads no row, and getUserProfileData then sets four company fields to "".
     */
    public Home_User() {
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

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCompany_address() {
        return company_address;
    }

    public void setCompany_address(String company_address) {
        this.company_address = company_address;
    }

    public String getCompany_name() {
        return company_name;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getInspector_name() {
        return inspector_name;
    }

    public void setInspector_name(String inspector_name) {
        this.inspector_name = inspector_name;
    }

    public String getCompany_email() {
        return company_email;
    }

    public void setCompany_email(String company_email) {
        this.company_email = company_email;
    }

    public String getCompany_website() {
        return company_website;
    }

    public void setCompany_website(String company_website) {
        this.company_website = company_website;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getLicense() {
        return license;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public String getPay_flag() {
        return pay_flag;
    }

    public void setPay_flag(String pay_flag) {
        this.pay_flag = pay_flag;
    }
}
