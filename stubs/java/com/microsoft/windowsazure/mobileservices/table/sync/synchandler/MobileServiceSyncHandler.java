/*
 * Stand-in for the Azure Mobile Apps Android client's MobileServiceSyncHandler, written for this
 * project: a push passes each queued operation through executeTableOperation, which performs it
 * with operation.accept(processor) and returns the item to keep locally, then calls
 * onPushComplete.
 */
package com.microsoft.windowsazure.mobileservices.table.sync.synchandler;

import com.google.gson.JsonObject;
import com.microsoft.windowsazure.mobileservices.table.sync.operations.RemoteTableOperationProcessor;
import com.microsoft.windowsazure.mobileservices.table.sync.operations.TableOperation;
import com.microsoft.windowsazure.mobileservices.table.sync.push.MobileServicePushCompletionResult;

public interface MobileServiceSyncHandler {

    JsonObject executeTableOperation(RemoteTableOperationProcessor processor, TableOperation operation)
            throws MobileServiceSyncHandlerException;

    void onPushComplete(MobileServicePushCompletionResult result) throws MobileServiceSyncHandlerException;
}
