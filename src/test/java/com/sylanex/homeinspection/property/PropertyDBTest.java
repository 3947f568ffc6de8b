package com.sylanex.homeinspection.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.microsoft.windowsazure.mobileservices.table.sync.synchandler.MobileServiceSyncHandlerException;
import com.sylanex.homeinspection.util.SharedValue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.ExecutionException;

@RunWith(RobolectricTestRunner.class)
public class PropertyDBTest {

    private Context context;

    @Before
    public void signIn() {
        context = RuntimeEnvironment.getApplication();
        new SharedValue(context).setValue("userEmail", "ann@home.example");
    }

    private static Home_Property property(String client, String town) {
        Home_Property p = new Home_Property();
        p.setMaster_email("ann@home.example");
        p.setClient_name(client);
        p.setProperty_address("1 Long Lane");
        p.setTown(town);
        p.setPostcode("AB1");
        p.setYear_Built("1990");
        p.setSquare_Footage("1200");
        p.setArea_unit("Sq.Foot");
        p.setProperty_type("Single-Family Home");
        return p;
    }

    @Test
    public void propertiesAreSavedListedNewestFirstUpdatedAndDeleted() throws Exception {
        // Each step uses a newly built PropertyDB, so every read goes through a fresh instance
        // rather than one reused object.
        new PropertyDB(context).save(property("Ada", "Leeds"));
        Thread.sleep(1100); // unix_time is in seconds
        new PropertyDB(context).save(property("Bo", "York"));

        PropertyDB db = new PropertyDB(context);
        // The list is newest first: Bo, saved a second after Ada, comes at index 0 and Ada at
        // index 1.
        List<Home_Property> list = db.getAllPropertyList();
        assertEquals(2, list.size());
        assertEquals("Bo", list.get(0).getClient_name());
        assertEquals("Ada", list.get(1).getClient_name());
        assertEquals("1990", list.get(1).getYear_Built());
        assertEquals("1200", list.get(1).getSquare_Footage());
        assertEquals(2, db.getCount());

        // The listed object carries its stored id, which update, getPropertyModel and delete use
        // to find the row.
        Home_Property ada = list.get(1);
        ada.setTown("Hull");
        new PropertyDB(context).update(ada);
        assertEquals("Hull", new PropertyDB(context).getPropertyModel(ada.getmId()).getTown());

        new PropertyDB(context).delete(ada);
        list = new PropertyDB(context).getAllPropertyList();
        assertEquals(1, list.size());
        assertEquals("Bo", list.get(0).getClient_name());
        assertEquals(1, new PropertyDB(context).getCount());
    }

    @Test
    public void otherUsersPropertiesAndUnknownIdsAreNotFound() {
        new PropertyDB(context).save(property("Ada", "Leeds"));
        // Switching userEmail to another address hides Ada's property from both the list and the
        // count.
        new SharedValue(context).setValue("userEmail", "bob@home.example");

        PropertyDB db = new PropertyDB(context);
        assertEquals(0, db.getAllPropertyList().size());
        assertEquals(0, db.getCount());
        // An unknown id yields an empty Home_Property rather than null, and its id is null.
        Home_Property none = db.getPropertyModel("no-such-id");
        assertNotNull(none);
        assertNull(none.getmId());
    }

    @Test
    public void aPushThatCannotReachTheServerFails() throws InterruptedException {
        PropertyDB db = new PropertyDB(context);
        db.save(property("Ada", "Leeds"));
        try {
            // mProperty is reached directly from this package; with no server the push future
            // completes exceptionally, and get wraps the sync handler's exception in an
            // ExecutionException.
            db.mProperty.getSyncContext().push().get();
            fail("the push succeeded with no server");
        } catch (ExecutionException e) {
            assertTrue(e.getCause() instanceof MobileServiceSyncHandlerException);
        }
    }
}
