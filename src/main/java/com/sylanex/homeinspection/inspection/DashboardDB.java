/*
 * Keeps the signed-in user's inspection dashboard rows in an offline SQLite store that syncs with
 * an Azure Mobile Apps table. The constructor sets up the client, the local table and the sync
 * context, and every other method needs that setup to have succeeded. Reads query only the local
 * store. Writes change the local store and then start a background push followed by a pull. The
 * list and count queries filter on the email read from preferences at setup time, and on a push
 * conflict the nested handler takes the server's copy.
 */
package com.sylanex.homeinspection.inspection;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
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
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DashboardDB {
    /**
     * Stays null when setup fails. Most reads then return empty results, and writes end in their
     * own catch blocks.
     */
    protected MobileServiceSyncTable<Home_Dashboard> dashboardTable;
    protected MobileServiceClient mClientlogin;
    SharedValue shared;
    /**
     * Read once during setup; a later change to the stored email is not seen until dashboardList
     * runs again, and a missing key leaves it null.
     */
    String userEmail;
    private Context context;


    /**
     * Setup blocks the calling thread until the sync context has initialised the local store.
     */
    public DashboardDB(Context context){
        this.shared = new SharedValue(context);
        this.context = context;
        dashboardList();
    }

    public void dashboardList(){
        SharedPreferences sharedPref = context.getSharedPreferences("PIM", Context.MODE_PRIVATE);
        userEmail = sharedPref.getString("userEmail", null);
        try{
            AzureClient clientFactory = new AzureClient(context);
            try {
                mClientlogin = clientFactory.getAzureClient();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            // If the client could not be built above, mClientlogin is null and this call throws;
            // the outer catch only logs it, leaving dashboardTable null.
            SQLiteLocalStore localStore = new SQLiteLocalStore(mClientlogin.getContext(), "Home_Dashboard", null, 7);
            ConflictResolvingSyncHandler handler = new ConflictResolvingSyncHandler();
            MobileServiceSyncContext syncContext = mClientlogin.getSyncContext();

            // Column types for the local table, keyed by the names Home_Dashboard serialises.
            // unix_time is the only Integer column and is the sort key in the dashboard queries.
            Map<String, ColumnDataType> tableDefinition = new HashMap<>();
            tableDefinition.put("id", ColumnDataType.String);
            tableDefinition.put("master_email", ColumnDataType.String);
            tableDefinition.put("report_no", ColumnDataType.String);
            tableDefinition.put("inspection_date", ColumnDataType.String);
            tableDefinition.put("client_name", ColumnDataType.String);
            tableDefinition.put("pdf_blob_path", ColumnDataType.String);
            tableDefinition.put("town",ColumnDataType.String);
            tableDefinition.put("blob_name",ColumnDataType.String);
            tableDefinition.put("client_address",ColumnDataType.String);
            tableDefinition.put("custom1",ColumnDataType.String);
            tableDefinition.put("custom2",ColumnDataType.String);
            tableDefinition.put("employee_email",ColumnDataType.String);
            tableDefinition.put("local_path",ColumnDataType.String);
            tableDefinition.put("uploaded",ColumnDataType.String);
            tableDefinition.put("archive", ColumnDataType.String);
            tableDefinition.put("unix_time", ColumnDataType.Integer);
            tableDefinition.put("device_id", ColumnDataType.String);

            localStore.defineTable("Home_Dashboard", tableDefinition);
            // get() waits for initialisation, so the sync table is fetched only once the store is
            // ready. Each push runs its operations through this handler.
            syncContext.initialize(localStore, handler).get();
            dashboardTable = mClientlogin.getSyncTable(Home_Dashboard.class);

        } catch (Exception e) {
            Log.i("errorAvd", ""+e);
        }
    }

    /**
     * Runs on a new background thread and returns immediately, so callers see the refreshed rows
     * only after a later read. The executor is shut down at once, so its thread ends with the task.
     */
    public void dashboardSync(){
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The pull downloads only this user's unarchived rows. The push runs first and
                    // is awaited, so queued local inserts, updates and deletes reach the server
                    // before the pull; if the push throws, the pull is skipped until the next
                    // call.
                    Query orQuery = QueryOperations.field("master_email").eq(userEmail).and().field("archive").eq("0").orderBy("unix_time", QueryOrder.Descending);
                    mClientlogin.getSyncContext().push().get();
                    dashboardTable.pull(orQuery).get();
                } catch (Exception e) {
                    Log.i("ex", ""+e);
                }
            }
        });
        executor.shutdown();
    }

    /**
     * Reads only the local store, so results reflect the last completed pull plus local changes.
     * Returns at most 1000 rows, newest unix_time first, and an empty list on any failure,
     * including a null table.
     */
    public ArrayList<Home_Dashboard> getDashboardList(){
        ArrayList<Home_Dashboard> dashboard = new ArrayList<>();

        try {
            Query orQuery = QueryOperations.field("master_email").eq(userEmail).and().field("archive").eq("0").top(1000).orderBy("unix_time", QueryOrder.Descending);
            MobileServiceList<Home_Dashboard> dashboardList = dashboardTable.read(orQuery).get();
            dashboard.addAll(dashboardList);
        }
        catch(Exception e){  }
        return dashboard;
    }

    /**
     * Same filter and order as getDashboardList but capped at 10 rows, so element 0 is the newest
     * record; returns an empty list when nothing matches or the read fails.
     */
    public ArrayList<Home_Dashboard> getLastRecord(){
        ArrayList<Home_Dashboard> data = new ArrayList<>();

        try {
            Query orQuery = QueryOperations.field("master_email").eq(userEmail).and().field("archive").eq("0").top(10).orderBy("unix_time", QueryOrder.Descending);
            MobileServiceList<Home_Dashboard> dashboardList = dashboardTable.read(orQuery).get();
            data.addAll(dashboardList);
        }catch(Exception e){  }
        return data;

    }

    public int getDashboardListCount(){
        int count = 0;
        try{
            // Has no archive filter, so archived rows are counted too. The query asks for no
            // inline count, so the rows read are counted. Any failure returns 0.
            Query orQuery = QueryOperations.field("master_email").eq(userEmail);
            MobileServiceList<Home_Dashboard> dashboardList = dashboardTable.read(orQuery).get();
            count = dashboardList.size();
        }catch(Exception e){  }
        return count;
    }

    /**
     * Returns the last row matching the id, or a new Home_Dashboard with every field null when
     * none matches or the read fails. Only the two future exceptions are caught; anything else
     * reaches the caller.
     */
    public Home_Dashboard getTransactioalDatas(String id){
        Home_Dashboard home = new Home_Dashboard();
        Query orQuery = QueryOperations.field("id").eq(id);
        try {
            MobileServiceList<Home_Dashboard> transactionList = dashboardTable.read(orQuery).get();
            for(Home_Dashboard data : transactionList){
                home = data;
            }
        } catch (InterruptedException | ExecutionException e) {
            Log.i("reults2",""+e);
            e.printStackTrace();
        }

        return home;
    }

    /**
     * archive "0" and a fresh unix_time make the new row match the dashboard queries and sort
     * first. These fields are set before the null check, so the caller's item changes even when
     * nothing is stored.
     */
    public void save(Home_Dashboard item){
        item.setArchive("0");
        item.setUnix_time(shared.getTimeStamp());
        try{
            // String concatenation turns a null ANDROID_ID into the text "null".
            String device_id = ""+Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            item.setDevice_id(device_id);
        }catch(Exception e){}

        if (mClientlogin == null) {
            return;
        }

        try {
            // Waits only for the local insert; the server gets the row when the background push in
            // dashboardSync succeeds.
            dashboardTable.insert(item).get();
            dashboardSync();
        }
        catch (Exception e){
            Log.i("saveError", ""+e.getMessage());
        }

    }

    public void update(Home_Dashboard item){
        if (mClientlogin == null) {
            return;
        }
        // The refreshed unix_time moves the edited row to the top of the descending lists.
        item.setArchive("0");
        item.setUnix_time(shared.getTimeStamp());

        try{
            dashboardTable.update(item).get();
            dashboardSync();
        }catch(Exception e){
            Log.i("newError", ""+e);
        }
    }

    /**
     * Only the id is set, which is all the delete needs to find the row. A null table here ends in
     * the catch below.
     */
    public void delete(String id){
        Home_Dashboard item = new Home_Dashboard();
        item.setmId(id);
        try {
            dashboardTable.delete(item).get();
            dashboardSync();
        } catch (Exception e) {
            Log.i("ex", "" + e);
        }
    }


    /**
     * On a version conflict, the server's copy of the item becomes the result, so the server copy
     * wins over the local change. Any other failure fails the push and leaves the operation queued.
     */
    private class ConflictResolvingSyncHandler implements MobileServiceSyncHandler {
        /**
         * Receives notification of push completion results
         */
        @Override
        public void onPushComplete(MobileServicePushCompletionResult result) throws MobileServiceSyncHandlerException {
        }

        /**
         * Receives callback for a push request for each table operation
         *
         * @param operation The table operation to execute
         * @return Either the JSON object returned by the operation on success,
         * or the server's item if there is a conflict
         * @throws MobileServiceSyncHandlerException
         */
        @Override
        public JsonObject executeTableOperation(RemoteTableOperationProcessor processor, TableOperation operation)
                throws MobileServiceSyncHandlerException {

            JsonObject result = null;
            MobileServicePreconditionFailedExceptionJson e = null;
            // The precondition failure may arrive directly or as the cause of another throwable,
            // and both paths store it in e. Any other failure is rethrown, so the push fails.
            try { result = operation.accept(processor); } catch (MobileServicePreconditionFailedExceptionJson ex) {
                e = ex;
            } catch (Throwable ex2) {
                if (!(ex2.getCause() instanceof MobileServicePreconditionFailedExceptionJson)) {
                    throw new MobileServiceSyncHandlerException(ex2);
                }
                e = (MobileServicePreconditionFailedExceptionJson) ex2.getCause();
            }

            // When the conflict response carries the server item, that item is used as is.
            // Otherwise the item is looked up by id on the remote table, blocking until it
            // arrives.
            if (e != null && e.getValue() != null) {
                result = e.getValue();

            } else if (e != null) {
                try {
                    result = mClientlogin.getTable(operation.getTableName()).lookUp(operation.getItemId()).get();
                } catch (Exception exception) {
                    throw new MobileServiceSyncHandlerException(exception);
                }
            }
            // With no conflict, this is the operation's own response.
            return result;
        }
    }
}
