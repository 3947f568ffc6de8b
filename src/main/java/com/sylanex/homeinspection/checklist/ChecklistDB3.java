/*
 * Manages checklist items, each tied to a template id and a section id, through the offline-sync
 * table "Home_Checklist3". Construction reads the user's email and normalized language, binds the
 * table and prepares the local SQLite store in that order. Reads query the local store by template
 * and section or by owner, and writes wait for the local change before a background push and pull.
 * Insert hands back the row returned by the table.
 */
package com.sylanex.homeinspection.checklist;

import android.content.Context;
import android.util.Log;

import com.google.common.util.concurrent.ListenableFuture;
import com.sylanex.homeinspection.checklist.inspection_form.Home_Checklist3;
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

public class ChecklistDB3 {

    private MobileServiceClient mClient;
    /**
     * Sync table for item rows; every read and write in this class goes through it.
     */
    private MobileServiceSyncTable<Home_Checklist3> ChecklistTable;
    private Context context;
    private String userEmail;
    private String status;

    String langCode= "EN";

    public ChecklistDB3(Context context) {
        this.context = context;
        SharedValue mSharedValue = new SharedValue(context);
        userEmail = mSharedValue.getValue("userEmail", null);
        status = mSharedValue.getValue("status", "New");
        langCode = mSharedValue.getValue("language", "en");
        // The uppercased stored language is kept if supported and otherwise becomes EN, so "de"
        // gives "DE" and an unknown value such as "sv" gives "EN".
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
        ChecklistTable = mClient.getSyncTable("Home_Checklist3", Home_Checklist3.class);

        initLocalStore();
    }

    /**
     * Defines the item columns, including section_id, item_name and data_type, and initializes the
     * client's sync context with a "Home_Checklist3" store at version 2. An already initialized
     * context makes it return before any store is created; errors are logged by message.
     */
    private void initLocalStore() {

        try {
            Map<String, ColumnDataType> tableDefinition = new HashMap<String, ColumnDataType>();
            tableDefinition.put("id", ColumnDataType.String);
            tableDefinition.put("master_email", ColumnDataType.String);
            tableDefinition.put("template_id", ColumnDataType.String);
            tableDefinition.put("section_id", ColumnDataType.String);
            tableDefinition.put("item_name", ColumnDataType.String);
            tableDefinition.put("data_type", ColumnDataType.String);
            tableDefinition.put("sort_order", ColumnDataType.String);
            tableDefinition.put("language", ColumnDataType.String);
            MobileServiceSyncContext syncContext = mClient.getSyncContext();
            if (syncContext.isInitialized())
                return;
            SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(),
                    "Home_Checklist3", null, 2);
            localStore.defineTable("Home_Checklist3", tableDefinition);
            syncContext.initialize(localStore, new SimpleSyncHandler()).get();
        } catch (Exception ex) {
            Log.i("error checklist3" , "" + ex.getMessage());
        }
    }

    /**
     * Pushes pending local changes and then pulls item rows for the user's email, the shared
     * "JRSPIM" owner value and the current language, on a single background thread shut down after
     * this one task; the method returns before the sync completes.
     */
    public void checklistDBsync3() {
        ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Query query = QueryOperations.field("master_email").eq(userEmail)
                            .or().field("master_email").eq("JRSPIM")
                            .and().field("language").eq(langCode);

                    mClient.getSyncContext().push().get();
                    ChecklistTable.pull(query).get();
                } catch (Exception ex2) {
                    Log.i("error checklist3 sync",""+ ex2.getMessage());
                }
            }
        });
        mExecutorService.shutdown();
    }

    /**
     * Returns the items of one section of one template from the local store; both ids must match
     * and there is no language filter. A read error gives an empty list.
     */
    public List<Home_Checklist3> getChecklist(String temp_id, String section_id) {
        List<Home_Checklist3> vehicleGroupList = new ArrayList<Home_Checklist3>();
        try {
            Query query = QueryOperations.field("template_id").eq(temp_id)
                    .and().field("section_id").eq(section_id);

            final MobileServiceList<Home_Checklist3> list = ChecklistTable.read(query).get();
            vehicleGroupList.addAll(list);

        } catch (Exception ex1) {
            Log.i("erroravd", "" + ex1);
        }
        return vehicleGroupList;
    }

    /**
     * Collects the item names of the user's rows and the shared "JRSPIM" rows across every
     * language, template and section. Names are converted with "" +, so a null name appears as
     * "null", and duplicates are kept.
     */
    public List<String> getChecklistAll() {
        List<String> defaultAllList = new ArrayList<String>();
        try {
            Query query = QueryOperations.field("master_email").eq(userEmail)
                    .or().field("master_email").eq("JRSPIM");

            final MobileServiceList<Home_Checklist3> list = ChecklistTable.read(query).get();
            defaultAllList.clear();
            for (Home_Checklist3 mModel : list) {
                defaultAllList.add("" + mModel.getItem_name());
            }

        } catch (Exception ex1) {
            Log.i("erroravd", "" + ex1);
        }
        return defaultAllList;
    }

    /**
     * Deletes an item by id only, then starts the background sync once the local delete completes.
     */
    public void delete(String id) {
        final Home_Checklist3 item = new Home_Checklist3();
        item.setmId(id);
        try {
            final ListenableFuture<Void> mFutureClient = ChecklistTable.delete(item);
            mFutureClient.get();
            checklistDBsync3();
        } catch (Exception ex) {
            Log.i("ex", "" + ex);
        }
    }

    /**
     * Waits for the local update of the item, then starts the background sync; errors are logged
     * only.
     */
    public void update(Home_Checklist3 item) {
        try {
            final ListenableFuture<Home_Checklist3> mFutureClient = ChecklistTable.update(item);
            mFutureClient.get();
            checklistDBsync3();
        } catch (Exception ex) {
            Log.i("ex", "" + ex);
        }
    }

    /**
     * Stamps the current language on the item, inserts it locally and returns the row the table
     * gives back. If the insert fails, the error is logged and the caller's own object, with its
     * language already set, is returned.
     */
    public Home_Checklist3 insert(Home_Checklist3 item) {
        item.setLanguage(langCode);
        try {
            final ListenableFuture<Home_Checklist3> mFutureClient = ChecklistTable.insert(item);
            Home_Checklist3 entity = mFutureClient.get();
            checklistDBsync3();
            item = entity;

        } catch (Exception ex) {
            Log.i("ex", "" + ex);
        }
        return item;
    }

}
