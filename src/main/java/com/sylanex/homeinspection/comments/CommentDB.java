/*
 * Keeps one user's comments in an offline SQLite store that syncs with an Azure Mobile Apps table.
 * The constructor reads the user email from the "PIM" preferences, builds the client, defines the
 * local table and initializes the sync context. Every later read and write goes through the sync
 * table that setup leaves behind. Writes change the local store first and then start a background
 * push and pull through commentSync. Reads only query the local store, filtered by master_email.
 * The public methods log their errors instead of throwing them.
 */
package com.sylanex.homeinspection.comments;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sylanex.homeinspection.R;
import com.sylanex.homeinspection.util.AzureClient;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.MobileServiceList;
import com.microsoft.windowsazure.mobileservices.table.MobileServiceJsonTable;
import com.microsoft.windowsazure.mobileservices.table.MobileServicePreconditionFailedExceptionJson;
import com.microsoft.windowsazure.mobileservices.table.query.Query;
import com.microsoft.windowsazure.mobileservices.table.query.QueryOperations;
import com.microsoft.windowsazure.mobileservices.table.sync.MobileServiceSyncContext;
import com.microsoft.windowsazure.mobileservices.table.sync.MobileServiceSyncTable;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.ColumnDataType;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.SQLiteLocalStore;
import com.microsoft.windowsazure.mobileservices.table.sync.operations.RemoteTableOperationProcessor;
import com.microsoft.windowsazure.mobileservices.table.sync.operations.TableOperation;
import com.microsoft.windowsazure.mobileservices.table.sync.push.MobileServicePushCompletionResult;
import com.microsoft.windowsazure.mobileservices.table.sync.synchandler.MobileServiceSyncHandler;
import com.microsoft.windowsazure.mobileservices.table.sync.synchandler.MobileServiceSyncHandlerException;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CommentDB {
    protected MobileServiceClient mClient;
    /**
     * Local sync table for Home_Comment, assigned only as the last step of TermsList.
     */
    protected MobileServiceSyncTable<Home_Comment> TermsTable;
    /**
     * Server-side query used by pulls: rows whose master_email equals the stored user email.
     */
    protected Query mPullQueryClient;
    private Context context;
    String userEmail = null;
    /**
     * Same master_email filter, applied to reads of the local store.
     */
    private Query query;

    public CommentDB(Context ctx) {
        this.context = ctx;

        TermsList();
    }

    public void TermsList() {

        // getString returns null when no email has been saved, and that value goes into both
        // filters unchanged.
        SharedPreferences settings = context.getSharedPreferences("PIM", Context.MODE_PRIVATE);
        userEmail = settings.getString("userEmail", null);
        query = QueryOperations.field("master_email").eq(userEmail);
        try {

            AzureClient azureUrl = new AzureClient(context);

            try {
                mClient = azureUrl.getAzureClient();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            // Pull query built on the remote table, so a pull brings down only this user's rows.
            mPullQueryClient = mClient.getTable(Home_Comment.class)
                    .where().field("master_email").eq(userEmail);

            // Opens the SQLite database named Home_Comment at version 1 in the client's context.
            SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "Home_Comment", null, 1);

            ConflictResolvingSyncHandler syncHandler = new ConflictResolvingSyncHandler();

            MobileServiceSyncContext syncContext = mClient.getSyncContext();

            // Columns of the local table: id, comment and master_email, all strings. They are
            // defined before initialize, which sets the store up with the tables defined so far.
            Map<String, ColumnDataType> tableDefinition = new HashMap<String, ColumnDataType>();
            tableDefinition.put("id", ColumnDataType.String);
            tableDefinition.put("comment", ColumnDataType.String);
            tableDefinition.put("master_email", ColumnDataType.String);

            localStore.defineTable("Home_Comment", tableDefinition);

            // Blocks until the sync context is ready, and the sync table is fetched only after
            // this. The handler passed here decides how each pushed operation reaches the server.
            syncContext.initialize(localStore, syncHandler).get();


            TermsTable = mClient.getSyncTable(Home_Comment.class);


        } catch (Exception e) {
            Log.i("errorAvd", "" + e);
        }

    }

    /**
     * On a precondition failure the server copy becomes the result, replacing the local change. If
     * the failure carries no server item, it is looked up by id, and lookup errors are rethrown as
     * sync handler exceptions. Any other failure is rethrown as one too, so the push fails and the
     * operation stays queued.
     */
    private class ConflictResolvingSyncHandler implements MobileServiceSyncHandler {

        @Override
        public JsonObject executeTableOperation(RemoteTableOperationProcessor processor, TableOperation operation)
                throws MobileServiceSyncHandlerException {
            JsonObject result = null;
            MobileServicePreconditionFailedExceptionJson preConditionFailure = null;
            // accept runs the queued operation against the server through the processor and
            // returns the server's JSON for the item.
            try {
                result = operation.accept(processor);
            } catch (MobileServicePreconditionFailedExceptionJson jsonException) {
                preConditionFailure = jsonException;
            } catch (Throwable throwable) {
                // A precondition failure can also arrive as the cause of another exception. That
                // case is unwrapped and handled like the direct one.
                if (!(throwable.getCause() instanceof MobileServicePreconditionFailedExceptionJson)) {
                    throw new MobileServiceSyncHandlerException(throwable);
                }
                preConditionFailure = (MobileServicePreconditionFailedExceptionJson) throwable.getCause();
            }

            // On a conflict the server's version of the item wins
            if (preConditionFailure != null) {
                JsonObject serverItem = preConditionFailure.getValue();
                if (serverItem == null) {
                    try {

                        MobileServiceJsonTable table = mClient.getTable(operation.getTableName());
                        serverItem = table.lookUp(operation.getItemId()).get();
                    } catch (Exception e) {
                        throw new MobileServiceSyncHandlerException(e);
                    }
                }
                result = serverItem;
            }
            return result;
        }

        /**
         * Nothing runs after a push completes.
         */
        @Override
        public void onPushComplete(MobileServicePushCompletionResult result)
                throws MobileServiceSyncHandlerException {
        }
    }

    public void commentSync() {

        // Each call gets its own single-thread executor, shut down once its task is done. The
        // caller returns before the push and pull finish.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    // push sends all queued local changes, then the pull copies the server rows
                    // matching mPullQueryClient into the local store. Both get() calls block this
                    // worker thread, not the caller.
                    mClient.getSyncContext().push().get();
                    TermsTable.pull(mPullQueryClient).get();
                } catch (Exception e) {
                    Log.i("ex", "" + e);
                }
            }
        });
        executor.shutdown();


    }

    /**
     * The comment is written to the local store at once, tagged with the stored user email.
     * commentSync then sends it to the server in the background.
     */
    public void save(String text) {

        Home_Comment commentTable = new Home_Comment();
        commentTable.setMaster_email("" + userEmail);
        commentTable.setComment("" + text);


        try {
            TermsTable.insert(commentTable).get();
            commentSync();
        } catch (Exception e) {
            Log.i("ex", "" + e);
        }
    }

    /**
     * Reads only the local store, never the server, so it returns what the last pull and local
     * writes left there. On an error it returns the empty list.
     */
    public ArrayList<Home_Comment> getComments() {


        ArrayList<Home_Comment> list = new ArrayList<Home_Comment>();

        try {
            list.addAll(TermsTable.read(query).get());
        } catch (Exception e) {
            Log.i("name3", "" + e);
        }
        return list;
    }


    /**
     * CommentList calls this with an object that has only its id set.
     */
    public void delete(Home_Comment values) {
        try {

            TermsTable.delete(values).get();
            commentSync();
        } catch (Exception e) {
            Log.i("ex", "" + e);
        }

    }

    /**
     * Replaces the local row that has the item's id with the given values, then starts a sync.
     */
    protected void update(Home_Comment values) {
        try {

            TermsTable.update(values).get();
            commentSync();
        } catch (Exception e) {
            Log.i("ex", "" + e);
        }
    }

    public CommentAdapter getCommentListadap() {

        // Uses the comment_select_row layout, filled from the local store with the same filter as
        // getComments.
        CommentAdapter cmtAdap = new CommentAdapter(context, R.layout.comment_select_row);

        try {
            // Errors are only logged, so the adapter can come back empty.
            MobileServiceList<Home_Comment> comments = TermsTable.read(query).get();
            for (Home_Comment itemTerms : comments) {

                cmtAdap.add(itemTerms);

            }
        } catch (Exception e) {
            Log.i("name3", "" + e);
        }
        return cmtAdap;
    }

}
