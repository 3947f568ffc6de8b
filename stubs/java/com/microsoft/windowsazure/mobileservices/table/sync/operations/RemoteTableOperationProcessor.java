/*
 * Stand-in for the Azure Mobile Apps Android client's RemoteTableOperationProcessor, written for
 * this project: it performs a queued operation as an HTTP call, sending the item as the local
 * store holds it now.
 */
package com.microsoft.windowsazure.mobileservices.table.sync.operations;

import com.google.gson.JsonObject;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.table.MobileServiceJsonTable;
import com.microsoft.windowsazure.mobileservices.table.MobileServicePreconditionFailedExceptionJson;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.SQLiteLocalStore;

import java.io.IOException;

public class RemoteTableOperationProcessor {

    private final MobileServiceClient mClient;
    private final SQLiteLocalStore mStore;

    public RemoteTableOperationProcessor(MobileServiceClient client, SQLiteLocalStore store) {
        mClient = client;
        mStore = store;
    }

    JsonObject process(TableOperation operation) throws IOException, MobileServicePreconditionFailedExceptionJson {
        MobileServiceJsonTable table = mClient.getTable(operation.getTableName());
        if (operation.getKind() == TableOperation.Kind.Delete) {
            table.delete(operation.getItemId());
            return null;
        }
        JsonObject item = mStore.lookup(operation.getTableName(), operation.getItemId());
        if (item == null) {
            // Deleted locally since; the delete queued after this operation goes to the server.
            return null;
        }
        return operation.getKind() == TableOperation.Kind.Insert ? table.insert(item) : table.update(item);
    }
}
