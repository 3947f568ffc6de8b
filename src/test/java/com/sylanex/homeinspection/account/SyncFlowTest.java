/*
 * Robolectric tests that run manual sync and PDF viewing against StandInServer, which runs for the
 * whole class. The sync test signs up with the AccountFlowsTest helpers and posts rows as if
 * another device had saved them. It then inserts and edits a task locally, presses the sync button
 * and polls until the server holds the local status and the local store holds the remote comment.
 * A second test leaves the screen during the countdown and checks that no timestamp is stored. The
 * upload test writes a two-page PDF with OpenPDF, uploads it through the app's Retrofit API and
 * opens ViewPDF by its URL with the PdfRenderer shadows installed. A URL that was never uploaded
 * shows the message instead.
 */
package com.sylanex.homeinspection.account;

import static com.sylanex.homeinspection.login.AccountFlowsTest.serverRows;
import static com.sylanex.homeinspection.login.AccountFlowsTest.signUp;
import static com.sylanex.homeinspection.login.AccountFlowsTest.uniqueEmail;
import static com.sylanex.homeinspection.login.AccountFlowsTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lowagie.text.Document;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;
import com.sylanex.homeinspection.R;
import com.sylanex.homeinspection.comments.CommentDB;
import com.sylanex.homeinspection.comments.Home_Comment;
import com.sylanex.homeinspection.service_order.service_task.Home_SO_Task;
import com.sylanex.homeinspection.service_order.service_task.SOTaskDB;
import com.sylanex.homeinspection.util.ViewPDF;
import com.sylanex.homeinspection.util.retrofit_class.ApiInterface;
import com.sylanex.homeinspection.util.retrofit_class.RetrofitApiClient;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import standin.StandInServer;

