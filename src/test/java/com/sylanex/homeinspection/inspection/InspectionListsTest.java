/*
 * Drives the dashboard screen under Robolectric. Each test stores reports in DashboardDB or drafts
 * in DraftDB, then opens TabMainActivity on the completed-reports tab (0) or the drafts tab (1).
 * It taps a row, picks a context-menu entry and checks the started intent, the alert shown or the
 * stored row. StandInServer runs for the whole class, so uploads and pushes reach it;
 * whileHostsFail swaps it for a server that answers 500 and then restores it. Every test signs in
 * under a fresh email before any screen opens, and report() stores each row under that email.
 */
package com.sylanex.homeinspection.inspection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.sylanex.homeinspection.R;
import com.sylanex.homeinspection.inspection.draft_inspection.DraftDB;
import com.sylanex.homeinspection.inspection.draft_inspection.DraftModel;
import com.sylanex.homeinspection.inspection.new_inspection.NewInspectionActivity;
import com.sylanex.homeinspection.login.ReplyServer;
import com.sylanex.homeinspection.util.SharedValue;
import com.sylanex.homeinspection.util.ViewPDF;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;

import standin.StandInServer;

/**
 * Work posted to the main looper waits until a test idles it, which is why the actions below are
 * followed by idle().
 */
@RunWith(RobolectricTestRunner.class)
public class InspectionListsTest {

    /**
     * These bytes are written as every local report file, and the viewing and upload tests compare
     * what they read back against them byte for byte.
     */
    private static final byte[] PDF = "%PDF-1.4\n%%EOF\n".getBytes();

    private Context context;
    private String email;

    /**
     * The server starts once for the class rather than once per test, so it and what it stores
     * outlive single tests; the per-test email keeps their paths apart.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @Before
    public void signIn() {
        context = RuntimeEnvironment.getApplication();
        // System.nanoTime makes the email differ for each test, and the upload test shows that the
        // hosted link embeds it, so files left on the shared server by earlier tests never match.
        email = "insp" + System.nanoTime() + "@home.example";
        new SharedValue(context).setValue("userEmail", email);
    }

    /**
     * Saves one completed report under the signed-in email, with a fixed address and date. A null
     * localPath means there is no local file, uploaded is "0" or "1" as a string, and link is the
     * hosted PDF path or null.
     */
    private void report(String reportNo, String client, String localPath, String uploaded, String link) {
        Home_Dashboard d = new Home_Dashboard();
        d.setMaster_email(email);
        d.setReport_no(reportNo);
        d.setClient_name(client);
        d.setClient_address("1 Long Lane");
        d.setInspection_date("01-Dec-2026 10:00 AM");
        d.setLocal_path(localPath);
        d.setUploaded(uploaded);
        d.setPdf_blob_path(link);
        new DashboardDB(context).save(d);
    }

    /**
     * Writes PDF into the app's files directory under name and returns the file's path for
     * report().
     */
    private String localPdf(String name) throws Exception {
        File pdf = new File(context.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            out.write(PDF);
        }
        return pdf.getPath();
    }

