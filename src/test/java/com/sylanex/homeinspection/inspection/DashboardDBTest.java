/*
 * Tests DashboardDB, the local store of completed inspection reports for the signed-in email. A
 * saved report is listed newest first with archive "0". It can be marked uploaded through update,
 * read back by id and deleted by id. An unknown id gives an empty model instead of null.
 */
package com.sylanex.homeinspection.inspection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.sylanex.homeinspection.util.SharedValue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DashboardDBTest {

    private Context context;

    @Before
    public void signIn() {
        context = RuntimeEnvironment.getApplication();
        new SharedValue(context).setValue("userEmail", "ann@home.example");
    }

    /**
     * Builds one report row for the signed-in email, marked not uploaded, with its PDF path
     * derived from the report number.
     */
    private static Home_Dashboard report(String reportNo, String client) {
        Home_Dashboard d = new Home_Dashboard();
        d.setMaster_email("ann@home.example");
        d.setReport_no(reportNo);
        d.setClient_name(client);
        d.setClient_address("1 Long Lane");
        d.setInspection_date("01-Dec-2026 10:00 AM");
        d.setLocal_path("/reports/" + reportNo + ".pdf");
        d.setUploaded("0");
        return d;
    }

    @Test
    public void completedInspectionsAreListedMarkedUploadedAndDeleted() throws Exception {
        // Saved a second apart, PIM1001 is newer and must come first in the list and from
        // getLastRecord.
        new DashboardDB(context).save(report("PIM1000", "Ada"));
        Thread.sleep(1100); // unix_time is in seconds
        new DashboardDB(context).save(report("PIM1001", "Bo"));

        DashboardDB db = new DashboardDB(context);
        List<Home_Dashboard> list = db.getDashboardList();
        assertEquals(2, list.size());
        assertEquals("PIM1001", list.get(0).getReport_no());
        assertEquals("0", list.get(0).getArchive());
        assertEquals("PIM1001", db.getLastRecord().get(0).getReport_no());
        assertEquals(2, db.getDashboardListCount());

        // As Dashboard does after an upload.
        Home_Dashboard ada = list.get(1);
        // Setting uploaded to "1" and a blob path, then updating by id, is how a report is marked
        // uploaded; reading it back by id shows the flag was stored.
        ada.setUploaded("1");
        ada.setPdf_blob_path("https://reports.example/pdf_android/report/annhomeexample/PIM1000.pdf");
        new DashboardDB(context).update(ada);
        assertEquals("1", new DashboardDB(context).getTransactioalDatas(ada.getmId()).getUploaded());

        // Deleting the newer report by id leaves only Ada's.
        new DashboardDB(context).delete(list.get(0).getmId());
        list = new DashboardDB(context).getDashboardList();
        assertEquals(1, list.size());
        assertEquals("Ada", list.get(0).getClient_name());
    }

    @Test
    public void unknownReportGivesABlankModel() {
        // A lookup that matches nothing returns a new model with no id, so callers get an object
        // whose fields are null.
        Home_Dashboard none = new DashboardDB(context).getTransactioalDatas("no-such-id");
        assertNotNull(none);
        assertNull(none.getmId());
        assertEquals(0, new DashboardDB(context).getDashboardList().size());
    }
}
