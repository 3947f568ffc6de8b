/*
 * Stand-in for the Azure Mobile Apps Android client's MobileServiceSyncTable, written for this
 * project: typed access to one table of the sync context's local store. Items become rows through
 * Gson, by their @SerializedName names. Local reads and writes complete at once; every write is
 * queued for the next push. pull fetches rows from the server on a background thread.
 */
package com.microsoft.windowsazure.mobileservices.table.sync;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.MobileServiceList;
import com.microsoft.windowsazure.mobileservices.table.query.Query;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.SQLiteLocalStore;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MobileServiceSyncTable<E> {

    // Nulls are kept so that an update clears the columns whose fields were cleared.
    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final String mName;
    private final Class<E> mClazz;
    private final MobileServiceClient mClient;

    public MobileServiceSyncTable(String name, Class<E> clazz, MobileServiceClient client) {
        mName = name;
        mClazz = clazz;
        mClient = client;
    }

    /** Stores a new item, with a random id when it has none; returns the stored item. */
    public ListenableFuture<E> insert(E item) {
        try {
            JsonObject json = GSON.toJsonTree(item).getAsJsonObject();
            if (!json.has("id") || json.get("id").isJsonNull()) {
                json.addProperty("id", UUID.randomUUID().toString());
            }
            mClient.getSyncContext().getStore().insert(mName, json);
            return Futures.immediateFuture(GSON.fromJson(json, mClazz));
        } catch (RuntimeException e) {
            return Futures.immediateFailedFuture(e);
        }
    }

    public ListenableFuture<E> update(E item) {
        try {
            JsonObject json = GSON.toJsonTree(item).getAsJsonObject();
            mClient.getSyncContext().getStore().update(mName, json);
            return Futures.immediateFuture(GSON.fromJson(json, mClazz));
        } catch (RuntimeException e) {
            return Futures.immediateFailedFuture(e);
        }
    }

    /** Deletes the item with the given item's id. */
    public ListenableFuture<Void> delete(E item) {
        try {
            String id = GSON.toJsonTree(item).getAsJsonObject().get("id").getAsString();
            mClient.getSyncContext().getStore().delete(mName, id);
            return Futures.immediateFuture(null);
        } catch (RuntimeException e) {
            return Futures.immediateFailedFuture(e);
        }
    }

    /** The local items matching the query; getTotalCount counts them without the query's top. */
    public ListenableFuture<MobileServiceList<E>> read(Query query) {
        try {
            SQLiteLocalStore store = mClient.getSyncContext().getStore();
            List<E> items = new ArrayList<>();
            for (JsonObject row : store.read(mName, query)) {
                items.add(GSON.fromJson(row, mClazz));
            }
            return Futures.immediateFuture(new MobileServiceList<>(items, store.count(mName, query)));
        } catch (RuntimeException e) {
            return Futures.immediateFailedFuture(e);
        }
    }

    /**
     * Pushes first when this table has queued changes, then fetches the server's items matching
     * the query and stores them; items changed locally since are left as they are.
     */
    public ListenableFuture<Void> pull(Query query) {
        MobileServiceSyncContext syncContext = mClient.getSyncContext();
        return mClient.getExecutor().submit(() -> {
            SQLiteLocalStore store = syncContext.getStore();
            if (store.hasOperations(mName)) {
                syncContext.pushNow();
            }
            for (JsonElement item : mClient.getTable(mName).select(query)) {
                store.merge(mName, item.getAsJsonObject());
            }
            return null;
        });
    }
}
