/*
 * Walks the three-step service-order stepper end to end under Robolectric. Step one takes the
 * order type and client details. Step two takes the tasks, added through CreateSOTask with photos,
 * and their costs. Step three takes the terms and a signature, after which completing builds a PDF
 * in the background and uploads it. Helpers play the camera, the photo editor and CaptureSignature
 * by writing real images and passing results back with receiveResult, while awaitPdf polls the
 * database and dialogs until the PDF is done. Further tests cover edits, multi-page footers, a
 * failed build, order numbering, a pathless picked image and each step's validation.
 */
package com.sylanex.homeinspection.service_order;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.sylanex.homeinspection.R;
import com.sylanex.homeinspection.service_order.create_order.SOStepperActivity;
import com.sylanex.homeinspection.service_order.service_task.CreateSOTask;
import com.sylanex.homeinspection.service_order.service_task.Home_SO_Task;
import com.sylanex.homeinspection.service_order.service_task.SOTaskDB;
import com.sylanex.homeinspection.settings.Home_Settings;
import com.sylanex.homeinspection.settings.SettingDB;
import com.sylanex.homeinspection.util.CaptureSignature;
import com.sylanex.homeinspection.util.MakeDirectory;
import com.sylanex.homeinspection.util.SharedValue;
import com.sylanex.homeinspection.util.image_editor.PhotoEditorActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;

import standin.StandInServer;

