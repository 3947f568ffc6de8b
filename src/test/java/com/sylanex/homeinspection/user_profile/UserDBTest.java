/*
 * Tests UserDB, the local store of the user's profile row that syncs through the Azure mobile
 * services sync context. save writes the sign-up row and update writes edits. getUserProfileModel
 * reads the row with unset fields as null, and getUserProfileData reads it with unset text fields
 * as empty strings. One case makes the server refuse a push and checks that the change stays
 * queued locally.
 */
package com.sylanex.homeinspection.user_profile;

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
public class UserDBTest {

    private Context context;

    @Before
    public void signIn() {
        context = RuntimeEnvironment.getApplication();
        new SharedValue(context).setValue("userEmail", "ann@home.example");
    }

    @Test
    public void profileIsSavedAtSignUpAndEdited() {
        // As sign-up saves it.
        Home_User info = new Home_User();
        info.setmId("ann@home.example");
        info.setMaster_email("ann@home.example");
        info.setCountry("us");
        info.setInspector_name("Ann Lee");
        info.setCurrency("USD");
        // Each step uses a new UserDB, so the assertions see only what the store kept.
        new UserDB(context).save(info);

        Home_User user = new UserDB(context).getUserProfileModel();
        assertEquals("Ann Lee", user.getInspector_name());
        // Sign-up here sets no pay flag, and the model read leaves it null.
        assertNull(user.getPay_flag());

        // As CreateSO1 changes the inspector.
        user.setInspector_name("Ann B. Lee");
        user.setLicense("L-42");
        new UserDB(context).update(user);

        // The data read turns fields never set, such as company name and website, into "" while
        // keeping the saved values.
        Home_User data = new UserDB(context).getUserProfileData();
        assertEquals("Ann B. Lee", data.getInspector_name());
        assertEquals("L-42", data.getLicense());
        assertEquals("USD", data.getCurrency());
        assertEquals("", data.getCompany_name());
        assertEquals("", data.getCompany_website());
    }

    @Test
    public void editingTheProfileKeepsThePayFlag() {
        Home_User info = new Home_User();
        info.setmId("ann@home.example");
        info.setInspector_name("Ann Lee");
        info.setPay_flag("1"); // as a pull from the server leaves it
        new UserDB(context).save(info);

        // As FillUserProfile saves: a new model without pay_flag.
        Home_User edited = new Home_User();
        edited.setmId("ann@home.example");
        edited.setCompany_name("Lee Inspections");
        // This model has no pay flag, and update must not clear the stored one.
        new UserDB(context).update(edited);

        Home_User user = new UserDB(context).getUserProfileModel();
        assertEquals("Lee Inspections", user.getCompany_name());
        // The stored "1" survives an edit that left it out.
        assertEquals("1", user.getPay_flag());
    }

    @Test
    public void aPushTheServerRefusesKeepsTheChangeForTheNextSync() throws Exception {
        ReplyServer server = new ReplyServer(null, 500, "");
        try {
            Home_User info = new Home_User();
            info.setmId("ann@home.example");
            info.setInspector_name("Ann Lee");
            UserDB db = new UserDB(context);
            db.save(info);

            try {
                // push().get() must end with an ExecutionException while the server refuses.
                db.mUser.getSyncContext().push().get();
                fail("the push is reported done");
            } catch (ExecutionException expected) {
            }
            // The same local store, opened with schema version 1 for this table, still holds the
            // pending operation.
            assertTrue(new SQLiteLocalStore(context, "Home_User", null, 1).hasOperations("Home_User"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void noProfileRowGivesBlankModels() {
        Home_User model = new UserDB(context).getUserProfileModel();
        // With no row, both reads still return a model rather than null. The data read fills its
        // text fields with "".
        assertNotNull(model);
        assertNull(model.getPay_flag());

        Home_User data = new UserDB(context).getUserProfileData();
        assertEquals("", data.getCompany_name());
        assertEquals("", data.getCompany_address());
        assertEquals("", data.getCompany_email());
        assertEquals("", data.getCompany_website());
    }
}
