/*
 * Gives screens access to checklist template rows held in an offline-sync table, reading from the
 * device's local store and writing through it. The constructor reads the signed-in email and a
 * normalized language code from SharedValue, obtains the client, binds the "Home_Checklist1" sync
 * table and prepares the local SQLite store, and every other method relies on that order. Read
 * methods query the local table and filter the rows against the '^'-separated "hide" and
 * "checklist" settings. Insert, update and delete wait for the local write and then start a
 * background push and pull through checklistDBsync1. Failures are logged and become empty or
 * default results instead of exceptions.
 */
package com.sylanex.homeinspection.checklist;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.util.ArrayUtils;
import com.google.common.util.concurrent.ListenableFuture;
import com.sylanex.homeinspection.checklist.inspection_form.Home_Checklist1;
import com.sylanex.homeinspection.util.AzureClient;
import com.sylanex.homeinspection.util.SharedValue;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.MobileServiceList;
import com.microsoft.windowsazure.mobileservices.table.query.Query;
import com.microsoft.windowsazure.mobileservices.table.query.QueryOperations;
import com.microsoft.windowsazure.mobileservices.table.sync.MobileServiceSyncContext;
import com.microsoft.windowsazure.mobileservices.table.sync.MobileServiceSyncTable;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.ColumnDataType;
import com.microsoft.windowsazure.mobileservices.table.sync.localstore.SQLiteLocalStore;
import com.microsoft.windowsazure.mobileservices.table.sync.synchandler.SimpleSyncHandler;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ChecklistDB1 {

    private MobileServiceClient mClient;
    /**
     * Sync table for template rows; reads hit the local store, and changes made here are sent to
     * the server by checklistDBsync1.
     */
    private MobileServiceSyncTable<Home_Checklist1> VehicleGroupTable;
    private Context context;
    /**
     * Email of the signed-in user; null when none is stored, and matched against master_email for
     * the user's own templates.
     */
    private String userEmail;
    private String status;

    /**
     * Language code used in queries and stamped on inserts; the constructor replaces this initial
     * value with the normalized stored setting.
     */
    String langCode= "EN";

    public ChecklistDB1(Context context) {
        this.context = context;
        SharedValue mSharedValue = new SharedValue(context);
        userEmail = mSharedValue.getValue("userEmail", null);
        status = mSharedValue.getValue("status", "New");
        langCode = mSharedValue.getValue("language", "en");
        // Uppercases the stored language (default "en") and keeps it only if it is one of the
        // eight supported codes, otherwise EN; for example "fr" becomes "FR" and "sv" becomes
        // "EN".
        langCode = langCode.toUpperCase();
        if (langCode.equalsIgnoreCase("EN")) {
            langCode = "EN";
        } else if (langCode.equalsIgnoreCase("NL")) {
            langCode = "NL";
        } else if (langCode.equalsIgnoreCase("FR")) {
            langCode = "FR";
        } else if (langCode.equalsIgnoreCase("DE")) {
            langCode = "DE";
        } else if (langCode.equalsIgnoreCase("IT")) {
            langCode = "IT";
        } else if (langCode.equalsIgnoreCase("PL")) {
            langCode = "PL";
        } else if (langCode.equalsIgnoreCase("PT")) {
            langCode = "PT";
        } else if (langCode.equalsIgnoreCase("ES")) {
            langCode = "ES";
        } else {
            langCode = "EN";
        }
        AzureClient mAzureClient = new AzureClient(this.context);

        try {
            mClient = mAzureClient.getAzureClient();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // Binds the table named "Home_Checklist1" to its model; initLocalStore must run before any
        // read or write.
        VehicleGroupTable = mClient.getSyncTable("Home_Checklist1", Home_Checklist1.class);

        initLocalStore();
    }

    /**
     * Defines the local columns for the template table and initializes the client's sync context
     * with them. If the context is already initialized it returns before creating a store, so
     * these columns are defined here only when it was not. The blocking get() makes the
     * constructor wait until the store is ready; errors are logged and the object is still built.
     */
    private void initLocalStore() {

        try {
            Map<String, ColumnDataType> tableDefinition = new HashMap<String, ColumnDataType>();
            tableDefinition.put("id", ColumnDataType.String);
            tableDefinition.put("master_email", ColumnDataType.String);
            tableDefinition.put("template_name", ColumnDataType.String);
            tableDefinition.put("language", ColumnDataType.String);
            tableDefinition.put("description", ColumnDataType.String);
            tableDefinition.put("active_status", ColumnDataType.String);
            tableDefinition.put("sort_order", ColumnDataType.String);
            MobileServiceSyncContext syncContext = mClient.getSyncContext();
            if (syncContext.isInitialized())
                return;
            SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(),
                    "Home_Checklist1", null, 1);
            localStore.defineTable("Home_Checklist1", tableDefinition);
            syncContext.initialize(localStore, new SimpleSyncHandler()).get();
        } catch (Exception ex) {
            Log.i("error", "" + ex);
        }
    }

    /**
     * Starts a background push of pending local changes, then a pull of rows matching the user's
     * email, the shared "JRSPIM" owner value and the current language. It returns at once, so
     * callers see their local write but not the server round trip; shutdown() lets the one queued
     * task finish.
     */
    public void checklistDBsync1() {
        ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Query query = QueryOperations.field("master_email").eq(userEmail)
                            .or().field("master_email").eq("JRSPIM")
                            .and().field("language").eq(langCode);

                    // Pushing first sends local inserts, updates and deletes to the server before
                    // the pull refreshes this table; errors from either step are only logged.
                    mClient.getSyncContext().push().get();
                    VehicleGroupTable.pull(query).get();
                } catch (Exception ex2) {
                    Log.i("errorSync", "" + ex2);
                }
            }
        });
        mExecutorService.shutdown();
    }

    /**
     * Returns the user's own templates from the local store, with no language filter, dropping any
     * whose name is in the '^'-separated "hide" setting. A read error is logged and an empty list
     * returned.
     */
    public List<Home_Checklist1> getVehicleGroup() {

        String hideTem = new SharedValue(context).getValue("hide", "");
        List<String> hideArrayList = ArrayUtils.toArrayList(hideTem.split("\\^"));
        List<Home_Checklist1> vehicleGroupList = new ArrayList<Home_Checklist1>();
        try {
            Query query = QueryOperations.field("master_email").eq(userEmail);

            final MobileServiceList<Home_Checklist1> list = VehicleGroupTable.read(query).get();
            for (Home_Checklist1 vg : list) {
                // The "" + concatenation turns a null template name into the text "null" before
                // the lookup.
                if (!hideArrayList.contains("" + vg.getTemplate_name())) {
                    vehicleGroupList.add(vg);
                }
            }

        } catch (Exception ex1) {
            Log.i("erroravd", "" + ex1);
        }
        return vehicleGroupList;
    }

    /**
     * Returns the shared "JRSPIM" templates in the current language, narrowed by the "checklist"
     * setting and then by hidden names. A null setting or "all" keeps every template not hidden,
     * "hide" keeps none, and any other value is read as '^'-separated template ids. For example,
     * with "a1^b2", a row with id "b2" and an unhidden name is returned, while id "c3" is not.
     */
    public List<Home_Checklist1> getDefaultGroup() {
        SharedValue value = new SharedValue(context);
        String commaSepratedId = value.getValue("checklist", null);
        String hideTem = value.getValue("hide", "");
        List<String> hideArrayList = ArrayUtils.toArrayList(hideTem.split("\\^"));
        List<Home_Checklist1> vehicleGroupList = new ArrayList<Home_Checklist1>();
        try {
            Query query = QueryOperations.field("master_email").eq("JRSPIM")
                    .and().field("language").eq(langCode);

            final MobileServiceList<Home_Checklist1> list = VehicleGroupTable.read(query).get();
            for (Home_Checklist1 vg : list) {

                if (commaSepratedId != null) {
                    if (commaSepratedId.equals("hide")) {
                        // all default templates are hidden
                    } else if (commaSepratedId.equals("all")) {
                        if (!hideArrayList.contains("" + vg.getTemplate_name())) {
                            vehicleGroupList.add(vg);
                        }
                    } else {
                        List<String> arrayList = ArrayUtils.toArrayList(commaSepratedId.split("\\^"));
                        if (arrayList.contains("" + vg.getmId())) {
                            if (!hideArrayList.contains("" + vg.getTemplate_name())) {
                                vehicleGroupList.add(vg);
                            }
                        }
                    }
                } else {
                    if (!hideArrayList.contains("" + vg.getTemplate_name())) {
                        vehicleGroupList.add(vg);
                    }
                }
            }

        } catch (Exception ex1) {
            Log.i("niki3", "" + ex1.getMessage());
        }
        return vehicleGroupList;
    }

    /**
     * Looks up one template by id in the local store and returns the first match. When nothing
     * matches, list.get(0) throws, the error is logged and a new blank Home_Checklist1 is
     * returned, so callers never receive null.
     */
    public Home_Checklist1 getTemplateModel(String template_id) {
        Home_Checklist1 vehicleGroup = new Home_Checklist1();
        try {
            Query query = QueryOperations.field("id").eq(template_id);

            final MobileServiceList<Home_Checklist1> list = VehicleGroupTable.read(query).get();
            vehicleGroup = list.get(0);

        } catch (Exception ex1) {
            Log.i("erroravd", "" + ex1);
        }
        return vehicleGroup;
    }

    /**
     * Applies the same selection as getDefaultGroup: shared templates in the current language,
     * filtered by the "checklist" setting and then by hidden names; only the failure log tag
     * differs.
     */
    public List<Home_Checklist1> getDefaultGroupDaily() {
        SharedValue value = new SharedValue(context);
        String commaSepratedId = value.getValue("checklist", null);
        String hideTem = value.getValue("hide", "");
        List<String> hideArrayList = ArrayUtils.toArrayList(hideTem.split("\\^"));
        List<Home_Checklist1> vehicleGroupList = new ArrayList<Home_Checklist1>();
        try {
            Query query = QueryOperations.field("master_email").eq("JRSPIM")
                    .and().field("language").eq(langCode);

            final MobileServiceList<Home_Checklist1> list = VehicleGroupTable.read(query).get();
            for (Home_Checklist1 vg : list) {

                if (commaSepratedId != null) {
                    if (commaSepratedId.equals("hide")) {
                        // all default templates are hidden
                    } else if (commaSepratedId.equals("all")) {
                        if (!hideArrayList.contains("" + vg.getTemplate_name())) {
                            vehicleGroupList.add(vg);
                        }
                    } else {
                        List<String> arrayList = ArrayUtils.toArrayList(commaSepratedId.split("\\^"));
                        if (arrayList.contains("" + vg.getmId())) {
                            if (!hideArrayList.contains("" + vg.getTemplate_name())) {
                                vehicleGroupList.add(vg);
                            }
                        }
                    }
                } else {
                    if (!hideArrayList.contains("" + vg.getTemplate_name())) {
                        vehicleGroupList.add(vg);
                    }
                }
            }

        } catch (Exception ex1) {
            Log.i("erroravd", "" + ex1);
        }
        return vehicleGroupList;
    }

    /**
     * Returns the template name for the id, or "" when no row matches or the read fails; if
     * several rows share the id, the last one read wins.
     */
    public String getDefaultGroupName(String groupId) {
        String defaultGroupName = "";
        try {

            Query query = QueryOperations.field("id").eq(groupId);

            final MobileServiceList<Home_Checklist1> list = VehicleGroupTable.read(query).get();
            for (Home_Checklist1 vg : list) {
                defaultGroupName = vg.getTemplate_name();
            }

        } catch (Exception ex1) {
            Log.i("erroravd", "" + ex1);
        }
        return defaultGroupName;
    }

    /**
     * Returns the user's templates together with the shared ones, using the same condition as the
     * sync pull, minus any hidden names.
     */
    public List<Home_Checklist1> getDefaultGroupAll() {
        SharedValue value = new SharedValue(context);
        String hideTem = value.getValue("hide", "");
        List<String> hideArrayList = ArrayUtils.toArrayList(hideTem.split("\\^"));
        List<Home_Checklist1> vehicleGroupList = new ArrayList<Home_Checklist1>();
        try {
            Query query = QueryOperations.field("master_email").eq(userEmail)
                    .or().field("master_email").eq("JRSPIM")
                    .and().field("language").eq(langCode);

            final MobileServiceList<Home_Checklist1> list = VehicleGroupTable.read(query).get();
            for (Home_Checklist1 vg : list) {
                if (!hideArrayList.contains("" + vg.getTemplate_name())) {
                    vehicleGroupList.add(vg);
                }
            }

        } catch (Exception ex1) {
            Log.i("erroravd", "" + ex1);
        }
        return vehicleGroupList;
    }

    /**
     * Deletes by id alone: a blank model carrying only the id goes to the sync table, the local
     * delete is awaited, then the background sync starts.
     */
    public void delete(String id) {
        final Home_Checklist1 item = new Home_Checklist1();
        item.setmId(id);
        try {
            final ListenableFuture<Void> mFutureClient = VehicleGroupTable.delete(item);
            mFutureClient.get();
            checklistDBsync1();
        } catch (Exception ex) {
            Log.i("ex", "" + ex);
        }
    }

    public void update(Home_Checklist1 item) {
        try {
            final ListenableFuture<Home_Checklist1> mFutureClient = VehicleGroupTable.update(item);
            mFutureClient.get();
            checklistDBsync1();
        } catch (Exception ex) {
            Log.i("ex", "" + ex);
        }
    }

    /**
     * Stamps the current language on the caller's item before the local insert, so the item is
     * changed even if the insert fails.
     */
    public void insert(final Home_Checklist1 item) {
        item.setLanguage(langCode);
        try {
            final ListenableFuture<Home_Checklist1> mFutureClient = VehicleGroupTable.insert(item);
            mFutureClient.get();
            checklistDBsync1();

        } catch (Exception ex) {
            Log.i("ex", "" + ex);
        }
    }

}
