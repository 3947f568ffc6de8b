/*
 * Keeps one settings row per user in an Azure Mobile Apps offline sync table named
 * "Home_Settings", where the row id is the user's email. The constructor calls settingList. That
 * method reads the email from the "PIM" preferences, builds the client and pull query, defines and
 * initializes the SQLite local store with a conflict handler, and then gets the sync table.
 * getSetting and getSettings read the local store. insert and update write locally and then call
 * settingSync, which pushes and pulls on a background thread.
 */
package com.sylanex.homeinspection.settings;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sylanex.homeinspection.util.AzureClient;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SettingDB {

    /**
     * Built in settingList and used by getSetting; it matches the row whose id equals the user's
     * email.
     */
    private Query query;
    protected MobileServiceClient mSetting;
    protected MobileServiceSyncTable<Home_Settings> settingTable;
    /**
     * Limits pulls to the single row keyed by the user's email.
     */
    protected Query mPullQuerySetting;
    String userEmail;
    private Context context;

    public SettingDB(Context c) {
        context = c;
        settingList();
    }

    /**
     * If any step fails, the error is only logged and settingTable may stay null. Later reads and
     * writes then catch the resulting exception and return their defaults: a new Home_Settings, an
     * empty list, or a logged message. Calling it again re-reads the email and rebuilds the client
     * and store.
     */
    public void settingList() {

        userEmail = context.getSharedPreferences("PIM", Context.MODE_PRIVATE).getString("userEmail", null);

        query = QueryOperations.field("id").eq(userEmail);

        try {

            AzureClient azureClient = new AzureClient(context);
            try {
                mSetting = azureClient.getAzureClient();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            mPullQuerySetting = mSetting.getTable(Home_Settings.class).where()
                    .field("id").eq(userEmail);

            // Local SQLite database named "Home_Settings", schema version 2; every column is
            // declared as a string.
            SQLiteLocalStore localStore = new SQLiteLocalStore(mSetting.getContext(), "Home_Settings", null, 2);
            ConflictResolvingSyncHandler handler = new ConflictResolvingSyncHandler();
            MobileServiceSyncContext syncContext = mSetting.getSyncContext();

            Map<String, ColumnDataType> tableDefinition = new HashMap<String, ColumnDataType>();
            tableDefinition.put("id", ColumnDataType.String);
            tableDefinition.put("report_header", ColumnDataType.String);
            tableDefinition.put("report_font", ColumnDataType.String);
            tableDefinition.put("footer_left", ColumnDataType.String);
            tableDefinition.put("footer_right", ColumnDataType.String);
            tableDefinition.put("logo", ColumnDataType.String);
            tableDefinition.put("report_prefix", ColumnDataType.String);
            tableDefinition.put("report_start_no", ColumnDataType.String);
            tableDefinition.put("report_layout", ColumnDataType.String);
            tableDefinition.put("condition1", ColumnDataType.String);
            tableDefinition.put("condition2", ColumnDataType.String);
            tableDefinition.put("condition3", ColumnDataType.String);
            tableDefinition.put("unit", ColumnDataType.String);
            tableDefinition.put("report_introduction", ColumnDataType.String);
            tableDefinition.put("report_conclusion", ColumnDataType.String);
            tableDefinition.put("introduction_flag", ColumnDataType.String);
            tableDefinition.put("conclusion_flag", ColumnDataType.String);

            localStore.defineTable("Home_Settings", tableDefinition);

            // Blocks until the store is ready. The sync table is fetched only after this succeeds.
            syncContext.initialize(localStore, handler).get();
            settingTable = mSetting.getSyncTable(Home_Settings.class);


        } catch (Exception e) {
            Log.i("errorAvd", ""+e.getMessage());
        }

    }

    /**
     * Same pattern as a one-shot background sync: push queued changes first, then pull the user's
     * row. The executor thread ends after this single task.
     */
    public void settingSync() {

        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {

                    mSetting.getSyncContext().push().get();
                    settingTable.pull(mPullQuerySetting).get();

                } catch (Exception e) {
                    Log.i("robin", ""+e.getMessage());
                }
            }
        });
        executor.shutdown();
    }

    /**
     * On a version conflict it returns the server's copy, fetching the item by id when the
     * conflict carries none, instead of failing the push. onPushComplete ignores the result.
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
                // A conflict can arrive wrapped in another exception, so a precondition-failure cause
                // is taken as the conflict; any other failure fails the push and keeps the operation.
                if (!(ex.getCause() instanceof MobileServicePreconditionFailedExceptionJson)) {
                    throw new MobileServiceSyncHandlerException(ex);
                }
                preconditionJsonException = (MobileServicePreconditionFailedExceptionJson) ex.getCause();
            }
            if (preconditionJsonException != null) {
                result = preconditionJsonException.getValue();
                if (result == null) {
                    // no server copy in the conflict, fetch the current item from the server
                    try {
                        result = mSetting.getTable(operation.getTableName()).lookUp(operation.getItemId()).get();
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
     * Returns the first matching row. With no row, get(0) throws, the exception is swallowed, and
     * a new Home_Settings with default field values is returned.
     */
    public Home_Settings getSetting() {
        Home_Settings temp = new Home_Settings();

        try {
            final List<Home_Settings> settingList = settingTable.read(query).get();

            temp = settingList.get(0);

        } catch (final Exception exception) {

        }

        return temp;
    }

    /**
     * Reads the user's row again with a fresh query and returns an empty list if the read fails.
     */
    public List<Home_Settings> getSettings() {
        List<Home_Settings> temp = new ArrayList<>();

        try {
            Query query = QueryOperations.field("id").eq(userEmail);
            temp.addAll(settingTable.read(query).get());

        } catch (Exception e) {
            Log.i("name3", ""+e);

        }

        return temp;
    }

    /**
     * No fields are stamped here. Unless the caller sets the id to the user's email, the row will
     * be neither read back by getSetting nor pulled by settingSync.
     */
    public void insert(Home_Settings m) {
        try {
            settingTable.insert(m).get();
            settingSync();

        } catch (Exception e) {
            Log.i("casey", ""+e.getMessage());
        }
    }

    /**
     * Writes locally and then starts a sync. If the local update throws, no sync is started.
     */
    public void update(Home_Settings m) {
        try {

            settingTable.update(m).get();

            settingSync();

        } catch (Exception e) {
            Log.i("ex", ""+e);
        }
    }
}
