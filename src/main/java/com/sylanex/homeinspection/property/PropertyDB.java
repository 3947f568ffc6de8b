/*
 * Keeps the signed-in user's Home_Property rows in a local SQLite store that the Azure Mobile Apps
 * sync context keeps in step with the server. The constructor runs propertyList, which defines the
 * local table, initialises the sync context with ConflictResolvingSyncHandler and gets the sync
 * table that every other method uses. Reads go only to the local table. save, update and delete
 * first change the local table and then start propertySync, which pushes queued changes and pulls
 * this user's rows on a background thread. The public methods catch their exceptions and log them,
 * so a failure shows up as an empty list, a zero count or a blank model.
 */
package com.sylanex.homeinspection.property;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sylanex.homeinspection.util.AzureClient;
import com.sylanex.homeinspection.util.SharedValue;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.MobileServiceList;
import com.microsoft.windowsazure.mobileservices.table.MobileServicePreconditionFailedExceptionJson;
import com.microsoft.windowsazure.mobileservices.table.query.Query;
import com.microsoft.windowsazure.mobileservices.table.query.QueryOperations;
import com.microsoft.windowsazure.mobileservices.table.query.QueryOrder;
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

public class PropertyDB {

    /**
     * Read once in the constructor from SharedValue; only the pull filter in propertySync uses it,
     * while query takes the email from the "PIM" preferences.
     */
    private String userEmail;
    SharedValue shared;
    protected MobileServiceClient mProperty;
    /**
     * Built once per instance in propertyList and shared by getCount and getAllPropertyList, so
     * both see the same rows: at most 1000 of them, newest unix_time first.
     */
    private Query query;
    /**
     * Stays null if propertyList fails; every method that uses it then throws inside its own try
     * block, so reads return empty results and writes do nothing.
     */
    protected MobileServiceSyncTable<Home_Property> PropertyTable;
    private Context context;

    /**
     * All setup, including the blocking store initialisation, runs on the calling thread, so each
     * new instance waits until the local store is ready.
     */
    public PropertyDB(Context context) {
        shared = new SharedValue(context);
        userEmail = shared.getValue("userEmail", null);
        this.context = context;
        propertyList(); //sync with mobile azure
    }

