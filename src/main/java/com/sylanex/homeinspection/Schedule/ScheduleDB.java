/*
 * Keeps the signed-in user's schedules in a local SQLite store synced with an Azure Mobile Apps
 * table. The constructor reads the user email from the PIM preferences and calls ClientList, which
 * builds the read query, defines the local table, initializes the sync context and starts a
 * background Sync when no local rows are found. Writes go to the local sync table and then call
 * Sync to push them and pull fresh rows. Reads use the same query and give an empty result on
 * error, and ConflictResolvingSyncHandler settles version conflicts during a push.
 */
package com.sylanex.homeinspection.Schedule;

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
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ScheduleDB {

    private Query query;
    protected MobileServiceClient mClient;
    protected MobileServiceSyncTable<Home_Schedule> ScheduleTable;

    String userEmail;
    private String Masteremail;
    SharedValue shared;
    private Context context;


    public ScheduleDB(Context context1) {
        shared = new SharedValue(context1);
        context = context1;
        SharedPreferences settings = context.getSharedPreferences(
                "PIM", Context.MODE_PRIVATE);
        // Null when no email was stored, and the query is then built with a null email.
        userEmail = settings.getString("userEmail", null);
        ClientList();
    }

    public void ClientList() {
        // Shared by every read method: only rows whose master_email is the user's, newest
        // unix_time first, at most 1000 rows.
        query = QueryOperations.field("master_email").eq(userEmail).top(1000).orderBy("unix_time", QueryOrder.Descending);
        try {

            // If the URL is malformed mClient stays null, the next line throws, the outer catch
            // logs it and ScheduleTable is left null, so later reads return empty results.
            AzureClient azureClient = new AzureClient(context); try{ mClient = azureClient.getAzureClient(); } catch (MalformedURLException e){ e.printStackTrace(); }
            // Local database named Home_Schedule at schema version 3, opened with the client's
            // context.
            SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(),"Home_Schedule" ,null, 3);

            ConflictResolvingSyncHandler handler = new ConflictResolvingSyncHandler();

            MobileServiceSyncContext syncContext = mClient.getSyncContext();

            Map<String, ColumnDataType> tableDefinition = new HashMap<String, ColumnDataType>();

            tableDefinition.put("id", ColumnDataType.String);
            tableDefinition.put("note", ColumnDataType.String);
            tableDefinition.put("date", ColumnDataType.String);
            tableDefinition.put("time", ColumnDataType.String);
            tableDefinition.put("request", ColumnDataType.String);
            tableDefinition.put("status", ColumnDataType.String);
            tableDefinition.put("client_name", ColumnDataType.String);
            tableDefinition.put("client_address", ColumnDataType.String);
            tableDefinition.put("master_email", ColumnDataType.String);
            tableDefinition.put("unix_time", ColumnDataType.Integer);

            // The table has to be defined before initialize below, which takes the store and the
            // conflict handler; get() waits for it so ScheduleTable can be used right after.
            localStore.defineTable("Home_Schedule", tableDefinition);

            syncContext.initialize(localStore, handler).get();

            ScheduleTable = mClient.getSyncTable(Home_Schedule.class);
        } catch (Exception e){
            Log.i("errorAvd", ""+e);
        }


        // An empty local store or a failed read counts as zero and starts a first pull; Sync runs
        // in the background, so reads right after construction can still be empty.
        if (getCount() == 0) {

            Sync();

        }

    }
    /**
     * Each call starts a new single-thread executor, shut down once its task is done, and returns
     * true at once. The outcome of the sync is never reported; failures are only logged.
     */
    public boolean Sync() {


        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {

            @Override
            public void run() {

                try {
                    // Unlike query this one has no 1000-row cap, so the pull can store more rows
                    // than the reads return.
                    Query Squery =  QueryOperations.field("master_email").eq(userEmail).orderBy("unix_time", QueryOrder.Descending);

                    // Queued local inserts, updates and deletes go to the server first, then the
                    // pull refreshes this user's rows in the local store.
                    mClient.getSyncContext().push().get();
                    ScheduleTable.pull(Squery).get();
                } catch (Exception e) {
                    Log.i("error4product", "" + e);


                }

            }
        });
        executor.shutdown();

        return true;

    }


  /*
  COMMAND TO SAVE ONE AT A TIME
   */

    protected void save(final Home_Schedule schedule) {

        if (mClient == null) {
            return;
        }

        // The read query sorts by this value, so it decides where the new schedule appears in
        // lists.
        schedule.setUnix_time(shared.getTimeStamp());


        try {
            // get() makes the caller wait until the row is in the local store and its insert is
            // queued; Sync then pushes it in the background.
            ScheduleTable.insert(schedule).get();
            Sync();

        } catch (Exception e) {

            Log.i("ex", "" + e);
        }

    }


    public void update(final Home_Schedule schedule) {

        if (mClient == null) {
            return;
        }

        //we dont't changed time
        try {
            ScheduleTable.update(schedule).get();
             Sync();
        } catch (Exception e) {


            Log.i("ex", "" + e);
        }

    }

    public void delete(final Home_Schedule schedule) {
        // There is no mClient check here; when setup failed the call throws inside the try and is
        // only logged.
        try {
            ScheduleTable.delete(schedule).get();
            Sync();
        } catch (Exception e) {

            Log.i("ex", "" + e);
        }

    }

 public  ArrayList<Home_Schedule>  getScheduleList() {

     // Copies the query's rows into a new ArrayList; a read failure yields an empty list instead
     // of an exception.
     ArrayList<Home_Schedule> scheduleArray = new ArrayList<>();
        try {
            MobileServiceList<Home_Schedule> listofHome_Schedule = ScheduleTable.read(query).get();
            scheduleArray.addAll(listofHome_Schedule);
        } catch (Exception e) {
            Log.i("name3", "" + e);
        }

        return scheduleArray;

    }


 /*
 Status
  */
    public void SaveStatus(final Home_Schedule schedule) {
        try {
            // Same path as update: the changed row is written locally, then Sync pushes it.
            ScheduleTable.update(schedule).get();
             Sync();
        } catch (Exception e) {
            Log.i("ex", "" + e);

        }

    }


    public int getCount() {
        int count = 0;
        try {
            // Counts by reading every matching row, so the result is at most 1000; any failure
            // returns 0.
            MobileServiceList<Home_Schedule> listofHome_Schedule = ScheduleTable.read(query).get();
            count= listofHome_Schedule.size();
        } catch (Exception e) {
            Log.i("name3", "" + e);
        }

        return count;
    }


    public List<Home_Schedule> getschedulelistcalendar() {


        // Builds the same list as getScheduleList from the same query.
        ArrayList<Home_Schedule> scheduleArray = new ArrayList<>();
        try {
            MobileServiceList<Home_Schedule> listofHome_Schedule = ScheduleTable.read(query).get();
            scheduleArray.addAll(listofHome_Schedule);
        } catch (Exception e) {
            Log.i("name3", "" + e);
        }

        return scheduleArray;

    }

    /**
     * Handles push conflicts by keeping the server's copy of the row. Any other failure fails the
     * push, so the operation stays queued.
     */
    private class ConflictResolvingSyncHandler implements MobileServiceSyncHandler {

        @Override
        public JsonObject executeTableOperation(RemoteTableOperationProcessor processor, TableOperation operation) throws MobileServiceSyncHandlerException {
            MobileServicePreconditionFailedExceptionJson serverVersionExceptionJson = null;
            JsonObject result = null;

            try {
                // A version conflict can be thrown directly or as the cause of a wrapping
                // exception, so the second catch checks getCause() before failing.
                result = operation.accept(processor);
            } catch (MobileServicePreconditionFailedExceptionJson preCondFailedException) {
                serverVersionExceptionJson = preCondFailedException;
            } catch (Throwable throwable) {
                if (!(throwable.getCause() instanceof MobileServicePreconditionFailedExceptionJson)) {
                    throw new MobileServiceSyncHandlerException(throwable);
                }
                serverVersionExceptionJson = (MobileServicePreconditionFailedExceptionJson) throwable.getCause();
            }

            // on a version conflict the server's copy wins
            if (serverVersionExceptionJson != null) {
                result = serverVersionExceptionJson.getValue();
                if (result == null) {
                    try {
                        // When the conflict carries no server row, the row is fetched from the
                        // server by its id; a failed fetch fails the operation.
                        result = mClient.getTable(operation.getTableName()).lookUp(operation.getItemId()).get();
                    } catch (Exception e) {
                        throw new MobileServiceSyncHandlerException(e);
                    }
                }
            }
            // Without a conflict this is the processor's own result.
            return result;
        }

        @Override
        public void onPushComplete(MobileServicePushCompletionResult result) throws MobileServiceSyncHandlerException {

        }
    }


}
