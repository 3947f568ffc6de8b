/*
 * Stand-in for the Azure Mobile Apps Android client's MobileServicePushCompletionResult, written
 * for this project: how a push ended, handed to the sync handler's onPushComplete.
 */
package com.microsoft.windowsazure.mobileservices.table.sync.push;

public class MobileServicePushCompletionResult {

    public enum Status {
        Complete, Failed
    }

    private final Status mStatus;

    public MobileServicePushCompletionResult(Status status) {
        mStatus = status;
    }

    public Status getStatus() {
        return mStatus;
    }
}