    /**
     * Runs the tasks queued on the main looper; menus, dialogs and results posted back by
     * background work show up after this.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static TabMainActivity openTab(int tab) {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the pager is moved.
        TabMainActivity activity = Robolectric.buildActivity(TabMainActivity.class).setup().get();
        ((ViewPager2) activity.findViewById(R.id.viewpager)).setCurrentItem(tab, false);
        // setCurrentItem with smooth scrolling off switches pages at once, and idling then lets
        // the chosen page build its list.
        idle();
        return activity;
    }

    /** Taps a row, then picks an entry of the context menu the tap opens. */
    private static void choose(ListView list, int row, int entry) {
        // row serves as both the adapter position and the child index. The two match only while
        // the list is scrolled to the top, which holds for the few rows each test stores.
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        // The tap opens a platform AlertDialog list, and entry is a position in it. For completed
        // reports the tests use 0 view, 1 share, 2 upload, 3 delete and 4 edit; for drafts they
        // use 0 continue and 1 delete.
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, entry, 0);
        idle();
    }

    /** The row of a report, found by its client. */
    private static int row(ListView list, String client) {
        // Returns the position of the first row whose client matches, or -1 when none does; rows
        // are found by client because the list order is set by the app.
        for (int i = 0; i < list.getCount(); i++) {
            if (client.equals(((Home_Dashboard) list.getItemAtPosition(i)).getClient_name())) return i;
        }
        return -1;
    }

    /**
     * Reads the message view of the newest dialog; if that dialog has no message view, this throws
     * NullPointerException.
     */
    private static String alertMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * The confirmation is an appcompat AlertDialog, unlike the platform one choose() casts, so
     * each helper casts to its own class; the positive button carries out the delete.
     */
    private static void confirm() {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Reports a connected Wi-Fi network; without it, uploadNeedsAFastNetworkAndAnUnsentReport
     * shows the upload being refused.
     */
    private void fastNetwork() {
        ConnectivityManager network = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * Lets a lambda that throws checked exceptions serve as the body, which Runnable would not
     * allow.
     */
    interface Body {
        void run() throws Exception;
    }

    /** Runs body while every host answers 500 in place of the stand-in server. */
    private static void whileHostsFail(Body body) throws Exception {
        // StandInServer is stopped before the failing server is made and is started again in
        // finally, so later steps of the test reach it even if body throws.
        StandInServer.stop();
        ReplyServer server = new ReplyServer(null, 500, "");
        try {
            body.run();
        } finally {
            server.stop();
            StandInServer.start();
        }
    }

    @Test
    public void viewOpensTheLocalPdf() throws Exception {
        // The local file is present and uploaded is "0", so viewing must open the file itself.
        report("PIM1000", "Ada", localPdf("PIM1000.pdf"), "0", null);
        TabMainActivity activity = openTab(0);

        choose(activity.findViewById(R.id.clodInspectionListView), 0, 0);

        // The view intent hands the file out through a content URI; reading that URI back through
        // the resolver proves it points at the written bytes.
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        try (InputStream in = context.getContentResolver().openInputStream(view.getData())) {
            assertTrue(Arrays.equals(PDF, in.readAllBytes()));
        }
    }

    @Test
    public void uploadMarksTheReportUploadedAndTheServerServesIt() throws Exception {
        fastNetwork();
        report("HI-12/3", "Ada", localPdf("HI-12.pdf"), "0", null);
        // This is the only row, so its index is 0; its id is kept to reload the row after the
        // upload.
        String id = new DashboardDB(context).getDashboardList().get(0).getmId();
        TabMainActivity activity = openTab(0);
        ListView list = activity.findViewById(R.id.clodInspectionListView);

        // Entry 2 starts the upload and shows a progress dialog, which the loop below waits to
        // close.
        choose(list, 0, 2);
        Dialog progress = ShadowDialog.getLatestDialog();
        // Runs up to 100 rounds of 100 ms, about ten seconds: the sleep gives the background send
        // time, and idle() runs what it posts back.
        for (int i = 0; i < 100 && progress.isShowing(); i++) {
            Thread.sleep(100);
            idle();
        }

        assertFalse(progress.isShowing());
        Home_Dashboard row = new DashboardDB(context).getTransactioalDatas(id);
        assertEquals("1", row.getUploaded());
        // Once the row is uploaded, its iv_complete view on the visible row is hidden.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.iv_complete).getVisibility());
        String link = row.getPdf_blob_path();
        // Worked example: report number "HI-12/3" appears in the link as "HI123_", with its '-'
        // and '/' dropped, and the email likewise loses every '@' and '.'.
        assertTrue(link, link.startsWith("https://pdfhost.example/pdf_android/report/" + email.replaceAll("[@.]", "") + "/HI123_"));
        // Fetching the link from StandInServer must return the same bytes that were written
        // locally.
        try (InputStream in = new URL(link).openStream()) {
            assertTrue(Arrays.equals(PDF, in.readAllBytes()));
        }
    }

    @Test
    public void uploadTheServerRefusesStaysUnsent() throws Exception {
        fastNetwork();
        report("PIM1000", "Ada", localPdf("PIM1000.pdf"), "0", null);
        String id = new DashboardDB(context).getDashboardList().get(0).getmId();
        TabMainActivity activity = openTab(0);
        // The upload runs while every host answers 500, so afterwards the row stays "0" and the
        // newest dialog shows uploading_failed.
        whileHostsFail(() -> {
            choose(activity.findViewById(R.id.clodInspectionListView), 0, 2);
            Dialog progress = ShadowDialog.getLatestDialog();
            for (int i = 0; i < 100 && progress.isShowing(); i++) {
                Thread.sleep(100);
                idle();
            }
        });
        assertEquals("0", new DashboardDB(context).getTransactioalDatas(id).getUploaded());
        assertEquals(context.getString(R.string.uploading_failed), alertMessage());
    }

    @Test
    public void uploadAnsweredAfterTheScreenIsRebuiltIsRecorded() throws Exception {
        fastNetwork();
        report("PIM1000", "Ada", localPdf("PIM1000.pdf"), "0", null);
        String id = new DashboardDB(context).getDashboardList().get(0).getmId();
        ActivityController<TabMainActivity> controller = Robolectric.buildActivity(TabMainActivity.class).setup();
        ListView list = controller.get().findViewById(R.id.clodInspectionListView);
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 0);
        controller.recreate(); // the phone is turned while the PDF is sent
        // The upload started before the recreate must still write "1" into the row even though its
        // activity was destroyed. The loop polls the database, not a view, for up to ten seconds.
        for (int i = 0; i < 100 && !"1".equals(new DashboardDB(context).getTransactioalDatas(id).getUploaded()); i++) {
            Thread.sleep(100);
            idle();
        }
        assertEquals("1", new DashboardDB(context).getTransactioalDatas(id).getUploaded());
    }

    @Test
    public void reportTheServerRefusesStaysQueuedForTheNextPush() throws Exception {
        DashboardDB db = new DashboardDB(context);
        // report() runs inside the failing window, so the first push of the new row gets a 500,
        // which get() surfaces as ExecutionException.
        whileHostsFail(() -> {
            report("PIM1000", "Ada", null, "0", null);
            assertThrows(ExecutionException.class, () -> db.mClientlogin.getSyncContext().push().get());
        });
        // With StandInServer back, a plain push must still carry the row, so the failure did not
        // drop it; lookUp by id then finds its report_no in the server table.
        db.mClientlogin.getSyncContext().push().get();
        String id = db.getDashboardList().get(0).getmId();
        assertEquals("PIM1000", db.mClientlogin.getTable("Home_Dashboard").lookUp(id).get().get("report_no").getAsString());
    }

    @Test
    public void uploadNeedsAFastNetworkAndAnUnsentReport() throws Exception {
        // One report is already uploaded and one is not. With no fastNetwork() call, the unsent
        // one is refused for the network and the sent one for having been uploaded.
        report("PIM1000", "Ada", localPdf("PIM1000.pdf"), "1", null);
        report("PIM1001", "Bo", localPdf("PIM1001.pdf"), "0", null);
        TabMainActivity activity = openTab(0);
        ListView list = activity.findViewById(R.id.clodInspectionListView);

        choose(list, row(list, "Bo"), 2); // the default network is slow (EDGE)
        assertEquals(context.getString(R.string.uploading_failed), alertMessage());
        choose(list, row(list, "Ada"), 2);
        assertEquals(context.getString(R.string.report_already_uploaded), alertMessage());
    }

    @Test
    public void shareSendsTheLinkOnlyOnceUploaded() throws Exception {
        String link = "https://pdfhost.example/pdf_android/report/ann/PIM1000.pdf";
        report("PIM1000", "Ada", null, "1", link);
        report("PIM1001", "Bo", null, "0", null);
        TabMainActivity activity = openTab(0);
        ListView list = activity.findViewById(R.id.clodInspectionListView);

        // Sharing a report that is not uploaded shows an alert and starts no activity.
        choose(list, row(list, "Bo"), 1);
        assertEquals(context.getString(R.string.report_not_on_cloud), alertMessage());
        assertNull(shadowOf(activity).getNextStartedActivity());

        choose(list, row(list, "Ada"), 1);
        // Sharing goes through a chooser, so the ACTION_SEND intent sits in its EXTRA_INTENT; the
        // text ends with the link and the subject ends with the report number.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(link));
        assertTrue(share.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("PIM1000"));
    }

    @Test
    public void viewWithoutALocalFileOpensTheHostedPdfOrSaysNone() {
        String link = "https://pdfhost.example/pdf_android/report/ann/PIM1000.pdf";
        // The local path names no existing file, so viewing falls back to ViewPDF with the hosted
        // link; the second report has neither and gets pdf_not_available.
        report("PIM1000", "Ada", "/gone/PIM1000.pdf", "1", link);
        report("PIM1001", "Bo", null, "0", null);
        TabMainActivity activity = openTab(0);
        ListView list = activity.findViewById(R.id.clodInspectionListView);

        choose(list, row(list, "Ada"), 0);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewPDF.class.getName(), viewer.getComponent().getClassName());
        assertEquals(link, viewer.getStringExtra("pdf_url"));

        choose(list, row(list, "Bo"), 0);
        assertEquals(context.getString(R.string.pdf_not_available), alertMessage());
    }

    @Test
    public void searchNarrowsAndDeleteRemovesAReport() {
        report("PIM1000", "Ada", null, "0", null);
        report("PIM1001", "Bo", null, "0", null);
        TabMainActivity activity = openTab(0);
        ListView list = activity.findViewById(R.id.clodInspectionListView);

        ((EditText) activity.findViewById(R.id.search)).setText("ada");
        // Lowercase "ada" matches the capitalised client, so matching ignores case; clearing the
        // query brings both rows back.
        idle();
        assertEquals(1, list.getCount());
        ((EditText) activity.findViewById(R.id.search)).setText("");
        idle();
        assertEquals(2, list.getCount());

        // Entry 3 deletes the report once confirm() accepts, after which the database holds only
        // the other report.
        choose(list, row(list, "Bo"), 3);
        confirm();
        assertEquals(1, list.getCount());
        assertEquals("Ada", new DashboardDB(context).getDashboardList().get(0).getClient_name());
        assertEquals(1, new DashboardDB(context).getDashboardList().size());
    }

    @Test
    public void searchMatchesAllReportsAndDeleteWhileSearchingTakesTheRow() {
        report("PIM1000", "Ada", null, "0", null);
        report("PIM1001", "Bo", null, "0", null);
        TabMainActivity activity = openTab(0);
        ListView list = activity.findViewById(R.id.clodInspectionListView);
        EditText search = activity.findViewById(R.id.search);

        search.setText("ada");
        idle();
        assertEquals(1, list.getCount());
        // Both report numbers start with PIM, so the search also matches report numbers, and
        // widening the query from "ada" brings the hidden row back.
        search.setText("pim"); // typed over the whole query
        idle();
        assertEquals(2, list.getCount());

        search.setText("bo");
        idle();
        // Under the "bo" filter the only visible row is position 0; deleting it must remove that
        // report and leave the filtered list empty.
        choose(list, 0, 3);
        confirm();
        assertEquals(0, list.getCount());
    }

    @Test
    public void editOpensTheDraftOfTheReportWhenItIsKept() {
        report("PIM1000", "Ada", null, "0", null);
        TabMainActivity activity = openTab(0);
        ListView list = activity.findViewById(R.id.clodInspectionListView);

        // No draft exists under the report's id, so edit is refused with can_not_edit_inspection.
        choose(list, 0, 4);
        assertEquals(context.getString(R.string.can_not_edit_inspection), alertMessage());

        String id = new DashboardDB(context).getDashboardList().get(0).getmId();
        // A draft keyed by the report's own id lets edit open the form with that id, origin
        // "draft" and edit_report "yes".
        new DraftDB(context).insertDraft(id, new DraftModel());
        choose(list, 0, 4);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewInspectionActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(id, edit.getStringExtra("inspection_id"));
        assertEquals("draft", edit.getStringExtra("origin"));
        assertEquals("yes", edit.getStringExtra("edit_report"));
    }

    @Test
    public void newInspectionButtonOpensTheForm() {
        TabMainActivity activity = openTab(0);
        // The floating button opens a blank form with origin "new" and edit_report "no".
        activity.findViewById(R.id.fab).performClick();
        Intent form = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewInspectionActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("new", form.getStringExtra("origin"));
        assertEquals("no", form.getStringExtra("edit_report"));
    }

    @Test
    public void newInspectionAskedForOpensOnceThoughTheScreenIsRebuilt() {
        // The extra origin "new" makes the tab screen open the form at once. After recreate no
        // second start may follow, so the request must not be acted on again when the activity is
        // rebuilt.
        Intent intent = new Intent(context, TabMainActivity.class).putExtra("origin", "new");
        ActivityController<TabMainActivity> controller = Robolectric.buildActivity(TabMainActivity.class, intent).setup();
        assertEquals(NewInspectionActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        controller.recreate();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void draftIsContinuedOrDeleted() {
        DraftModel first = new DraftModel();
        first.setInspection_date("01-Dec-2026 10:00 AM");
        first.setClient_name("Ada");
        new DraftDB(context).insertDraft("d1", first);
        DraftModel second = new DraftModel();
        second.setInspection_date("02-Dec-2026 10:00 AM");
        second.setClient_name("Bo");
        new DraftDB(context).insertDraft("d2", second);
        // On the drafts tab the later inspection date is listed first, so row 0 holds draft "d2".
        TabMainActivity activity = openTab(1);
        ListView list = activity.findViewById(R.id.reportListView);
        assertEquals(2, list.getCount());

        choose(list, 0, 0); // Bo, the newest
        Intent resume = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewInspectionActivity.class.getName(), resume.getComponent().getClassName());
        assertEquals("d2", resume.getStringExtra("inspection_id"));
        assertEquals("draft", resume.getStringExtra("origin"));
        assertEquals("no", resume.getStringExtra("edit_report"));

        // Row 1 is the earlier draft; entry 1 deletes it after confirm(), leaving only d2.
        choose(list, 1, 1); // Ada
        confirm();
        assertEquals(1, list.getCount());
        assertEquals("d2", new DraftDB(context).getDraftInspectionAll().get(0).getInspection_id());
    }
}
