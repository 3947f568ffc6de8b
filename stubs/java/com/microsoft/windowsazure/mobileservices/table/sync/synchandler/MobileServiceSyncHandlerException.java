/*
 * Stand-in for the Azure Mobile Apps Android client's MobileServiceSyncHandlerException, written
 * for this project: a sync handler could not complete an operation; the push fails.
 */
package com.microsoft.windowsazure.mobileservices.table.sync.synchandler;

public class MobileServiceSyncHandlerException extends Exception {

    public MobileServiceSyncHandlerException(Throwable cause) {
        super(cause);
    }
}
