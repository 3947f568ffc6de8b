/*
 * Checks SettingDB, the local table of report settings that syncs with a server through the Azure
 * mobile services sync context. Rows are written with insert and update and read back with
 * getSetting and getSettings. Each test first puts the signed-in email in SharedValue. One case
 * makes the server refuse a push and checks that the pending change stays queued in the local
 * SQLite store.
 */
package com.sylanex.homeinspection.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.microsoft.windowsazure.mobileservices.table.sync.localstore.SQLiteLocalStore;
import com.sylanex.homeinspection.login.ReplyServer;
import com.sylanex.homeinspection.util.SharedValue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ExecutionException;

@RunWith(RobolectricTestRunner.class)
public class SettingDBTest {

    private Context context;

    @Before
    public void signIn() {
        context = RuntimeEnvironment.getApplication();
        new SharedValue(context).setValue("userEmail", "ann@home.example");
    }

    @Test
    public void reportSettingsAreStoredUnderTheUsersEmailAndUpdated() {
        // As sign-up stores the defaults.
        Home_Settings defaults = new Home_Settings();
        defaults.setmId("ann@home.example");
        defaults.setReport_prefix("PIM");
        defaults.setReport_start_no("1000");
        defaults.setCondition1("OK");
        defaults.setCondition2("Repair");
        defaults.setCondition3("Replace");
        defaults.setUnit("Sq.Foot");
        new SettingDB(context).insert(defaults);

        // A fresh SettingDB reads what another instance inserted, so the row lives in the store
        // and not in the object.
        Home_Settings setting = new SettingDB(context).getSetting();
        assertEquals("PIM", setting.getReport_prefix());
        assertEquals("Repair", setting.getCondition2());

        setting.setReport_prefix("INS");
        setting.setFooter_left("Thank you");
        // update writes back the model read from the store. Fields left unchanged, such as the
        // start number, must survive.
        new SettingDB(context).update(setting);

        SettingDB db = new SettingDB(context);
        // Still one row after an insert and an update, so update replaces the row rather than
        // adding one.
        assertEquals(1, db.getSettings().size());
        assertEquals("INS", db.getSetting().getReport_prefix());
        assertEquals("Thank you", db.getSetting().getFooter_left());
        assertEquals("1000", db.getSetting().getReport_start_no());
    }

    @Test
    public void aPushTheServerRefusesKeepsTheChangeForTheNextSync() throws Exception {
        // A server that refuses the push. It is stopped in the finally block even when an
        // assertion fails.
        ReplyServer server = new ReplyServer(null, 500, "");
        try {
            Home_Settings defaults = new Home_Settings();
            defaults.setmId("ann@home.example");
            defaults.setReport_prefix("PIM");
            SettingDB db = new SettingDB(context);
            db.insert(defaults);

            try {
                // push() returns a future, and get() rethrows the failed push as an
                // ExecutionException, which is the path the test expects.
                db.mSetting.getSyncContext().push().get();
                fail("the push is reported done");
            } catch (ExecutionException expected) {
            }
            // Opens the same local store by name with schema version 2 and checks that the queued
            // operation for the table is still there to retry.
            assertTrue(new SQLiteLocalStore(context, "Home_Settings", null, 2).hasOperations("Home_Settings"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void noSettingsRowGivesABlankModel() {
        SettingDB db = new SettingDB(context);
        // With no row, getSetting returns an empty model rather than null, and its fields are
        // null.
        Home_Settings setting = db.getSetting();
        assertNotNull(setting);
        assertNull(setting.getUnit());
        assertTrue(db.getSettings().isEmpty());
    }
}
