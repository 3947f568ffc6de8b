/*
 * Stand-in for the Azure Mobile Apps Android client's MobileServiceSyncContext, written for this
 * project: one per client, it holds the local store and the sync handler given to initialize (a
 * later initialize replaces both), and pushes the queued operations in order.
 */
package com.microsoft.windowsazure.mobileservices.table.sync;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.SQLiteLocalStore;
import com.microsoft.windowsazure.mobileservices.table.sync.operations.RemoteTableOperationProcessor;
import com.microsoft.windowsazure.mobileservices.table.sync.operations.TableOperation;
import com.microsoft.windowsazure.mobileservices.table.sync.push.MobileServicePushCompletionResult;
import com.microsoft.windowsazure.mobileservices.table.sync.synchandler.MobileServiceSyncHandler;
import com.microsoft.windowsazure.mobileservices.table.sync.synchandler.MobileServiceSyncHandlerException;

public class MobileServiceSyncContext {

    // Several clients may push the same store file at once; one push at a time sends each
    // operation once.
    private static final Object PUSH_LOCK = new Object();

    private final MobileServiceClient mClient;
    private volatile SQLiteLocalStore mStore;
    private volatile MobileServiceSyncHandler mHandler;

    public MobileServiceSyncContext(MobileServiceClient client) {
        mClient = client;
    }

    public boolean isInitialized() {
        return mStore != null;
    }

    public ListenableFuture<Void> initialize(SQLiteLocalStore store, MobileServiceSyncHandler handler) {
        mHandler = handler;
        mStore = store;
        return Futures.immediateFuture(null);
    }

    /**
     * Sends the queued operations, oldest first, on a background thread. The first one that fails
     * fails the push and stays queued with all after it.
     */
    public ListenableFuture<Void> push() {
        return mClient.getExecutor().submit(() -> {
            pushNow();
            return null;
        });
    }

    SQLiteLocalStore getStore() {
        SQLiteLocalStore store = mStore;
        if (store == null) {
            throw new IllegalStateException("The sync context is not initialized");
        }
        return store;
    }

    void pushNow() throws MobileServiceSyncHandlerException {
        SQLiteLocalStore store = getStore();
        MobileServiceSyncHandler handler = mHandler;
        synchronized (PUSH_LOCK) {
            RemoteTableOperationProcessor processor = new RemoteTableOperationProcessor(mClient, store);
            try {
                for (TableOperation operation : store.readOperations()) {
                    store.completeOperation(operation, handler.executeTableOperation(processor, operation));
                }
            } catch (MobileServiceSyncHandlerException | RuntimeException e) {
                handler.onPushComplete(new MobileServicePushCompletionResult(MobileServicePushCompletionResult.Status.Failed));
                throw e;
            }
            handler.onPushComplete(new MobileServicePushCompletionResult(MobileServicePushCompletionResult.Status.Complete));
        }
    }
}
