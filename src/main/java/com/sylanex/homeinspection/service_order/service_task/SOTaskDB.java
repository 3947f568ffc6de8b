/*
 * Keeps the signed-in user's service-order tasks in an Azure Mobile Apps offline sync table named
 * "Home_SO_Task", backed by a local SQLite store. The constructor reads the user's email, builds
 * the client and sync table, and sets up the local store with a conflict handler. Reads query only
 * the local store and filter by that email. Insert and delete write locally and then start
 * taskSync, which pushes queued changes and pulls the user's unarchived tasks on a background
 * thread. Every method uses mClient and taskTable, so the constructor must have completed first.
 */
package com.sylanex.homeinspection.service_order.service_task;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sylanex.homeinspection.util.AzureClient;
import com.sylanex.homeinspection.util.SharedValue;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.MobileServiceList;
import com.microsoft.windowsazure.mobileservices.table.MobileServicePreconditionFailedExceptionJson;
import com.microsoft.windowsazure.mobileservices.table.query.ExecutableQuery;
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

public class SOTaskDB {
    private Context context;
    private MobileServiceClient mClient;
    private MobileServiceSyncTable<Home_SO_Task> taskTable;
    SharedValue shared;
    /**
     * Read once in the constructor and used as the master_email filter by most queries, so a later
     * change to the stored email is not seen by this instance.
     */
    private String userEmail;

    public SOTaskDB(Context c) {
        context = c;
        shared = new SharedValue(context);
        userEmail = shared.getValue("userEmail", null);

        AzureClient gAzureClient = new AzureClient(context);
        try {
            mClient = gAzureClient.getAzureClient();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        taskTable = mClient.getSyncTable("Home_SO_Task", Home_SO_Task.class);

        initLocalStore();
    }

    /**
     * Runs each queued local change against the server during a push. On a version conflict it
     * returns the server's copy instead of throwing, so the conflict does not fail the push.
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
                // A conflict can arrive wrapped in another exception, so a precondition failure as
                // its cause is taken as the conflict; any other failure fails the push and leaves
                // the change queued.
                if (!(ex.getCause() instanceof MobileServicePreconditionFailedExceptionJson)) {
                    throw new MobileServiceSyncHandlerException(ex);
                }
                preconditionJsonException = (MobileServicePreconditionFailedExceptionJson) ex.getCause();
            }
            if (preconditionJsonException != null) {
                    // The conflict exception normally carries the server's current version of the
                    // item.
                    result=preconditionJsonException.getValue();
                if (result == null) {
                    // no server copy in the conflict, fetch the current item from the server
                    try {
                        result = (JsonObject) mClient.getTable(operation.getTableName()).lookUp(operation.getItemId()).get();
                    } catch (Exception ex) {
                        throw new MobileServiceSyncHandlerException(ex);
                    }
                }
            }
            return result;
        }

        @Override
        public void onPushComplete(MobileServicePushCompletionResult result) {
            // Only logs the push status; a failed push is not retried here.
            Log.i("errortask1", "" + result.getStatus());
        }
    }

    /**
     * Every column is declared as a string, so quantity, cost and status are stored and compared
     * as text; queries below match "0", "1" and "3" as strings.
     */
    private void initLocalStore() {
        try {
            Map<String, ColumnDataType> tableDefinition = new HashMap<String, ColumnDataType>();
            tableDefinition.put("id", ColumnDataType.String);
            tableDefinition.put("master_email", ColumnDataType.String);
            tableDefinition.put("so_id", ColumnDataType.String);
            tableDefinition.put("task_name", ColumnDataType.String);
            tableDefinition.put("part_name", ColumnDataType.String);
            tableDefinition.put("quantity", ColumnDataType.String);
            tableDefinition.put("unit", ColumnDataType.String);
            tableDefinition.put("cost", ColumnDataType.String);
            tableDefinition.put("note", ColumnDataType.String);
            tableDefinition.put("image", ColumnDataType.String);
            tableDefinition.put("status", ColumnDataType.String);
            tableDefinition.put("created_date", ColumnDataType.String);
            tableDefinition.put("archive", ColumnDataType.String);

            MobileServiceSyncContext syncContext = mClient.getSyncContext();
            // If the client's sync context is already initialized, the method returns here and
            // neither builds nor defines the store below.
            if (syncContext.isInitialized()) return;

            SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "Home_SO_Task", null, 2);
            localStore.defineTable("Home_SO_Task", tableDefinition);
            MobileServiceSyncHandler handler = new ConflictResolvingSyncHandler();
            // Blocking on get() means the constructor returns only after the store is ready or the
            // failure has been logged.
            syncContext.initialize(localStore, handler).get();


        } catch (final Exception e) {
            Log.i("Home_SO_Task", "" + e.getMessage());
        }

    }