/**
 * Native graphics makes Bitmap drawing and compression real, so the images written here can be
 * decoded and embedded in the PDF.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreateServiceOrderTest {

    private Context context;

    /**
     * StandInServer is started once before the first test of the class and stopped after the last.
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
    public void signIn() throws ReflectiveOperationException {
        context = RuntimeEnvironment.getApplication();
        // Each test signs in as a new user; the numbering test keys its settings by this same
        // value.
        new SharedValue(context).setValue("userEmail", "so" + System.nanoTime() + "@home.example");
        // FileProvider keeps its roots in a static cache that outlives Robolectric's per-test app and
        // folders; clear it so this test's roots are read.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // The field is private and static, so it is opened with setAccessible and read with a null
        // receiver.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Source "insert" starts a new order and "update" loads the one whose id is in so_row_id;
     * idling afterwards lets the steps finish work they posted while loading.
     */
    private SOStepperActivity openStepper(String source, String id) {
        Intent intent = new Intent(context, SOStepperActivity.class);
        intent.putExtra("source", source);
        intent.putExtra("so_row_id", id);
        SOStepperActivity stepper = Robolectric.buildActivity(SOStepperActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return stepper;
    }

    /**
     * The stepper library tags each step fragment with this prefix and its index; requireView
     * throws if that step's fragment has no view yet.
     */
    private static View step(SOStepperActivity stepper, int position) {
        return stepper.getSupportFragmentManager().findFragmentByTag("com.stepstone.stepper:step:" + position).requireView();
    }

    private static void type(View step, int id, String text) {
        ((EditText) step.findViewById(id)).setText(text);
    }

    private static String text(View step, int id) {
        return ((TextView) step.findViewById(id)).getText().toString();
    }

    /**
     * Each click is followed by idling, so the dialogs and step changes it posts have happened
     * before the next check.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String latestMessage() {
        return ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Builds the row's view from the adapter and clicks it with the position used as both position
     * and id, reaching the dialog's item listener as a tap would.
     */
    private static void pickFromLatestList(int position) {
        ListView items = latestDialog().getListView();
        items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Draws a 300 by 120 white image with one thick black diagonal and writes it over any existing
     * content; quality 90 matters only for JPEG, since PNG is lossless.
     */
    private static File writeImage(File file, Bitmap.CompressFormat format) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(300, 120, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Paint ink = new Paint();
        ink.setColor(Color.BLACK);
        ink.setStrokeWidth(6);
        new Canvas(bitmap).drawLine(20, 100, 280, 20, ink);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 90, out);
        }
        return file;
    }

    /** Fills CreateSO1 as a user does: the order type from its dialog, then the four fields. */
    private static void fillOrderInfo(SOStepperActivity stepper) {
        View step1 = step(stepper, 0);
        step1.findViewById(R.id.ll_report3).performClick();
        ShadowLooper.idleMainLooper();
        // Entry 1 of the order-type list is the one the first test expects to be stored as Repair.
        pickFromLatestList(1);
        type(step1, R.id.et1, "Leaking tap");
        type(step1, R.id.et2, "Kitchen tap drips");
        type(step1, R.id.et3, "Ada Lovelace");
        type(step1, R.id.et4, "12 Analytical Row");
    }

    /** Adds a task through CreateSOTask, with a photo from the camera, and hands its result back to the stepper. */
    private void addTask(SOStepperActivity stepper, String name, String cost) throws IOException {
        step(stepper, 1).findViewById(R.id.btn_task).performClick();
        // The stepper must have started CreateSOTask for a result, and that same intent, with its
        // extras, builds the task activity.
        ShadowActivity.IntentForResult started = shadowOf(stepper).getNextStartedActivityForResult();
        assertEquals(CreateSOTask.class.getName(), started.intent.getComponent().getClassName());
        CreateSOTask task = Robolectric.buildActivity(CreateSOTask.class, started.intent).setup().get();
        // type takes a view, so the task activity's fields are reached through its window's decor
        // view.
        type(task.getWindow().getDecorView(), R.id.et1, name);
        type(task.getWindow().getDecorView(), R.id.et2, "Washer");
        type(task.getWindow().getDecorView(), R.id.et3, "2");
        type(task.getWindow().getDecorView(), R.id.et4, cost);
        type(task.getWindow().getDecorView(), R.id.et5, "Under the sink");
        takePhoto(task);
        click(task, R.id.done);
        assertTrue(task.isFinishing());
        // The task's own result code and intent are handed back to the stepper, as Android does
        // when the task finishes.
        shadowOf(stepper).receiveResult(started.intent, shadowOf(task).getResultCode(), shadowOf(task).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    private void takePhoto(CreateSOTask task) throws IOException {
        // The camera permission is granted and an activity is registered for ACTION_IMAGE_CAPTURE,
        // so the task's capture intent has somewhere to resolve.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.example";
        camera.activityInfo.name = "camera.example.Camera";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        click(task, R.id.cam1);
        // Entry 0 of the photo-source list is the camera.
        pickFromLatestList(0);
        ShadowActivity.IntentForResult shot = shadowOf(task).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // The camera writes its picture into the file CreateSOTask made for it.
        File folder = new MakeDirectory().getDirectory(context, "HomeInspecto Pictures");
        // Exactly one JPEG_ file must exist, the one CreateSOTask made for this shot; the result
        // carries null data because the picture is in that file.
        File[] photos = folder.listFiles((dir, name) -> name.startsWith("JPEG_"));
        assertEquals(1, photos.length);
        writeImage(photos[0], Bitmap.CompressFormat.JPEG);
        shadowOf(task).receiveResult(shot.intent, Activity.RESULT_OK, null);
    }

    /** Taps the first task's action icon, then the popup item at this index: 0 edit, 1 delete. */
    private static void tapTaskAction(SOStepperActivity stepper, int item) {
        tapTask(stepper, R.id.action, item);
    }

    /** Taps this view of the first task's row (View.NO_ID: the row itself), then the popup item at this index. */
    private static void tapTask(SOStepperActivity stepper, int viewId, int item) {
        RecyclerView tasks = step(stepper, 1).findViewById(R.id.task_ListView);
        // Nothing lays out views here, so the list is measured and laid out at 1080 by 1920; until
        // then findViewHolderForAdapterPosition returns null.
        tasks.measure(0, 0);
        tasks.layout(0, 0, 1080, 1920);
        View row = tasks.findViewHolderForAdapterPosition(0).itemView;
        (viewId == View.NO_ID ? row : row.findViewById(viewId)).performClick();
        // The popup's listener is invoked directly with the chosen menu item rather than through a
        // click on the shown menu.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(item));
        ShadowLooper.idleMainLooper();
    }

    /** Signs on CaptureSignature's behalf: its result is "done" and the path of a PNG. */
    private void sign(SOStepperActivity stepper) throws IOException {
        step(stepper, 2).findViewById(R.id.signature).performClick();
        ShadowActivity.IntentForResult started = shadowOf(stepper).getNextStartedActivityForResult();
        assertEquals(CaptureSignature.class.getName(), started.intent.getComponent().getClassName());
        // The PNG is written into the app's files folder, replaced on each call.
        File png = writeImage(new File(context.getFilesDir(), "signature.png"), Bitmap.CompressFormat.PNG);
        Intent result = new Intent().putExtra("status", "done").putExtra("image", png.getAbsolutePath());
        shadowOf(stepper).receiveResult(started.intent, Activity.RESULT_OK, result);
        ShadowLooper.idleMainLooper();
    }

    /** Waits for the PDF thread and the upload: until the order has its pdf_url and the result dialog shows. */
    private Home_ServiceOrder awaitPdf(String id) throws InterruptedException {
        // Polls up to 200 times, 50 ms apart (about ten seconds), re-reading the order from
        // ServiceOrderDB each round and idling the main looper so that results posted by the PDF
        // thread run. It returns the last order read even when time runs out, so the caller's
        // assertions report what is missing.
        Home_ServiceOrder order = new ServiceOrderDB(context).getWoModelByID(id);
        for (int i = 0; i < 200 && (order.getPdf_url() == null || !(ShadowDialog.getLatestDialog() instanceof AlertDialog)); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            order = new ServiceOrderDB(context).getWoModelByID(id);
        }
        return order;
    }

    private static String pdfText(String path) throws IOException {
        PdfReader reader = new PdfReader(path);
        StringBuilder text = new StringBuilder();
        PdfTextExtractor extractor = new PdfTextExtractor(reader);
        // PDF pages are numbered from 1, and a newline separates the text of each page.
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            text.append(extractor.getTextFromPage(page)).append('\n');
        }
        reader.close();
        return text.toString();
    }

    private static int imageCount(String path) throws IOException {
        PdfReader reader = new PdfReader(path);
        int images = 0;
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            // Counts every XObject in each page's resources, form XObjects included, and a page
            // without an XObject dictionary adds 0.
            PdfDictionary xObjects = reader.getPageN(page).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
            images += xObjects == null ? 0 : xObjects.size();
        }
        reader.close();
        return images;
    }

    private static byte[] fetch(String url) throws IOException {
        // Reads the whole response at that URL, which the tests compare byte for byte with the
        // local PDF.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void orderIsCreatedThroughTheThreeStepsAndItsPdfUploaded() throws Exception {
        SOStepperActivity stepper = openStepper("insert", null);
        fillOrderInfo(stepper);
        // The number generated for the new order is read before leaving step one, for comparison
        // with the stored order and the PDF text.
        String soNumber = text(step(stepper, 0), R.id.tv1);
        click(stepper, R.id.ms_stepNextButton);
        // Back to the order info to correct the client, then on again.
        click(stepper, R.id.ms_stepPrevButton);
        type(step(stepper, 0), R.id.et3, "Ada King");
        click(stepper, R.id.ms_stepNextButton);

        addTask(stepper, "Replace washer", "12.5");
        View step2 = step(stepper, 1);
        RecyclerView tasks = step2.findViewById(R.id.task_ListView);
        assertEquals(1, tasks.getAdapter().getItemCount());
        // The task's cost of 12.5 fills the part-cost field et1; with 10, 5 and 2.5 typed into et2
        // to et4, the total in et5 becomes 12.5 + 10 + 5 + 2.5 = 30.0.
        assertEquals("12.5", text(step2, R.id.et1));
        type(step2, R.id.et2, "10");
        type(step2, R.id.et3, "5");
        type(step2, R.id.et4, "2.5");
        assertEquals("30.0", text(step2, R.id.et5));
        // A tap on the row (not its action icon) opens the status menu; 2 is Complete.
        tapTask(stepper, View.NO_ID, 2);
        click(stepper, R.id.ms_stepNextButton);

        View step3 = step(stepper, 2);
        type(step3, R.id.et1, "Payment within 30 days");
        type(step3, R.id.et2, "Bring spare washers");
        sign(stepper);
        click(stepper, R.id.ms_stepCompleteButton);

        // The completed order is read as the first open order.
        String id = new ServiceOrderDB(context).getOpenOrderList().get(0).getmId();
        Home_ServiceOrder order = awaitPdf(id);
        // The service_order_generated message marks the insert path, and the stored client is the
        // name corrected on the way back.
        assertEquals(context.getString(R.string.service_order_generated), latestMessage());
        assertEquals(soNumber, order.getSo_number());
        assertEquals("Repair", order.getSo_type());
        assertEquals("Ada King", order.getClient_name());
        assertEquals("30.0", order.getTotal_cost());
        assertEquals("Payment within 30 days", order.getTerms_condition());
        assertNotNull(new SOTaskDB(context).getTaskWOList(id).get(0).getImage());

        String text = pdfText(order.getAndroid_path());
        assertTrue(text, text.contains(soNumber));
        assertTrue(text, text.contains("Ada King"));
        assertTrue(text, text.contains("Replace washer"));
        // The extractor joins the task row's cells without spaces: name, location, then the
        // complete status.
        assertTrue(text, text.contains("Replace washerUnder the sink" + context.getString(R.string.complete)));
        assertTrue(text, text.contains("Payment within 30 days"));
        assertTrue(text, text.contains("Bring spare washers"));
        assertTrue(text, text.contains(context.getString(R.string.technician_sign)));
        // The logo, the task's photo and the signature.
        assertEquals(3, imageCount(order.getAndroid_path()));
        assertTrue(text, text.contains(context.getString(R.string.util_watermark)));
        // The file fetched from pdf_url has the same bytes as the local PDF.
        assertArrayEquals(Files.readAllBytes(new File(order.getAndroid_path()).toPath()), fetch(order.getPdf_url()));

        // The result dialog's negative button finishes the stepper.
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(stepper.isFinishing());
    }

    @Test
    public void orderIsEditedAndItsPdfMadeAgain() throws Exception {
        // Order 1001 and one task costing 4 are stored directly, so the update path has data to
        // load.
        Home_ServiceOrder saved = new Home_ServiceOrder();
        saved.setmId("1001");
        saved.setSo_number("SO1001");
        saved.setSo_type("Repair");
        saved.setSo_title("Leaking tap");
        saved.setDescription("Drips");
        saved.setClient_name("Ada Lovelace");
        saved.setClient_address("12 Analytical Row");
        saved.setPart_cost("4.0");
        saved.setTotal_cost("4.0");
        saved.setTerms_condition("Old terms");
        new ServiceOrderDB(context).save(saved);
        Home_SO_Task task = new Home_SO_Task();
        task.setSo_id("1001");
        task.setTask_name("Check pipes");
        task.setCost("4");
        new SOTaskDB(context).insert(task);

        SOStepperActivity stepper = openStepper("update", "1001");
        assertEquals("SO1001", text(step(stepper, 0), R.id.tv1));
        assertEquals("Leaking tap", text(step(stepper, 0), R.id.et1));
        type(step(stepper, 0), R.id.et1, "Burst pipe");
        click(stepper, R.id.ms_stepNextButton);
        // Step two shows the stored part cost of 4.0.
        assertEquals("4.0", text(step(stepper, 1), R.id.et1));
        click(stepper, R.id.ms_stepNextButton);
        assertEquals("Old terms", text(step(stepper, 2), R.id.et1));
        sign(stepper);
        click(stepper, R.id.ms_stepCompleteButton);

        Home_ServiceOrder order = awaitPdf("1001");
        // An existing order ends with the service_order_updated message, and the edited title
        // reaches both the store and the regenerated PDF alongside the old task.
        assertEquals(context.getString(R.string.service_order_updated), latestMessage());
        assertEquals("Burst pipe", order.getSo_title());
        String text = pdfText(order.getAndroid_path());
        assertTrue(text, text.contains("Burst pipe"));
        assertTrue(text, text.contains("Check pipes"));
        assertArrayEquals(Files.readAllBytes(new File(order.getAndroid_path()).toPath()), fetch(order.getPdf_url()));
    }

    @Test
    public void tasksAreAddedWithAPhotoEditedAndDeleted() throws Exception {
        SOStepperActivity stepper = openStepper("insert", null);
        fillOrderInfo(stepper);
        click(stepper, R.id.ms_stepNextButton);
        addTask(stepper, "Replace washer", "12.5");
        // Moving past step one has already saved the order, so its id and first task can be read
        // here.
        String id = new ServiceOrderDB(context).getOpenOrderList().get(0).getmId();
        Home_SO_Task added = new SOTaskDB(context).getTaskWOList(id).get(0);
        String photo = added.getImage();
        assertTrue(new File(photo).exists());

        // Edit: a new name and an edited photo.
        tapTaskAction(stepper, 0);
        ShadowActivity.IntentForResult started = shadowOf(stepper).getNextStartedActivityForResult();
        // Editing reopens CreateSOTask with source "update", prefilled with the stored task name.
        assertEquals("update", started.intent.getStringExtra("source"));
        CreateSOTask edit = Robolectric.buildActivity(CreateSOTask.class, started.intent).setup().get();
        assertEquals("Replace washer", text(edit.getWindow().getDecorView(), R.id.et1));
        type(edit.getWindow().getDecorView(), R.id.et1, "Replace tap");
        click(edit, R.id.cam1);
        // Entry 2 of the photo-source list opens PhotoEditorActivity on the task's current photo,
        // and its result names the edited file in imurl.
        pickFromLatestList(2);
        ShadowActivity.IntentForResult editor = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(PhotoEditorActivity.class.getName(), editor.intent.getComponent().getClassName());
        assertEquals(photo, editor.intent.getStringExtra("selectedImagePath"));
        File edited = writeImage(new File(new File(photo).getParentFile(), "edited.jpg"), Bitmap.CompressFormat.JPEG);
        shadowOf(edit).receiveResult(editor.intent, Activity.RESULT_OK, new Intent().putExtra("imurl", edited.getAbsolutePath()));
        click(edit, R.id.done);
        // The stepper gets RESULT_OK with no data; the check then reads the changed task back from
        // SOTaskDB.
        shadowOf(stepper).receiveResult(started.intent, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        Home_SO_Task changed = new SOTaskDB(context).getTaskModelById(added.getmId());
        assertEquals("Replace tap", changed.getTask_name());
        assertEquals(edited.getAbsolutePath(), changed.getImage());

        // Popup item 1 is delete, and the confirmation's positive button removes the task from
        // storage and from the list.
        tapTaskAction(stepper, 1);
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(new SOTaskDB(context).getTaskWOList(id).isEmpty());
        assertEquals(0, ((RecyclerView) step(stepper, 1).findViewById(R.id.task_ListView)).getAdapter().getItemCount());
        // The deleted task's cost leaves the part cost and the total.
        assertEquals("0.0", text(step(stepper, 1), R.id.et1));
        assertEquals("0.0", text(step(stepper, 1), R.id.et5));
    }

    /** Saves an order with these tasks, as the app stores them, and returns its id. */
    private String saveOrderWithTasks(int tasks, String image) {
        // nanoTime keeps ids apart between calls; every task costs 4 and shares the given image
        // path, which is null for no photo.
        String id = "so" + System.nanoTime();
        Home_ServiceOrder saved = new Home_ServiceOrder();
        saved.setmId(id);
        saved.setSo_number("SO1001");
        saved.setSo_type("Repair");
        saved.setSo_title("Leaking tap");
        saved.setDescription("Drips");
        saved.setClient_name("Ada Lovelace");
        saved.setClient_address("12 Analytical Row");
        new ServiceOrderDB(context).save(saved);
        for (int i = 1; i <= tasks; i++) {
            Home_SO_Task task = new Home_SO_Task();
            task.setSo_id(id);
            task.setTask_name("Task " + i);
            task.setCost("4");
            task.setImage(image);
            new SOTaskDB(context).insert(task);
        }
        return id;
    }

    /** Goes through the three steps of an existing order and completes it. */
    private SOStepperActivity completeOrder(String id) throws IOException {
        // Next is pressed twice without typing because the steps load the stored order and its
        // tasks, so only the signature has to be supplied.
        SOStepperActivity stepper = openStepper("update", id);
        click(stepper, R.id.ms_stepNextButton);
        click(stepper, R.id.ms_stepNextButton);
        sign(stepper);
        click(stepper, R.id.ms_stepCompleteButton);
        return stepper;
    }

    @Test
    public void everyPageOfALongOrderPdfHasTheFooter() throws Exception {
        // Fifteen tasks make the PDF run past one page, and every page must carry the preppare
        // string.
        String id = saveOrderWithTasks(15, null);
        completeOrder(id);
        PdfReader reader = new PdfReader(awaitPdf(id).getAndroid_path());
        assertTrue(reader.getNumberOfPages() > 1);
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            String text = new PdfTextExtractor(reader).getTextFromPage(page);
            assertTrue(page + ": " + text, text.contains(context.getString(R.string.preppare)));
        }
        reader.close();
    }

    @Test
    public void aPdfThatFailsToBuildIsNeitherUploadedNorShownAsDone() throws Exception {
        // A task photo that cannot be decoded.
        File broken = new File(context.getFilesDir(), "broken.jpg");
        Files.write(broken.toPath(), new byte[0]);
        String id = saveOrderWithTasks(1, broken.getAbsolutePath());
        SOStepperActivity stepper = completeOrder(id);
        // Waits up to about ten seconds for an AlertDialog, which here must carry the
        // pdf_not_available message.
        for (int i = 0; i < 200 && !(ShadowDialog.getLatestDialog() instanceof AlertDialog); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(context.getString(R.string.pdf_not_available), latestMessage());
        // A further half second, followed by idling, gives any upload time to run; pdf_url stays
        // null and the stepper stays open.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertNull(new ServiceOrderDB(context).getWoModelByID(id).getPdf_url());
        assertFalse(stepper.isFinishing());
    }

    @Test
    public void nextOrderNumberCountsOnFromTheLastWhenThePrefixHoldsDigits() {
        Home_Settings settings = new Home_Settings();
        // The settings row is keyed by the signed-in email.
        settings.setmId(new SharedValue(context).getValue("userEmail", null));
        // The prefix itself holds digits: with start number 1000 and last order SO2024-1001, the
        // next number is 1001 + 1 = 1002 after the prefix, so counting continues from the last
        // order and the 2024 is not read into the count.
        settings.setReport_prefix("SO2024-");
        settings.setReport_start_no("1000");
        new SettingDB(context).insert(settings);
        Home_ServiceOrder last = new Home_ServiceOrder();
        last.setmId("so" + System.nanoTime());
        last.setSo_number("SO2024-1001");
        new ServiceOrderDB(context).save(last);

        assertEquals("SO2024-1002", text(step(openStepper("insert", null), 0), R.id.tv1));
    }

    @Test
    public void aPickedImageWithoutAFilePathOnlyShowsTheToast() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        Intent start = new Intent(context, CreateSOTask.class).putExtra("source", "insert").putExtra("so_id", "1001");
        CreateSOTask task = Robolectric.buildActivity(CreateSOTask.class, start).setup().get();
        click(task, R.id.cam1);
        // Entry 1 of the source list starts ACTION_PICK, with READ_MEDIA_IMAGES granted
        // beforehand.
        pickFromLatestList(1);
        ShadowActivity.IntentForResult pick = shadowOf(task).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // A cloud provider the resolver has no cursor for.
        shadowOf(task).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://cloud.example/photo/1")));
        // Without a file path, the task only shows this toast and stays open.
        assertEquals("Ooooops!! file is corrupted", ShadowToast.getTextOfLatestToast());
        assertFalse(task.isFinishing());
    }

    @Test
    public void orderInfoNeedsTypeAndFields() {
        SOStepperActivity stepper = openStepper("insert", null);
        // Next with no order type chosen shows select_order_type and stays on step one.
        click(stepper, R.id.ms_stepNextButton);
        assertEquals(context.getString(R.string.select_order_type), latestMessage());

        View step1 = step(stepper, 0);
        step1.findViewById(R.id.ll_report3).performClick();
        ShadowLooper.idleMainLooper();
        pickFromLatestList(0);
        type(step1, R.id.et1, "Leaking tap");
        // With a type and a title but no description, til2 shows the required error, step one
        // stays shown, and no order is saved.
        click(stepper, R.id.ms_stepNextButton);
        assertEquals(context.getString(R.string.required),
                ((TextInputLayout) step1.findViewById(R.id.til2)).getError().toString());
        assertTrue(step1.isShown());
        assertTrue(new ServiceOrderDB(context).getOpenOrderList().isEmpty());
    }

    @Test
    public void tasksStepRefusesNextWithoutATask() {
        SOStepperActivity stepper = openStepper("insert", null);
        fillOrderInfo(stepper);
        click(stepper, R.id.ms_stepNextButton);
        // Next on the task step with no task shows create_at_least_one_task and keeps step two.
        click(stepper, R.id.ms_stepNextButton);
        assertEquals(context.getString(R.string.create_at_least_one_task), latestMessage());
        assertTrue(step(stepper, 1).isShown());
    }

    @Test
    public void signatureStepRefusesCompleteWithoutASignature() throws IOException {
        SOStepperActivity stepper = openStepper("insert", null);
        fillOrderInfo(stepper);
        click(stepper, R.id.ms_stepNextButton);
        addTask(stepper, "Replace washer", "12.5");
        click(stepper, R.id.ms_stepNextButton);
        // Complete without a signature shows the signature string joined to required by a space;
        // the order exists from step one but has no PDF path.
        click(stepper, R.id.ms_stepCompleteButton);
        assertEquals(context.getString(R.string.signature) + " " + context.getString(R.string.required), latestMessage());
        assertTrue(step(stepper, 2).isShown());
        assertNull(new ServiceOrderDB(context).getOpenOrderList().get(0).getAndroid_path());
    }
}
