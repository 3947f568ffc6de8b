/*
 * Stand-in for the Azure Mobile Apps Android client's TableOperation, written for this project: one
 * queued local insert, update or delete of an item, which a push hands to the sync handler.
 */
package com.microsoft.windowsazure.mobileservices.table.sync.operations;

import com.google.gson.JsonObject;

public class TableOperation {

    public enum Kind {
        Insert, Update, Delete
    }

    private final long mId;
    private final Kind mKind;
    private final String mTableName;
    private final String mItemId;

    public TableOperation(long id, Kind kind, String tableName, String itemId) {
        mId = id;
        mKind = kind;
        mTableName = tableName;
        mItemId = itemId;
    }

    /** Sends the operation to the server; returns the server's item, or null. */
    public JsonObject accept(RemoteTableOperationProcessor processor) throws Throwable {
        return processor.process(this);
    }

    /** The operation's place in the queue. */
    public long getId() {
        return mId;
    }

    public Kind getKind() {
        return mKind;
    }

    public String getTableName() {
        return mTableName;
    }

    public String getItemId() {
        return mItemId;
    }
}