    public void propertyList() {

        SharedPreferences prefs = context.getSharedPreferences("PIM", Context.MODE_PRIVATE);
        String savedUserEmail = prefs.getString("userEmail", null);
        query = QueryOperations.field("master_email").
                eq(savedUserEmail).top(1000).orderBy("unix_time", QueryOrder.Descending);
        try {
            AzureClient azureClient = new AzureClient(context);
            try {
                // If the URL is malformed, mProperty stays null and the next statement throws a
                // NullPointerException, which the outer catch logs, so no table is defined.
                mProperty = azureClient.getAzureClient();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            SQLiteLocalStore localStore = new SQLiteLocalStore(mProperty.getContext(), "Home_Property",
                    null, 5);
            ConflictResolvingSyncHandler handler = new ConflictResolvingSyncHandler();
            MobileServiceSyncContext syncContext = mProperty.getSyncContext();

            // unix_time is the only Integer column, so orderBy on it sorts by number rather than
            // as text; the other columns are strings, even year and area.
            Map<String, ColumnDataType> tableDefinition = new HashMap<>();
            tableDefinition.put("id", ColumnDataType.String);
            tableDefinition.put("master_email", ColumnDataType.String);
            tableDefinition.put("property_address", ColumnDataType.String);
            tableDefinition.put("town", ColumnDataType.String);
            tableDefinition.put("postcode", ColumnDataType.String);
            tableDefinition.put("country", ColumnDataType.String);
            tableDefinition.put("year_built", ColumnDataType.String);
            tableDefinition.put("square_footage", ColumnDataType.String);
            tableDefinition.put("area_unit", ColumnDataType.String);
            tableDefinition.put("client_name", ColumnDataType.String);
            tableDefinition.put("property_type", ColumnDataType.String);
            tableDefinition.put("unix_time", ColumnDataType.Integer);

            localStore.defineTable("Home_Property", tableDefinition);
            // get() blocks until the store is ready, and the handler given here receives every
            // later push, so the sync table must be fetched after this call.
            syncContext.initialize(localStore, handler).get();

            PropertyTable = mProperty.getSyncTable(Home_Property.class);

        } catch (Exception e) {
            Log.i("errorAvd", "" + e.getMessage());
        }
    }

    public void propertySync() {
        // Runs off the calling thread, so save, update and delete return before the server round
        // trip finishes. The executor is shut down once its task is done.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A fresh query without top(1000), filtered on the email read in the
                    // constructor.
                    Query query = QueryOperations.field("master_email").
                            eq(userEmail).orderBy("unix_time", QueryOrder.Descending);
                    // The push goes first so that queued local inserts, updates and deletes reach
                    // the server; the pull then writes this user's server rows into the local
                    // table.
                    mProperty.getSyncContext().push().get();
                    PropertyTable.pull(query).get();
                } catch (Exception e) {
                    Log.i("ex", "" + e);
                }
            }
        });
        // shutdown lets the submitted task finish but takes no new ones.
        executor.shutdown();
    }

    public int getCount(){
        int countx=0;
        try {
            // Reads every row the shared query matches, so the count is capped at 1000.
            MobileServiceList<Home_Property> result = PropertyTable.read(query).get();
            countx = result.size();
        } catch (Exception e) {
            Log.i("name3", "" + e);
        }
        return countx;
    }

    public ArrayList<Home_Property> getAllPropertyList() {
        ArrayList<Home_Property> propertyList = new ArrayList<>();
        try {
            MobileServiceList<Home_Property> result = PropertyTable.read(query).get();
            propertyList.addAll(result);
        } catch (Exception e) {
            Log.e("name3", "" + e);
        }
        return propertyList;
    }

    public Home_Property getPropertyModel(String propertyid) {
        Home_Property homeProperty = new Home_Property();
        try {
            Query query = QueryOperations.field("id").eq(propertyid);
            MobileServiceList<Home_Property> result = PropertyTable.read(query).get();
            // When no row has this id, get(0) throws and the catch returns the blank Home_Property
            // built above, never null.
            homeProperty = result.get(0);
        } catch (Exception e) {
            Log.i("name3", "" + e);
        }
        return homeProperty;
    }

    public void save(Home_Property item) {
        // Stamped only on insert, so a new row sorts to the top of the newest-first order.
        item.setUnix_time(shared.getTimeStamp());
        try {
            // get() waits for the local insert, so a read made right after save already sees the
            // row even though the server sync is still running.
            PropertyTable.insert(item).get();
            propertySync(); //sync with mobile azure
        } catch (Exception e) {
            Log.i("ex", "" + e);
        }
    }

    /**
     * unix_time is not restamped, so an edited row keeps its place in the newest-first order.
     */
    public void update(Home_Property item) {
        try {
            PropertyTable.update(item).get();
            propertySync();//sync with mobile azure
        } catch (Exception e) {
            Log.i("ex", "" + e);
        }
    }

    public void delete(Home_Property item) {
        try {
            // Only the id of the item is used to find the row, so callers may pass an item with
            // nothing else set.
            PropertyTable.delete(item).get();
            propertySync();//sync with mobile azure
        } catch (Exception e) {
            Log.i("ex", "" + e);
        }
    }

    /**
     * On a precondition failure, which means the server's copy differs from the one the local
     * change was based on, the push keeps the server's item instead of failing.
     */
    private class ConflictResolvingSyncHandler implements MobileServiceSyncHandler{

        @Override
        public JsonObject executeTableOperation(RemoteTableOperationProcessor processor, TableOperation operation)
                throws MobileServiceSyncHandlerException
        {

            JsonObject result = null;
            MobileServicePreconditionFailedExceptionJson serverException = null;

            try
            {
                // Sends the queued operation to the server and returns the server's JSON for the
                // item.
                result = operation.accept(processor);
            }
            catch (MobileServicePreconditionFailedExceptionJson e)
            {
                serverException = e;
            }
            catch (Throwable e)
            {
                // A failure that does not carry a precondition failure as its cause fails the
                // push, so the operation stays queued.
                if (!(e.getCause() instanceof MobileServicePreconditionFailedExceptionJson))
                {
                    // The failure goes back to the push, so the push fails.
                    throw new MobileServiceSyncHandlerException(e);
                }
                serverException = (MobileServicePreconditionFailedExceptionJson) e.getCause();
            }

            if (serverException != null)
            {
                JsonObject serverItem = serverException.getValue();
                if (serverItem == null)
                {
                    // The item was not returned in the exception.  Retrieve it from the server.
                    try {
                        // Fetches the current server row by the table name and id of the failed
                        // operation; if that lookup fails, the push fails too.
                        serverItem = mProperty.getTable(operation.getTableName()).lookUp(operation.getItemId()).get();
                    } catch (Exception e) {
                        throw new MobileServiceSyncHandlerException(e);
                    }
                }

                // keep the server version on conflict
                result = serverItem;

            }

            // For example, an update the server rejects as stale returns the server's JSON, and
            // the local edit is dropped in favour of it.
            return result;

        }

        /**
         * Nothing runs after a push completes.
         */
        @Override
        public void onPushComplete(MobileServicePushCompletionResult result) throws MobileServiceSyncHandlerException {
        }
    }
}
