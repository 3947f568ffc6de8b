/*
 * Data holder for one saved comment text and the master_email it belongs to, with each field
 * mapped to its JSON key for Gson by @SerializedName.
 */
package com.sylanex.homeinspection.comments;

import com.google.gson.annotations.SerializedName;

/**
 * A saved comment of the "Home_Comment" table.
 */
public class Home_Comment {
    /**
     * The id is kept as text, not as a number.
     */
    @SerializedName("id")
    private String mId;

    @SerializedName("comment")
    private String comment;

    @SerializedName("master_email")
    private String master_email;

    public Home_Comment() {
    }

    public String getmId() {
        return mId;
    }

    public void setmId(String mId) {
        this.mId = mId;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getMaster_email() {
        return master_email;
    }

    public void setMaster_email(String master_email) {
        this.master_email = master_email;
    }
}
