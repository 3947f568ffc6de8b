/*
 * Stores service orders for the signed-in user in an offline sync table of the Azure Mobile Apps
 * client: reads and writes go to a local SQLite store, and soSync pushes queued local changes to
 * the server and pulls the user's rows back. The constructor reads the user email, builds the
 * client, then defines and initializes the local store, which the sync table needs before any read
 * or write. The list and count queries, except the lookups by id, filter on master_email equal to
 * that email and block on their futures. On failure they return an empty list, a fresh order or 0.
 * save, update and delete change the local table first and then start a background sync, and
 * ConflictResolvingSyncHandler settles each pushed operation.
 */
package com.sylanex.homeinspection.service_order;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.sylanex.homeinspection.R;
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

public class ServiceOrderDB {
    private MobileServiceClient mClient;
    private MobileServiceSyncTable<Home_ServiceOrder> soTable;
    private Context context;
    /**
     * Read once in the constructor from the SharedValue key "userEmail" (null when missing). It is
     * written into new orders as master_email and used as the owner filter in every query that
     * filters by owner.
     */
    private String userEmail;
    SharedValue shared;
    String admin;

    public ServiceOrderDB(Context context) {
        this.context = context;
        shared = new SharedValue(context);
        userEmail = shared.getValue("userEmail", null);
        admin = shared.getValue("admin", "null");
        AzureClient azureClient = new AzureClient(this.context);
        try {
            mClient = azureClient.getAzureClient();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // The table name here, the local store table name and the one given to defineTable are the
        // same string, so the sync table reads and writes the table defined below.
        soTable = mClient.getSyncTable("Home_ServiceOrder", Home_ServiceOrder.class);
        initLocalStore();
    }

    private void initLocalStore() {
        try {
            // Each key is a column of the local table and must match a serialized field name of
            // Home_ServiceOrder.
            Map<String, ColumnDataType> tableDefinition = new HashMap<>();
            tableDefinition.put("id", ColumnDataType.String);
            tableDefinition.put("master_email", ColumnDataType.String);
            tableDefinition.put("so_number", ColumnDataType.String);
            tableDefinition.put("service_date", ColumnDataType.String);
            tableDefinition.put("so_type", ColumnDataType.String);
            tableDefinition.put("so_title", ColumnDataType.String);
            tableDefinition.put("description", ColumnDataType.String);
            tableDefinition.put("technician", ColumnDataType.String);
            tableDefinition.put("license_id", ColumnDataType.String);
            tableDefinition.put("client_name", ColumnDataType.String);
            tableDefinition.put("client_address", ColumnDataType.String);
            tableDefinition.put("part_cost", ColumnDataType.String);
            tableDefinition.put("service_charge", ColumnDataType.String);
            tableDefinition.put("labor_charge", ColumnDataType.String);
            tableDefinition.put("tax", ColumnDataType.String);
            tableDefinition.put("total_cost", ColumnDataType.String);
            tableDefinition.put("terms_condition", ColumnDataType.String);
            tableDefinition.put("additional_note", ColumnDataType.String);
            tableDefinition.put("so_status", ColumnDataType.String);
            tableDefinition.put("so_priority", ColumnDataType.String);
            tableDefinition.put("completion_date", ColumnDataType.String);
            tableDefinition.put("created_date", ColumnDataType.String);
            tableDefinition.put("updated_date", ColumnDataType.String);
            tableDefinition.put("android_path", ColumnDataType.String);
            tableDefinition.put("pdf_name", ColumnDataType.String);
            tableDefinition.put("pdf_url", ColumnDataType.String);
            tableDefinition.put("archive", ColumnDataType.String);
            tableDefinition.put("app_version", ColumnDataType.String);
            // unix_time is the only integer column, so ordering by it compares numbers; stored as
            // text, 99 would sort after 100.
            tableDefinition.put("unix_time", ColumnDataType.Integer);

            MobileServiceSyncContext syncContext = mClient.getSyncContext();

            // If the client's sync context is already initialized, the store and handler it was
            // set up with stay in place, and this definition is not applied.
            if (syncContext.isInitialized())
                return;

            SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(), "Home_ServiceOrder", null, 3);

            localStore.defineTable("Home_ServiceOrder", tableDefinition);

            MobileServiceSyncHandler handler = new ConflictResolvingSyncHandler();

            // get() waits until initialization finishes, so the constructor blocks; any failure is
            // only logged below and leaves the context uninitialized.
            syncContext.initialize(localStore, handler).get();

        } catch (final Exception e) {
            Log.i("Home_ServiceOrder", "" + e);
        }
    }