/**
 * Manual sync, and a service-order PDF uploaded and viewed by its URL, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncFlowTest {

    private Context app;

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // What a phone has and Robolectric leaves unset.
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkCountryIso("us");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
    }

    @Test
    public void manualSyncPushesLocalRowsAndPullsTheServers() throws Exception {
        // A unique email, because the server keeps rows across tests.
        String email = uniqueEmail("sync");
        signUp("Sam Sync", email);
        // The tablet's task is posted straight to the server table. The insert's sync pulls it
        // into the local store, which gives two tasks for so-1.
        post("Home_SO_Task", "{\"id\":\"" + email + "-tablet\",\"master_email\":\"" + email
                + "\",\"so_id\":\"so-1\",\"archive\":\"0\"}");
        Home_SO_Task task = new Home_SO_Task();
        task.setmId(email + "-phone");
        task.setSo_id("so-1");
        // The insert triggers a sync that finishes later, so waitUntil polls until both the local
        // phone task and the pulled tablet task are present.
        new SOTaskDB(app).insert(task);
        waitUntil("the insert's sync is over", () -> new SOTaskDB(app).getTaskWOList("so-1").size() == 2);
        // A change SOTaskDB keeps for the next sync, and a comment saved on another device.
        task = new SOTaskDB(app).getTaskModelById(email + "-phone");
        task.setStatus("4");
        // Status 4 is changed only in the local store, and the server still holds 1 just after, as
        // checked below. That means the new status can reach the server only through the manual
        // sync.
        new SOTaskDB(app).update(task);
        post("Home_Comment", "{\"id\":\"" + email + "-tablet\",\"master_email\":\"" + email
                + "\",\"comment\":\"Saved on the tablet\"}");
        assertEquals("1", serverTaskStatus(email + "-phone"));

        SyncData sync = Robolectric.buildActivity(SyncData.class).setup().get();
        // The click starts the sync. waitUntil polls until the server shows status 4 and the local
        // comments include the tablet's text.
        sync.findViewById(R.id.circularButton1).performClick();
        waitUntil("the change is pushed and the comment pulled", () ->
                "4".equals(serverTaskStatus(email + "-phone")) && hasComment("Saved on the tablet"));

        // Advances the main looper by 20 s of virtual time so the countdown ends and the updated
        // label gets its UpdatedAt1 prefix.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertTrue(((TextView) sync.findViewById(R.id.updated)).getText().toString().startsWith(app.getString(R.string.UpdatedAt1)));
    }

    @Test
    public void leavingDuringTheCountdownEndsItWithTheScreen() {
        // setup() returns a controller so the same test can tear the screen down later.
        ActivityController<SyncData> controller = Robolectric.buildActivity(SyncData.class).setup();
        controller.get().findViewById(R.id.circularButton1).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());

        // Destroying the activity dismisses the progress dialog. If updateddate is still empty
        // after 20 s of looper time, the countdown did not finish once the screen was gone.
        controller.pause().stop().destroy();
        assertFalse(progress.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals("", app.getSharedPreferences("PIM", Context.MODE_PRIVATE).getString("updateddate", ""));
    }

    @Test
    @Config(shadows = {ShadowPdfRenderer.class, ShadowPdfRenderer.ShadowPage.class})
    public void uploadedOrderPdfIsViewedByItsUrl() throws Exception {
        // Two pages: portrait, then landscape.
        File pdf = new File(app.getCacheDir(), "SO1001.pdf");
        // The first page is A4 portrait. Calling setPageSize before newPage makes the second page
        // landscape, so ShadowPdfRenderer reports a height greater than the width for page 1 and
        // the reverse for page 2.
        Document document = new Document(PageSize.A4);
        PdfWriter.getInstance(document, new FileOutputStream(pdf));
        document.open();
        document.add(new Paragraph("Service order SO1001"));
        document.setPageSize(PageSize.A4.rotate());
        document.newPage();
        document.add(new Paragraph("Tasks"));
        document.close();
        // As ServiceOrderPDF uploads it.
        ApiInterface api = RetrofitApiClient.getClient().create(ApiInterface.class);
        // The last two form values make up the path of the URL viewed below: the folder, then the
        // file name without .pdf.
        assertTrue(api.orderPDFupload(MultipartBody.Part.createFormData("pdf", pdf.getName(), RequestBody.create(MediaType.parse("image"), pdf)),
                RequestBody.create(MultipartBody.FORM, "flowspdfhomeexample"),
                RequestBody.create(MultipartBody.FORM, "SO1001_1700000000")).execute().isSuccessful());

        // The document loads asynchronously, so waitUntil waits for the page bar. The page text
        // then reads 1 of 2 and the first bitmap is taller than it is wide; after next, it reads 2
        // of 2 and the bitmap is wider than it is tall.
        ViewPDF view = viewPdf("https://reports.example/pdf_android/service_order/flowspdfhomeexample/SO1001_1700000000.pdf");
        waitUntil("the first page is shown", () -> view.findViewById(R.id.page_bar).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.util_page_of, 1, 2), ((TextView) view.findViewById(R.id.tv_page)).getText().toString());
        assertTrue(shownPage(view).getHeight() > shownPage(view).getWidth());
        view.findViewById(R.id.btn_next).performClick();
        assertEquals(app.getString(R.string.util_page_of, 2, 2), ((TextView) view.findViewById(R.id.tv_page)).getText().toString());
        assertTrue(shownPage(view).getHeight() < shownPage(view).getWidth());
    }

    @Test
    public void pdfNeverUploadedShowsTheMessage() {
        // SO1002 was never uploaded, so the message shows and the page bar stays hidden.
        ViewPDF view = viewPdf("https://reports.example/pdf_android/service_order/flowspdfhomeexample/SO1002_1700000000.pdf");
        waitUntil("the not-available message", () -> view.findViewById(R.id.tv_message).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view.findViewById(R.id.page_bar).getVisibility());
    }

    /**
     * ViewPDF reads the document's address from the pdf_url extra.
     */
    private static ViewPDF viewPdf(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewPDF.class).putExtra("pdf_url", url);
        return Robolectric.buildActivity(ViewPDF.class, intent).setup().get();
    }

    /**
     * The bitmap of the page on screen. Since the shadow's render draws nothing, only its
     * proportions, taken from the page size, can be checked.
     */
    private static Bitmap shownPage(ViewPDF view) {
        return ((BitmapDrawable) ((ImageView) view.findViewById(R.id.page_image)).getDrawable()).getBitmap();
    }

    /**
     * Reads the status of the first row that serverRows returns for this id.
     */
    private static String serverTaskStatus(String id) {
        return serverRows("Home_SO_Task", "id", id).get(0).getAsJsonObject().get("status").getAsString();
    }

    /**
     * Scans every local comment for an exact text match.
     */
    private boolean hasComment(String text) {
        for (Home_Comment comment : new CommentDB(app).getComments()) {
            if (text.equals(comment.getComment())) {
                return true;
            }
        }
        return false;
    }

    /** A row another device pushed. */
    private static void post(String table, String json) throws Exception {
        // POSTs straight to the table endpoint with OkHttp, outside the app's sync client; 201
        // confirms that the server created the row.
        Request request = new Request.Builder().url("https://mobileapp.example/tables/" + table)
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            assertEquals(201, response.code());
        }
    }
}
