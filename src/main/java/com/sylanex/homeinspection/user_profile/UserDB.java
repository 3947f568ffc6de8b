/*
 * Wraps an Azure Mobile Apps offline sync table for the signed-in user's profile. The constructor
 * reads the email from preferences, builds queries on that id, and sets up a SQLite local store
 * and a sync context with a conflict handler. Reads go only to the local table. save and update
 * first write locally, then call userSync, which pushes queued changes and pulls the user's row on
 * a background thread. A read straight after a write therefore sees the local change, while server
 * changes appear only once a sync has finished.
 */
package com.sylanex.homeinspection.user_profile;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sylanex.homeinspection.util.AzureClient;
import com.sylanex.homeinspection.util.SharedValue;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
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
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Data access for the user's "Home_User" profile row, whose id is the user's email.
 */
public class UserDB {

    /**
     * This local read query finds the row whose id is the stored email; getUserProfileModel uses
     * it.
     */
    private Query query;
    /**
     * A new client is built in userList. Its sync context serves the push in userSync, and the
     * client itself serves the server lookup in the conflict handler.
     */
    protected MobileServiceClient mUser;
    protected MobileServiceSyncTable<Home_User> userTable;
    protected Query mPullQueryUser;
    String userEmail;
    private Context context;

    /**
     * All setup runs here, including a blocking wait for the sync context to initialise, so the
     * constructor returns only after the local store is ready or the setup has failed.
     */
    public UserDB(Context c) {
        context = c;
        userList();
    }

    public void userList() {

        userEmail = new SharedValue(context).getValue("userEmail", null);

        query = QueryOperations.field("id").eq(userEmail);

        try {

            AzureClient azureClient = new AzureClient(context);
            try {
                mUser = azureClient.getAzureClient();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            // The pull fetches only the row whose id equals the user's email.
            mPullQueryUser = mUser.getTable(Home_User.class).where()
                    .field("id").eq(userEmail);

            // The local database is named "Home_User", version 1. The table definition below names
            // every column Home_User serializes, and it is registered before the sync context is
            // initialised with this store.
            SQLiteLocalStore localStore = new SQLiteLocalStore(mUser.getContext(), "Home_User", null, 1);
            ConflictResolvingSyncHandler handler = new ConflictResolvingSyncHandler();
            MobileServiceSyncContext syncContext = mUser.getSyncContext();

            Map<String, ColumnDataType> tableDefinition = new HashMap<String, ColumnDataType>();
            tableDefinition.put("id", ColumnDataType.String);
            tableDefinition.put("master_email", ColumnDataType.String);
            tableDefinition.put("country", ColumnDataType.String);
            tableDefinition.put("company_address", ColumnDataType.String);
            tableDefinition.put("company_name", ColumnDataType.String);
            tableDefinition.put("contact", ColumnDataType.String);
            tableDefinition.put("inspector_name", ColumnDataType.String);
            tableDefinition.put("company_email", ColumnDataType.String);
            tableDefinition.put("company_website", ColumnDataType.String);
            tableDefinition.put("currency", ColumnDataType.String);
            tableDefinition.put("license", ColumnDataType.String);
            tableDefinition.put("pay_flag", ColumnDataType.String);

            localStore.defineTable("Home_User", tableDefinition);

            // get() waits for initialisation, so userTable is assigned only once the store is
            // ready. If anything above throws, the failure is logged and userTable keeps its
            // default null.
            syncContext.initialize(localStore, handler).get();
            userTable = mUser.getSyncTable(Home_User.class);

        } catch (Exception e) {
            Log.i("errorAvd", "" + e.getMessage());
        }

    }

    /**
     * Pending local changes are pushed before the user's row is pulled, on a new background thread
     * each call.
     */
    public void userSync() {

        // Each call creates its own single-thread executor. shutdown() still lets the submitted
        // task run, and the thread ends once that task finishes.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {

                    // The push sends every operation queued in the sync context through
                    // ConflictResolvingSyncHandler. The pull that follows replaces the local copy
                    // of the user's row with the server's copy.
                    mUser.getSyncContext().push().get();
                    userTable.pull(mPullQueryUser).get();

                } catch (Exception e) {
                    Log.i("ex", "" + e.getMessage());
                }
            }
        });
        executor.shutdown();
    }

    /**
     * When a push hits a precondition-failed conflict, the server's copy is returned in place of
     * the local change, so the server version wins.
     */
    private class ConflictResolvingSyncHandler implements MobileServiceSyncHandler {
        @Override
        public JsonObject executeTableOperation(RemoteTableOperationProcessor processor, TableOperation operation) throws MobileServiceSyncHandlerException {

            JsonObject result = null;
            MobileServicePreconditionFailedExceptionJson preconditionJsonException = null;
            try {
                result = operation.accept(processor);
            } catch (MobileServicePreconditionFailedExceptionJson ex) {
                preconditionJsonException = ex;
            } catch (Throwable ex) {
                if (!(ex.getCause() instanceof MobileServicePreconditionFailedExceptionJson)) {
                    throw new MobileServiceSyncHandlerException(ex);
                }
                preconditionJsonException = (MobileServicePreconditionFailedExceptionJson) ex.getCause();
            }
            if (preconditionJsonException != null) {
                // The exception's value is the server's current item. If it carries none, the item
                // is fetched by table name and id, and a failed fetch aborts the push.
                result = preconditionJsonException.getValue();
                if (result == null) {
                    try {
                        result = mUser.getTable(operation.getTableName()).lookUp(operation.getItemId()).get();
                    } catch (Exception ex) {
                        throw new MobileServiceSyncHandlerException(ex);
                    }
                }
            }
            return result;
        }

        @Override
        public void onPushComplete(MobileServicePushCompletionResult result) throws MobileServiceSyncHandlerException {
        }
    }

    /**
     * The user's row, or a new empty Home_User when there is none or the read fails.
     */
    public Home_User getUserProfileModel() {
        Home_User temp = new Home_User();

        try {
            // read(query) returns the matching local rows. get(0) throws on an empty result, and
            // the catch turns that into the empty instance.
            temp = userTable.read(query).get().get(0);
        } catch (Exception e) {
            Log.i("name3", "" + e);
        }

        return temp;
    }

    /**
     * As getUserProfileModel, with the company fields "" rather than null, since ServiceOrderPDF
     * compares them with "".
     */
    public Home_User getUserProfileData() {
        Home_User temp = getUserProfileModel();
        // Only these four company fields get defaults. Inspector name, license, contact, country
        // and currency can still be null.
        if (temp.getCompany_name() == null) temp.setCompany_name("");
        if (temp.getCompany_address() == null) temp.setCompany_address("");
        if (temp.getCompany_email() == null) temp.setCompany_email("");
        if (temp.getCompany_website() == null) temp.setCompany_website("");
        return temp;
    }

    public void save(Home_User m) {
        try {
            // If insert throws, the exception is logged and userSync is not called.
            userTable.insert(m).get();
            userSync();
        } catch (Exception e) {
            Log.i("ex", "" + e.getMessage());
        }
    }

    /**
     * FillUserProfile saves a new Home_User without pay_flag, so the stored flag is carried over;
     * otherwise editing the profile would clear the trial's pay gate.
     */
    public void update(Home_User m) {
        if (m.getPay_flag() == null) {
            // Example: the edited profile has a null flag and the stored row has "1", so "1" is
            // written back. If no row is stored, the flag stays null.
            m.setPay_flag(getUserProfileModel().getPay_flag());
        }
        try {
            userTable.update(m).get();
            userSync();
        } catch (Exception e) {
            Log.i("ex", "" + e);
        }
    }
}