    /**
     * Starts a sync and returns at once: the work runs on a new single thread, and shutdown right
     * after execute lets the queued task finish before that thread ends. Callers cannot wait for
     * it, and errors are only logged.
     */
    public void soSync() {
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Query pullQuery;
                    pullQuery = QueryOperations.field("master_email").eq(userEmail)
                            .and()
                            .field("archive").eq("0")
                            .orderBy("unix_time",
                                    QueryOrder.Descending);
                    // Push comes first so local inserts, updates and deletes reach the server
                    // before the pull; the pull then brings in the user's non-archived rows,
                    // newest unix_time first.
                    mClient.getSyncContext().push().get();
                    soTable.pull(pullQuery).get();
                } catch (final Exception e) {
                    Log.i("errorWoSync", "" + e.getMessage());
                }
            }
        });
        executorService.shutdown();
    }

    /**
     * Open means so_status other than "3" and archive "0", with at most 1000 rows, newest
     * unix_time first. A new order saved with status "1" passes ne("3") and lands here.
     */
    public List<Home_ServiceOrder> getOpenOrderList() {
        List<Home_ServiceOrder> workOrderList = new ArrayList<>();
        try {
            Query query = QueryOperations.field("master_email").eq(userEmail)
                    .and()
                    .field("so_status").ne("3")
                    .and()
                    .field("archive").eq("0")
                    .top(1000)
                    .orderBy("unix_time", QueryOrder.Descending);
            workOrderList.addAll(soTable.read(query).get());
        } catch (Exception e) {
            Log.i("ex", "" + e);
        }
        return workOrderList;
    }

    /**
     * The complement of getOpenOrderList among non-archived rows: so_status exactly "3", with the
     * same 1000-row cap and order.
     */
    public List<Home_ServiceOrder> getCompletedSOList() {
        List<Home_ServiceOrder> workOrderList = new ArrayList<>();
        try {
            Query query = QueryOperations.field("master_email").eq(userEmail)
                    .and()
                    .field("so_status").eq("3")
                    .and()
                    .field("archive").eq("0")
                    .top(1000)
                    .orderBy("unix_time", QueryOrder.Descending);
            workOrderList.addAll(soTable.read(query).get());
        } catch (Exception e) {
            Log.i("ex", "" + e);
        }
        return workOrderList;
    }

    /**
     * top(1) after sorting by unix_time descending gives a list of zero or one element, the user's
     * newest non-archived order.
     */
    public List<Home_ServiceOrder> getLastRecordList() {
        List<Home_ServiceOrder> workOrderList = new ArrayList<>();
        try {
            Query query = QueryOperations.field("master_email").eq(userEmail)
                    .and()
                    .field("archive").eq("0")
                    .top(1)
                    .orderBy("unix_time", QueryOrder.Descending);
            workOrderList.addAll(soTable.read(query).get());
        } catch (Exception e) {
            Log.i("ex", "" + e);
        }
        return workOrderList;
    }

    /**
     * Matches on id alone, with no owner or archive filter; the list is empty when no local row
     * has that id.
     */
    public List<Home_ServiceOrder> getWorkorderListByID(String id) {
        List<Home_ServiceOrder> workOrderList = new ArrayList<>();
        try {
            Query query = QueryOperations.field("id").eq(id);
            workOrderList.addAll(soTable.read(query).get());
        } catch (Exception e) {
            Log.i("name3", "" + e);
        }
        return workOrderList;
    }

    public int getSOListCount() {
        int count = 0;
        try {
            // Counts the rows read, archived ones too, since only master_email is filtered. Any
            // exception returns 0.
            Query query = QueryOperations.field("master_email").eq(userEmail);
            count = soTable.read(query).get().size();
        } catch (Exception e) {
        }
        return count;
    }

    /**
     * When no row matches, get(0) throws, the exception is caught, and a new empty
     * Home_ServiceOrder is returned, so the result is never null.
     */
    public Home_ServiceOrder getWoModelByID(String id) {
        Home_ServiceOrder woModel = new Home_ServiceOrder();
        try {
            Query query = QueryOperations.field("id").eq(id);
            woModel = soTable.read(query).get().get(0);
        } catch (Exception e) {
            Log.i("avd_error", "" + e.getMessage());
        }
        return woModel;
    }

    /**
     * Same lookup as getWoModelByID, with the same empty-object result when the id is not found.
     */
    public Home_ServiceOrder getUpload(String id) {
        Home_ServiceOrder saved = new Home_ServiceOrder();
        try {
            Query query = QueryOperations.field("id").eq(id);
            saved = soTable.read(query).get().get(0);
        } catch (Exception e) {
            Log.i("name3", "" + e);
        }
        return saved;
    }

    /**
     * Fills every bookkeeping field before the insert: owner email, status "1", priority "1",
     * created and updated time, archive "0", app version and unix_time. Status "1" with archive
     * "0" puts the order in getOpenOrderList.
     */
    public void save(Home_ServiceOrder workOrder) {
        workOrder.setMaster_email(userEmail);
        workOrder.setSo_status("1");
        workOrder.setSo_priority("1");
        workOrder.setCreated_date(shared.getTime());
        workOrder.setUpdated_date(shared.getTime());
        workOrder.setArchive("0");
        workOrder.setApp_version(context.getString(R.string.app_version));
        workOrder.setUnix_time(shared.getTimeStamp());

        try {
            // The insert goes to the local table and is queued for push; soSync runs only if the
            // insert returned without an exception.
            soTable.insert(workOrder).get();
            soSync();
        } catch (Exception e) {
            Log.i("avd", "ad" + e.getMessage());
        }
    }

    /**
     * Only updated_date is set here; the rest of the row comes from the passed object as it is,
     * and soSync follows only a local write that did not throw.
     */
    public void update(Home_ServiceOrder workOrder) {
        workOrder.setUpdated_date(shared.getTime());
        try {
            soTable.update(workOrder).get();
            soSync();
        } catch (Exception e) {
            Log.i("avd", "" + e.getMessage());
        }
    }

    /**
     * Deleting needs only the id, so a blank order carrying that id is enough; the delete is made
     * locally and queued, then soSync pushes it.
     */
    public void delete(String id) {
        Home_ServiceOrder so = new Home_ServiceOrder();
        so.setUpdated_date(shared.getTime());
        so.setmId(id);
        try {
            soTable.delete(so).get();
            soSync();
        } catch (Exception e) {
            Log.i("ex", "" + e);
        }
    }

    /**
     * Called by the SDK for each queued operation during push. Whatever it returns is taken as the
     * result of that operation, so returning the server's copy on a conflict keeps the server's
     * version.
     */
    private class ConflictResolvingSyncHandler implements MobileServiceSyncHandler {
        @Override
        public JsonObject executeTableOperation(RemoteTableOperationProcessor processor, TableOperation operation) throws MobileServiceSyncHandlerException {
            MobileServicePreconditionFailedExceptionJson serverException = null;
            JsonObject serverItem = null;
            try {
                // accept sends the operation to the server through the processor and returns the
                // server's response, which is returned unchanged when no conflict occurs.
                serverItem = operation.accept(processor);
            }
            // if there is a conflict, we'll use the server value
            catch (MobileServicePreconditionFailedExceptionJson exc) {
                serverException = exc;
                serverItem = null;
            } catch (Throwable exc) {
                // Any other failure counts as a conflict only through a precondition-failed cause;
                // otherwise it fails the push and the change stays queued.
                if (!(exc.getCause() instanceof MobileServicePreconditionFailedExceptionJson)) {
                    throw new MobileServiceSyncHandlerException(exc);
                }
                serverException = (MobileServicePreconditionFailedExceptionJson) exc.getCause();
                serverItem = null;
            }
            if (serverException != null) {
                // this might be null if deleted at the server
                serverItem = serverException.getValue();
                if (serverItem == null) {
                    // for deletes, try to recover by looking up the item in the server table
                    try {
                        // Uses the plain remote table, not the sync table, to fetch the current
                        // server row by id; if the lookup fails, the push fails with that
                        // exception.
                        serverItem = mClient.getTable(operation.getTableName())
                                .lookUp(operation.getItemId()).get();
                    } catch (Exception exc) {
                        throw new MobileServiceSyncHandlerException(exc);
                    }
                }
            }
            return serverItem;
        }

        @Override
        public void onPushComplete(MobileServicePushCompletionResult result) {
        }
    }
}
