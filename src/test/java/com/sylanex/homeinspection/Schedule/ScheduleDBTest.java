/*
 * Robolectric tests of ScheduleDB, the store behind the schedule screens. The tests cover saving,
 * listing newest first, counting, status and field updates, deletion, and pushing queued changes
 * through the client's sync context. Each test signs in first by writing userEmail into
 * SharedValue, and the second test shows that the count then covers only that user's rows. Most
 * steps open a fresh ScheduleDB on the same application context, so every check depends on the
 * data outliving the instance that wrote it. The push test starts StandInServer only after a first
 * push has failed, so its steps must run in this order.
 */
package com.sylanex.homeinspection.Schedule;

import static org.junit.Assert.assertEquals;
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

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ScheduleDBTest {

    private Context context;

    /**
     * Runs before every test. The application context set here is shared by every ScheduleDB the
     * tests open, and the userEmail written here is the user the store's queries are checked
     * against.
     */
    @Before
    public void signIn() {
        context = RuntimeEnvironment.getApplication();
        new SharedValue(context).setValue("userEmail", "ann@home.example");
    }

    /**
     * Builds an unsaved schedule owned by the signed-in user with status "0". Only the client and
     * date vary, so the tests can tell rows apart by client name.
     */
    private static Home_Schedule schedule(String client, String date) {
        Home_Schedule s = new Home_Schedule();
        s.setMaster_email("ann@home.example");
        s.setClient_name(client);
        s.setClient_address("1 Long Lane");
        s.setDate(date);
        s.setTime("10:00 AM");
        s.setNote("Bring ladder");
        s.setStatus("0");
        return s;
    }

    @Test
    public void schedulesAreSavedListedNewestFirstUpdatedAndDeleted() throws Exception {
        new ScheduleDB(context).save(schedule("Ada", "01-Dec-2026"));
        Thread.sleep(1100); // unix_time is in seconds
        // The pause gives Bo a later unix_time than Ada, so Bo is expected at index 0; if both
        // saves fell in the same second, the newest-first order would be undecided.
        new ScheduleDB(context).save(schedule("Bo", "02-Dec-2026"));

        ScheduleDB db = new ScheduleDB(context);
        List<Home_Schedule> list = db.getScheduleList();
        assertEquals(2, list.size());
        assertEquals("Bo", list.get(0).getClient_name());
        assertEquals(2, db.getCount());

        // Ada is at index 1 because the list is newest first. Her status and note are changed
        // through two separate instances, and both changes must survive the reload below.
        Home_Schedule ada = list.get(1);
        ada.setStatus("1");
        new ScheduleDB(context).SaveStatus(ada);
        ada.setNote("Bring torch");
        new ScheduleDB(context).update(ada);
        // getschedulelistcalendar is expected to keep the same order as getScheduleList here,
        // since index 1 is read as Ada again.
        list = new ScheduleDB(context).getschedulelistcalendar();
        assertEquals("1", list.get(1).getStatus());
        assertEquals("Bring torch", list.get(1).getNote());

        // Deletes Bo at index 0, which leaves Ada as the only row.
        new ScheduleDB(context).delete(list.get(0));
        list = new ScheduleDB(context).getScheduleList();
        assertEquals(1, list.size());
        assertEquals("Ada", list.get(0).getClient_name());
    }

    @Test
    public void anotherUserSeesNoSchedules() {
        // Saved under ann. Once userEmail changes to bob, getCount counts none of ann's rows.
        new ScheduleDB(context).save(schedule("Ada", "01-Dec-2026"));
        new SharedValue(context).setValue("userEmail", "bob@home.example");
        assertEquals(0, new ScheduleDB(context).getCount());
    }

    /** A push that fails for another reason than a version conflict fails, and the change stays queued. */
    @Test
    public void aPushThatFailsKeepsTheChangeQueued() throws Exception {
        // The first push has no server to answer and must fail, but the saved row stays queued,
        // and the push made after StandInServer starts sends it.
        ScheduleDB db = new ScheduleDB(context);
        db.save(schedule("Ada", "01-Dec-2026"));
        assertPushFails(db); // no server answers
        StandInServer.start();
        try {
            db.mClient.getSyncContext().push().get();
            // Another device deletes the schedule on the server, and this one edits it.
            Home_Schedule ada = db.getScheduleList().get(0);
            // Deletes the row on the server directly over HTTP, outside the local store, so the
            // local copy becomes an edit of a row the server no longer has; the 204 confirms the
            // delete.
            Request request = new Request.Builder().url("https://mobileapp.example/tables/Home_Schedule/" + ada.getmId()).delete().build();
            try (Response response = new OkHttpClient().newCall(request).execute()) {
                assertEquals(204, response.code());
            }
            ada.setNote("Bring torch");
            db.update(ada);
            // A push of an edit to a row deleted on the server must come back as a failed push
            // rather than completing.
            assertPushFails(db);
        } finally {
            // Stopping the server in finally means a failed assertion still leaves no server
            // running for later tests.
            StandInServer.stop();
        }
    }

    /**
     * Fails the test if the push completes. get() wraps the sync handler's failure in an
     * ExecutionException, whose cause must be a MobileServiceSyncHandlerException; an interruption
     * propagates to the caller.
     */
    private static void assertPushFails(ScheduleDB db) throws InterruptedException {
        try {
            db.mClient.getSyncContext().push().get();
            fail("the push succeeded");
        } catch (ExecutionException e) {
            assertTrue(e.getCause() instanceof MobileServiceSyncHandlerException);
        }
    }
}
