/*
 * Manages the section rows of checklist templates through the offline-sync table
 * "Home_Checklist2", following the same sequence as the template store: read the user's email and
 * normalized language, bind the table, then prepare the local SQLite store. Sections are read per
 * template id from the local store, while insert, update and delete wait for the local write and
 * then launch a background push and pull. Errors are logged and produce empty results rather than
 * exceptions.
 */
package com.sylanex.homeinspection.checklist;

import android.content.Context;
import android.util.Log;

import com.google.common.util.concurrent.ListenableFuture;
import com.sylanex.homeinspection.checklist.inspection_form.Home_Checklist2;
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

public class ChecklistDB2 {

    private MobileServiceClient mClient;
    private MobileServiceSyncTable<Home_Checklist2> VehicleGroupTable;
    private Context context;
    private String userEmail;
    private String status;

    String langCode= "EN";

    public ChecklistDB2(Context context) {
        this.context = context;
        SharedValue mSharedValue = new SharedValue(context);
        userEmail = mSharedValue.getValue("userEmail", null);
        status = mSharedValue.getValue("status", "New");
        langCode = mSharedValue.getValue("language", "en");
        // Uppercases the stored language (default "en") and falls back to EN unless it is one of
        // EN, NL, FR, DE, IT, PL, PT or ES.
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
        VehicleGroupTable = mClient.getSyncTable("Home_Checklist2", Home_Checklist2.class);

        initLocalStore();
    }

    /**
     * Defines the section columns and initializes the client's sync context with a
     * "Home_Checklist2" store at version 2; if the context is already initialized it returns at
     * once and these columns are not defined here. Failures are logged by message only.
     */
    private void initLocalStore() {

        try {
            Map<String, ColumnDataType> tableDefinition = new HashMap<String, ColumnDataType>();
            tableDefinition.put("id", ColumnDataType.String);
            tableDefinition.put("master_email", ColumnDataType.String);
            tableDefinition.put("template_id", ColumnDataType.String);
            tableDefinition.put("section_name", ColumnDataType.String);
            tableDefinition.put("language", ColumnDataType.String);
            tableDefinition.put("sort_order", ColumnDataType.String);
            MobileServiceSyncContext syncContext = mClient.getSyncContext();
            if (syncContext.isInitialized())
                return;
            SQLiteLocalStore localStore = new SQLiteLocalStore(mClient.getContext(),
                    "Home_Checklist2", null, 2);
            localStore.defineTable("Home_Checklist2", tableDefinition);
            syncContext.initialize(localStore, new SimpleSyncHandler()).get();
        } catch (Exception ex) {
            Log.i("error checklist2" , "" + ex.getMessage());
        }
    }

    /**
     * Pushes pending local changes and then pulls section rows for the user's email, the shared
     * "JRSPIM" owner value and the current language on a one-shot background thread; the call
     * returns before either step finishes.
     */
    public void checklistDBsync2() {
        ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Query query = QueryOperations.field("master_email").eq(userEmail)
                            .or().field("master_email").eq("JRSPIM")
                            .and().field("language").eq(langCode);

                    mClient.getSyncContext().push().get();
                    VehicleGroupTable.pull(query).get();
                } catch (Exception ex2) {
                    Log.i("error checklist2 sync",""+ ex2.getMessage());
                }
            }
        });
        mExecutorService.shutdown();
    }

    /** Returns the sections of one template. */
    public List<Home_Checklist2> getSection(String templateId) {
        // The lookup matches template_id only, with no email or language filter; a read error
        // leaves the list empty.
        List<Home_Checklist2> vehicleGroupList = new ArrayList<Home_Checklist2>();
        try {
            Query query = QueryOperations.field("template_id").eq(templateId);

            final MobileServiceList<Home_Checklist2> list = VehicleGroupTable.read(query).get();
            vehicleGroupList.addAll(list);

        } catch (Exception ex1) {
            Log.i("erroravd", "" + ex1);
        }
        return vehicleGroupList;
    }

    /**
     * Removes a section by id using a model that carries only the id, waits for the local delete
     * and then starts the background sync.
     */
    public void delete(String id) {
        final Home_Checklist2 item = new Home_Checklist2();
        item.setmId(id);
        try {
            final ListenableFuture<Void> mFutureClient = VehicleGroupTable.delete(item);
            mFutureClient.get();
            checklistDBsync2();
        } catch (Exception ex) {
            Log.i("ex", "" + ex);
        }
    }

    /**
     * Waits for the local update, then starts the background sync; errors are logged only.
     */
    public void update(Home_Checklist2 item) {
        try {
            final ListenableFuture<Home_Checklist2> mFutureClient = VehicleGroupTable.update(item);
            mFutureClient.get();
            checklistDBsync2();
        } catch (Exception ex) {
            Log.i("ex", "" + ex);
        }
    }

    /**
     * Sets the owner email and language on the caller's item before the local insert, so new
     * sections are tied to the signed-in user; when no email is stored, master_email is set to
     * null.
     */
    public void insert(final Home_Checklist2 item) {
        item.setMaster_email(userEmail);
        item.setLanguage(langCode);
        try {
            final ListenableFuture<Home_Checklist2> mFutureClient = VehicleGroupTable.insert(item);
            mFutureClient.get();
            checklistDBsync2();

        } catch (Exception ex) {
            Log.i("ex", "" + ex);
        }
    }

}