    /**
     * Returns at once. The work runs on a new single-thread executor, and shutdown() lets that
     * thread end after the one task.
     */
    public void taskSync() {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    ExecutableQuery<Home_SO_Task> query = mClient.getTable(Home_SO_Task.class).where()
                            .field("master_email").eq(userEmail).and()
                            .field("archive").eq("0")
                            .top(1000)
                            .orderBy("createdAt", QueryOrder.Descending);
                    // The push runs before the pull so that local changes reach the server before
                    // server rows are brought back down.
                    mClient.getSyncContext().push().get();
                    taskTable.pull(query).get();
                } catch (Exception e) {
                    Log.i("avd so task", ""+e.getMessage());
                }
            }
        });
        executor.shutdown();

    }

    /**
     * The no-argument Handler binds to the calling thread's Looper, so this must be called from a
     * thread that has one, such as the main thread. After 120000 ms (two minutes) it does the same
     * push and pull as taskSync, but the pull has no 1000-row limit or ordering.
     */
    public void taskSyncDelay() {

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Query pullQuery = QueryOperations.field("master_email").eq(userEmail).and()
                                    .field("archive").eq("0");
                            mClient.getSyncContext().push().get();
                            taskTable.pull(pullQuery).get();
                            Log.i("avd","sync delay");
                        } catch (Exception e) {
                            Log.i("errorTaskDb", ""+e);
                        }
                    }
                });
                executor.shutdown();

            }
        }, 120000);

    }

    /**
     * Reads only the local store, with no network call, and returns an empty list if the read
     * fails.
     */
    public List<Home_SO_Task> getTaskWOList(String so_id) {
        List<Home_SO_Task> temp = new ArrayList<>();
        try {
            Query query = QueryOperations.field("master_email").eq(userEmail).and().field("so_id").eq(so_id);
            temp.addAll(taskTable.read(query).get());

        } catch (Exception e) {
            Log.i("ex", ""+e);

        }
        return temp;
    }

    /**
     * This counts the order's tasks with status "3" (complete) for the given order id. It returns 0
     * if the read fails.
     */
    public Integer getTaskCompletedList(String wo_id) {
        Integer temp = 0;
        try {
            Query query = QueryOperations.field("master_email").eq(userEmail).and().field("so_id").eq(wo_id).and().field("status").eq("3");
            MobileServiceList<Home_SO_Task> result = taskTable.read(query).get();
            // The count is the number of matching rows the local read returns.
            temp = result.size();
        } catch (Exception e) {
            Log.i("ex", ""+e);

        }
        return temp;
    }

    /**
     * This counts all of the user's tasks for the given order id. It returns 0 if the read fails.
     */
    public Integer getTotalTaskList(String wo_id) {
        Integer temp = 0;
        try {
            Query query = QueryOperations.field("master_email").eq(userEmail).and().field("so_id").eq(wo_id);
            MobileServiceList<Home_SO_Task> result = taskTable.read(query).get();
            temp = result.size();
        } catch (Exception e) {
            Log.i("ex", ""+e);

        }
        return temp;
    }

    /**
     * Filters on vehicle_number and checklist_id in addition to the owner, and returns an empty
     * list on any failure.
     */
    public List<Home_SO_Task> getTaskListByChecklistId(String vehicleNumber, String checklist_id) {
        List<Home_SO_Task> temp = new ArrayList<>();
        try {
            Query query = QueryOperations.field("master_email").eq(userEmail).and()
                    .field("vehicle_number").eq(vehicleNumber).and().field("checklist_id").eq(checklist_id);
            temp.addAll(taskTable.read(query).get());
        } catch (Exception e) {
            Log.i("ex", ""+e);

        }
        return temp;
    }

    public List<Home_SO_Task> getTaskListByName(String task_name, String vehicleNumber) {
        List<Home_SO_Task> temp = new ArrayList<>();
        try {
            Query query = QueryOperations.field("master_email").eq(userEmail).and()
                    .field("vehicle_number").eq(vehicleNumber).and().field("task_name").eq(task_name);
            temp.addAll(taskTable.read(query).get());
        } catch (Exception e) {
            Log.i("ex", ""+e);

        }
        return temp;
    }

    /**
     * Looks up by id alone, without the email filter. The loop keeps the last match. When nothing
     * matches or the read fails, it returns a new empty Home_SO_Task rather than null.
     */
    public Home_SO_Task getTaskModelById(String task_id) {
        Home_SO_Task temp = new Home_SO_Task();
        try {
            Query query = QueryOperations.field("id").eq(task_id);

            MobileServiceList<Home_SO_Task> result = taskTable.read(query).get();
            for (Home_SO_Task task : result) {
                temp = task;
            }
        } catch (Exception e) {
            Log.i("name3", ""+e);

        }
        return temp;
    }

    /**
     * Stamps the owner, status "1", creation time and archive "0" before saving. Archive "0" is
     * what lets the sync pulls fetch the task back. taskSync runs only if the local insert
     * succeeded.
     */
    public void insert(Home_SO_Task m) {
        m.setMaster_email(userEmail);
        m.setStatus("1");
        m.setCreated_date(shared.getTime());
        m.setArchive("0");
        try {
            taskTable.insert(m).get();

            taskSync();

        } catch (Exception e) {
            Log.i("avd SO Task", ""+e);
        }
    }

    /**
     * Writes only to the local store and starts no sync. The change stays queued until a later
     * taskSync or taskSyncDelay pushes it.
     */
    public void update(Home_SO_Task m) {
        try {
            taskTable.update(m).get();

        } catch (Exception e) {
            Log.i("ex", ""+e);

        }
    }

    public void delete(String task_id) {
        // The sync table deletes by id, so a stub with only the id set is enough.
        Home_SO_Task temp = new Home_SO_Task();
        temp.setmId(task_id);
        try {
            taskTable.delete(temp).get();
            taskSync();
        } catch (Exception e) {
            Log.i("ex", ""+e);
        }
    }
}
