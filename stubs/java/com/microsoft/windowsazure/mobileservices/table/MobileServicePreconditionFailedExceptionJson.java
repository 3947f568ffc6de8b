/*
 * Stand-in for the Azure Mobile Apps Android client's MobileServicePreconditionFailedExceptionJson,
 * written for this project: the server refused a push with 409 or 412 and sent its own copy of
 * the item.
 */
package com.microsoft.windowsazure.mobileservices.table;

import com.google.gson.JsonObject;

public class MobileServicePreconditionFailedExceptionJson extends Exception {

    private final JsonObject mValue;

    public MobileServicePreconditionFailedExceptionJson(String message, JsonObject value) {
        super(message);
        mValue = value;
    }

    public JsonObject getValue() {
        return mValue;
    }
}
