/*
 * Runs NewInspectionActivity's three steps (stepper positions 0, 1 and 2) end to end under
 * Robolectric, with native graphics so that bitmaps and the generated PDF are real. Setup stores
 * settings, a profile and one template whose two sections each hold one item. Each test opens the
 * form with an origin, an edit flag and an id, answers through the views, and on step 2 calls
 * signAndComplete to sign and finish. The saved dashboard row is then checked, and its PDF is read
 * with PdfReader to confirm that answers, notes, location and images were printed; DraftDB shows
 * whether a draft was kept or cleared.
 */
package com.sylanex.homeinspection.inspection.new_inspection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Filterable;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.stepstone.stepper.StepperLayout;
import com.sylanex.homeinspection.R;
import com.sylanex.homeinspection.checklist.ChecklistDB1;
import com.sylanex.homeinspection.checklist.ChecklistDB2;
import com.sylanex.homeinspection.checklist.ChecklistDB3;
import com.sylanex.homeinspection.checklist.inspection_form.Home_Checklist1;
import com.sylanex.homeinspection.checklist.inspection_form.Home_Checklist2;
import com.sylanex.homeinspection.checklist.inspection_form.ChecklistActivity;
import com.sylanex.homeinspection.checklist.inspection_form.Home_Checklist3;
import com.sylanex.homeinspection.comments.CommentDB;
import com.sylanex.homeinspection.inspection.DashboardDB;
import com.sylanex.homeinspection.inspection.Home_Dashboard;
import com.sylanex.homeinspection.inspection.draft_inspection.DraftDB;
import com.sylanex.homeinspection.inspection.draft_inspection.InspectionChkModel;
import com.sylanex.homeinspection.property.Home_Property;
import com.sylanex.homeinspection.property.PropertyDB;
import com.sylanex.homeinspection.settings.Home_Settings;
import com.sylanex.homeinspection.settings.SettingDB;
import com.sylanex.homeinspection.user_profile.Home_User;
import com.sylanex.homeinspection.user_profile.UserDB;
import com.sylanex.homeinspection.util.CaptureSignature;
import com.sylanex.homeinspection.util.SharedValue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewInspectionTest {

    private static final String EMAIL = "ivy@home.example";
    private Context context;

    /** Settings, profile and a template "House" with Kitchen (Sink, type 1) and Roof (Gutter, type 2). */
    @Before
    public void signInWithTemplate() {
        context = RuntimeEnvironment.getApplication();
        new SharedValue(context).setValue("userEmail", EMAIL);
        Home_Settings settings = new Home_Settings();
        settings.setmId(EMAIL);
        settings.setReport_prefix("INS");
        // A start number of 100 gives the first report "INS101": the prefix followed by one more
        // than the start.
        settings.setReport_start_no("100");
        // These are condition labels 1 to 3; on a type-1 item, the tests show status1, status2 and
        // status3 printing as these words in the PDF.
        settings.setCondition1("Good");
        settings.setCondition2("Worn");
        settings.setCondition3("Broken");
        settings.setUnit("Sq.Foot");
        new SettingDB(context).insert(settings);
        Home_User user = new Home_User();
        user.setmId(EMAIL);
        user.setInspector_name("Ivy Hale");
        user.setLicense("LIC-9");
        user.setCompany_name("Hale Inspections");
        new UserDB(context).save(user);

        Home_Checklist1 template = new Home_Checklist1();
        template.setMaster_email(EMAIL);
        template.setTemplate_name("House");
        template.setSort_order("1");
        new ChecklistDB1(context).insert(template);
        // This is the only template, so its index is 0; its id is assigned by the database and is
        // read back for the sections and items.
        String templateId = new ChecklistDB1(context).getDefaultGroupAll().get(0).getmId();
        // Sink is group 0 child 0 in step 2. Gutter, with data type 2, is group 1 child 0 and is
        // answered through status11 or status12 rather than the condition buttons.
        item(templateId, section(templateId, "Kitchen", "1"), "Sink", "1");
        item(templateId, section(templateId, "Roof", "2"), "Gutter", "2");
    }

    private String section(String templateId, String name, String sortOrder) {
        Home_Checklist2 section = new Home_Checklist2();
        section.setTemplate_id(templateId);
        section.setSection_name(name);
        section.setSort_order(sortOrder);
        new ChecklistDB2(context).insert(section);
        // insert returns no id, so the new section is found by name among the template's sections;
        // an unmatched name fails the setup.
        for (Home_Checklist2 s : new ChecklistDB2(context).getSection(templateId)) {
            if (name.equals(s.getSection_name())) return s.getmId();
        }
        throw new AssertionError(name);
    }

    private void item(String templateId, String sectionId, String name, String dataType) {
        Home_Checklist3 item = new Home_Checklist3();
        item.setTemplate_id(templateId);
        item.setSection_id(sectionId);
        item.setMaster_email(EMAIL);
        item.setItem_name(name);
        item.setData_type(dataType);
        item.setSort_order("1");
        new ChecklistDB3(context).insert(item);
    }

    /**
     * origin and edit_report pick the mode: new/no starts a blank form, draft/no continues a
     * draft, and draft/yes edits a completed report.
     */
    private NewInspectionActivity open(String origin, String editReport, String inspectionId) {
        Intent intent = new Intent(context, NewInspectionActivity.class)
                .putExtra("origin", origin).putExtra("edit_report", editReport).putExtra("inspection_id", inspectionId);
        return Robolectric.buildActivity(NewInspectionActivity.class, intent).setup().get();
    }

    private static int step(Activity activity) {
        return ((StepperLayout) activity.findViewById(R.id.stepperLayout)).getCurrentStepPosition();
    }

    private static void next(Activity activity) {
        activity.findViewById(R.id.ms_stepNextButton).performClick();
        // Advances the looper clock by two seconds, so delayed work posted by the step change also
        // runs.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    private static String latestMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static void pickTemplate(Activity activity) {
        // The template field opens a dialog holding a RecyclerView, and position 0 is the only
        // template.
        activity.findViewById(R.id.tv_template).performClick();
        ShadowLooper.idleMainLooper();
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** A row of Step2's checklist, as the list binds it. */
    private static View row(Activity activity, int group, int child) {
        ExpandableListView list = activity.findViewById(R.id.expandableListView);
        // The child view is built from the adapter with no view to reuse, so the row needs no
        // expanded group or layout; clicks on it run the listeners the adapter bound.
        return list.getExpandableListAdapter().getChildView(group, child, false, null, list);
    }

    /** Answers the property pick (77) with the property "Olive Grant". */
    private void pickProperty(Activity activity) {
        Home_Property property = new Home_Property();
        property.setMaster_email(EMAIL);
        property.setClient_name("Olive Grant");
        property.setProperty_address("4 Elm Road");
        property.setTown("Leeds");
        new PropertyDB(context).save(property);
        // This is the only property, so its index is 0, and its database id is what the result
        // carries under "id".
        String id = new PropertyDB(context).getAllPropertyList().get(0).getmId();
        activity.findViewById(R.id.btn_property).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Delivers the result straight to the activity without running the picker.
        shadowOf(activity).receiveResult(pick, 77, new Intent().putExtra("id", id));
    }

    private File picture(String name, int color) throws Exception {
        // A 120 by 60 bitmap of one colour, saved as a full-quality PNG, serves as either the
        // signature or a photo.
        Bitmap bitmap = Bitmap.createBitmap(120, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(context.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Step3's location button through GeoLocation: one GPS fix; the Geocoder here finds no address. */
    private void locate(Activity activity) throws Exception {
        // The permission, a connected Wi-Fi network and an enabled GPS provider are all set before
        // the click, so the location request can go ahead.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        activity.findViewById(R.id.get_location).performClick();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(53.8);
        fix.setLongitude(-1.55);
        // After one simulated location, the loop waits up to five seconds (50 × 100 ms) for tv1 to
        // fill. Worked example: 53.8 and -1.55 show as "53.800000,-1.550000", with six decimal
        // places and a comma but no space.
        shadowOf(locationManager).simulateLocation(fix);
        TextView latLong = activity.findViewById(R.id.tv1);
        for (int i = 0; i < 50 && latLong.getText().length() == 0; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("53.800000,-1.550000", latLong.getText().toString());
    }

    /** On Step3: signs, completes, waits for Template1 and closes its dialog; returns the report row. */
    private Home_Dashboard signAndComplete(Activity activity) throws Exception {
        activity.findViewById(R.id.signature).performClick();
        Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CaptureSignature.class.getName(), capture.getComponent().getClassName());
        // The capture returns RESULT_OK with status "done" and the PNG path, which the completion
        // below accepts as a signature.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK,
                new Intent().putExtra("status", "done").putExtra("image", picture("sign.png", Color.BLUE).getPath()));
        // The loop polls for up to ten seconds. Whenever a dialog whose negative button reads
        // R.string.back is showing, it presses that button, after which the activity can finish.
        activity.findViewById(R.id.ms_stepCompleteButton).performClick();
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog instanceof AlertDialog && dialog.isShowing()
                    && ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString().equals(activity.getString(R.string.back))) {
                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            }
        }
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // After completion the dashboard holds exactly one row, marked "0" because it has not yet
        // been uploaded.
        List<Home_Dashboard> reports = new DashboardDB(context).getDashboardList();
        assertEquals(1, reports.size());
        assertEquals("0", reports.get(0).getUploaded());
        return reports.get(0);
    }

    private static String text(PdfReader reader) throws Exception {
        StringBuilder text = new StringBuilder();
        PdfTextExtractor extractor = new PdfTextExtractor(reader);
        // PdfReader counts pages from 1, so the loop runs from 1 through getNumberOfPages.
        for (int page = 1; page <= reader.getNumberOfPages(); page++) text.append(extractor.getTextFromPage(page)).append('\n');
        return text.toString();
    }

    private static int images(PdfReader reader) {
        int count = 0;
        // Scans every object in the cross-reference table and counts each dictionary whose Subtype
        // is Image, whichever page uses it.
        for (int i = 0; i < reader.getXrefSize(); i++) {
            Object object = reader.getPdfObject(i);
            if (object instanceof PdfDictionary
                    && PdfName.IMAGE.equals(((PdfDictionary) object).get(PdfName.SUBTYPE))) count++;
        }
        return count;
    }

    @Test
    public void newInspectionWalksThreeStepsToAReportOnTheDashboard() throws Exception {
        NewInspectionActivity activity = open("new", "no", null);
        // The report number is prefix INS followed by the start number 100 plus one.
        assertEquals("INS101", ((TextView) activity.findViewById(R.id.tv_report)).getText().toString());
        assertEquals("Ivy Hale", ((TextView) activity.findViewById(R.id.et_inspector)).getText().toString());
        pickTemplate(activity);
        pickProperty(activity);
        next(activity);
        assertEquals(1, step(activity));

        // status2 on Sink prints Worn and status11 on Gutter prints Yes, and both words are
        // checked in the PDF below.
        row(activity, 0, 0).findViewById(R.id.status2).performClick();
        row(activity, 1, 0).findViewById(R.id.status11).performClick();
        row(activity, 0, 0).findViewById(R.id.note).performClick();
        Intent noteIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The comment is saved before the note screen is built, so its comment list shows it at
        // position 0.
        new CommentDB(context).save("Replace the washer");
        // The note screen is built from the captured intent and driven directly, and its result is
        // handed back with null data.
        Note_Activity note = Robolectric.buildActivity(Note_Activity.class, noteIntent).setup().get();
        ((EditText) note.findViewById(R.id.et_observation)).setText("Dripping tap");
        note.findViewById(R.id.cmt_note).performClick();
        ListView comments = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        comments.performItemClick(comments, 0, 0);
        note.findViewById(R.id.btn_Save).performClick();
        assertTrue(note.isFinishing());
        shadowOf(activity).receiveResult(noteIntent, Activity.RESULT_OK, null);
        // Rebinding row 0,0 shows the saved observation even though the result carried no data, so
        // the note must come from storage.
        assertEquals("Dripping tap", ((TextView) row(activity, 0, 0).findViewById(R.id.tv_note)).getText().toString());
        next(activity);
        assertEquals(2, step(activity));
        locate(activity);
        Home_Dashboard report = signAndComplete(activity);
        assertEquals("INS101", report.getReport_no());
        assertEquals("Olive Grant", report.getClient_name());
        // Completing the form also clears its draft.
        assertTrue(new DraftDB(context).getDraftInspectionAll().isEmpty());
        String pdf = text(new PdfReader(report.getLocal_path()));
        // The client, address, section and item names, the answers, the note, the comment, the
        // location, the company and the watermark must all appear in the extracted text.
        for (String expected : new String[]{"Olive Grant", "4 Elm Road", "Kitchen", "Sink", "Worn", "Dripping tap",
                "Replace the washer", "53.800000,-1.550000", "Roof", "Gutter", "Yes", "Hale Inspections",
                activity.getString(R.string.util_watermark)}) {
            assertTrue(expected, pdf.contains(expected));
        }
    }

    @Test
    public void digitsInTheReportPrefixAreNotCounted() {
        Home_Settings settings = new SettingDB(context).getSetting();
        // Worked example: with prefix "INS2026-" and start 100, the first number is "INS2026-101",
        // not one taken from the 2026 in the prefix; the second, opened while the first is a
        // draft, is "INS2026-102".
        settings.setReport_prefix("INS2026-");
        new SettingDB(context).update(settings);
        NewInspectionActivity first = open("new", "no", null);
        assertEquals("INS2026-101", ((TextView) first.findViewById(R.id.tv_report)).getText().toString());
        pickTemplate(first);
        ((EditText) first.findViewById(R.id.et_client)).setText("Paul Reed");
        // Moving past step 0 saves the form as a draft, so the next form counts it when numbering.
        next(first);
        first.finish();
        assertEquals("INS2026-102", ((TextView) open("new", "no", null).findViewById(R.id.tv_report)).getText().toString());
    }

    @Test
    public void draftIsContinuedAndCompleted() throws Exception {
        NewInspectionActivity first = open("new", "no", null);
        pickTemplate(first);
        ((EditText) first.findViewById(R.id.et_client)).setText("Paul Reed");
        next(first);
        // status12 on Gutter is later printed as R.string.no.
        row(first, 1, 0).findViewById(R.id.status12).performClick();
        first.finish();
        String id = new DraftDB(context).getDraftInspectionAll().get(0).getInspection_id();
        // A second inspection started while the first draft (INS101) is open gets the next number.
        assertEquals("INS102", ((TextView) open("new", "no", null).findViewById(R.id.tv_report)).getText().toString());

        // Reopened as a draft, the form refills the client and the template, and both steps pass
        // without new answers because the stored answer still counts.
        NewInspectionActivity activity = open("draft", "no", id);
        assertEquals("Paul Reed", ((TextView) activity.findViewById(R.id.et_client)).getText().toString());
        assertEquals("House", ((TextView) activity.findViewById(R.id.tv_template)).getText().toString());
        next(activity);
        next(activity);
        assertEquals(2, step(activity));
        Home_Dashboard report = signAndComplete(activity);
        // The finished report reuses the draft's id.
        assertEquals(id, report.getmId());
        assertTrue(new DraftDB(context).getDraftInspectionAll().isEmpty());
        String pdf = text(new PdfReader(report.getLocal_path()));
        assertTrue(pdf.contains("Paul Reed"));
        assertTrue(pdf.contains("Gutter"));
        assertTrue(pdf.contains(context.getString(R.string.no)));
    }

    @Test
    public void completedReportIsEditedInItsOwnRow() throws Exception {
        NewInspectionActivity activity = open("new", "no", null);
        pickTemplate(activity);
        ((EditText) activity.findViewById(R.id.et_client)).setText("Ruth Lane");
        next(activity);
        // status1 prints Good; the edit below replaces it with status3, Broken, and Good must then
        // be gone from the PDF.
        row(activity, 0, 0).findViewById(R.id.status1).performClick();
        next(activity);
        ((EditText) activity.findViewById(R.id.et_note)).setText("Keys with the agent");
        Home_Dashboard first = signAndComplete(activity);

        // Editing opens the completed report by its dashboard id with edit_report "yes". The step
        // 2 note comes back filled, and completion overwrites the same row while keeping its
        // report number.
        NewInspectionActivity edit = open("draft", "yes", first.getmId());
        ((EditText) edit.findViewById(R.id.et_client)).setText("Ruth Lane-Hill");
        next(edit);
        row(edit, 0, 0).findViewById(R.id.status3).performClick();
        next(edit);
        assertEquals("Keys with the agent", ((EditText) edit.findViewById(R.id.et_note)).getText().toString());
        Home_Dashboard edited = signAndComplete(edit);
        assertEquals(first.getmId(), edited.getmId());
        assertEquals(first.getReport_no(), edited.getReport_no());
        assertEquals("Ruth Lane-Hill", edited.getClient_name());
        String pdf = text(new PdfReader(edited.getLocal_path()));
        assertTrue(pdf.contains("Ruth Lane-Hill"));
        assertTrue(pdf.contains("Broken"));
        assertTrue(pdf.contains("Keys with the agent"));
        assertFalse(pdf.contains("Good"));
    }

    @Test
    public void photoFromTheGalleryIsStoredAndPrinted() throws Exception {
        NewInspectionActivity activity = open("new", "no", null);
        pickTemplate(activity);
        ((EditText) activity.findViewById(R.id.et_client)).setText("Sam Cole");
        next(activity);
        row(activity, 0, 0).findViewById(R.id.status1).performClick();
        // The camera button opens Details_Activity, which is driven here from the captured intent.
        row(activity, 0, 0).findViewById(R.id.camera).performClick();
        Intent detailsIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        Details_Activity details = Robolectric.buildActivity(Details_Activity.class, detailsIntent).setup().get();
        details.findViewById(R.id.img1).performClick();
        ShadowLooper.idleMainLooper();
        ListView options = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Option 1 is the gallery, an ACTION_GET_CONTENT request, and the reply gives a file URI
        // for a red PNG.
        options.performItemClick(options, 1, 1);
        Intent gallery = shadowOf(details).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        shadowOf(details).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture("kitchen.png", Color.RED))));
        details.findViewById(R.id.btn_Save).performClick();
        assertTrue(details.isFinishing());
        shadowOf(activity).receiveResult(detailsIntent, Activity.RESULT_OK, null);

        // Step1.INSPECTION_ID holds the id of the open inspection. The stored answer has an
        // existing file in url1 and an empty url2.
        InspectionChkModel answer = new DraftDB(context).getStep2InspectionByID(Step1.INSPECTION_ID).get(0);
        assertTrue(new File(answer.getUrl1()).exists());
        assertEquals("", answer.getUrl2());
        next(activity);
        Home_Dashboard report = signAndComplete(activity);
        // The finished PDF must hold two image objects.
        assertEquals(2, images(new PdfReader(report.getLocal_path())));
    }

    @Test
    public void eachStepRefusesWhatIsMissing() {
        NewInspectionActivity activity = open("new", "no", null);
        ((EditText) activity.findViewById(R.id.et_client)).setText("Tom West");
        // With no template chosen, next stays on step 0 and shows select_template.
        next(activity);
        assertEquals(0, step(activity));
        assertEquals(activity.getString(R.string.select_template), latestMessage());

        pickTemplate(activity);
        ((EditText) activity.findViewById(R.id.et_client)).setText("");
        // With the client emptied, step 0 shows a message starting with client_name.
        next(activity);
        assertEquals(0, step(activity));
        assertTrue(latestMessage().startsWith(activity.getString(R.string.client_name)));

        ((EditText) activity.findViewById(R.id.et_client)).setText("Tom West");
        next(activity);
        assertEquals(1, step(activity));
        // Step 1 with nothing answered stays put and asks for at least one inspection.
        next(activity);
        assertEquals(1, step(activity));
        assertEquals(activity.getString(R.string.please_do_atleast_single_inspection), latestMessage());

        // Any single answer, here status4, lets step 1 pass.
        row(activity, 0, 0).findViewById(R.id.status4).performClick();
        next(activity);
        assertEquals(2, step(activity));
        // Completing without a signature shows signMiss, keeps the activity open, writes no report
        // and keeps the draft.
        activity.findViewById(R.id.ms_stepCompleteButton).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(activity.getString(R.string.signMiss), latestMessage());
        assertFalse(activity.isFinishing());
        assertTrue(new DashboardDB(context).getDashboardList().isEmpty());
        assertEquals(1, new DraftDB(context).getDraftInspectionAll().size());
    }

    /** Runs a search and waits for its result, as a query typed before the last result came in. */
    private static void search(Filterable adapter, String query) throws Exception {
        // A one-element array lets the lambda set the flag, since a captured local must be
        // effectively final. The filter reports back through the listener on the main looper, so
        // the loop sleeps and idles for up to two seconds.
        boolean[] done = {false};
        adapter.getFilter().filter(query, count -> done[0] = true);
        for (int i = 0; i < 100 && !done[0]; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void shorterTemplateOrPropertyQueryFindsWhatTheLongerOneHid() throws Exception {
        Home_Checklist1 house = new Home_Checklist1();
        house.setTemplate_name("House");
        Home_Checklist1 boat = new Home_Checklist1();
        boat.setTemplate_name("Houseboat");
        FormAdapter templates = new FormAdapter(context, Arrays.asList(house, boat));
        // Worked example: "Houseb" leaves only Houseboat, and the shorter "House" must then find
        // both, so every query filters the full list rather than the last result.
        search(templates, "Houseb");
        assertEquals(1, templates.getItemCount());
        search(templates, "House");
        assertEquals(2, templates.getItemCount());

        Home_Property olive = new Home_Property();
        olive.setClient_name("Olive Grant");
        Home_Property oliver = new Home_Property();
        oliver.setClient_name("Oliver Stone");
        PropertyInspAdapter properties = new PropertyInspAdapter(context, Arrays.asList(olive, oliver));
        // The same rule applies to properties: after "Oliver" narrows the list to one, "Olive"
        // must find both again.
        search(properties, "Oliver");
        assertEquals(1, properties.getItemCount());
        search(properties, "Olive");
        assertEquals(2, properties.getItemCount());
    }

    /** A template's "start inspection" button opens the steps with that template chosen. */
    @Test
    public void templateStartedFromTheTemplateListIsPreset() {
        Activity list = Robolectric.buildActivity(ChecklistActivity.class,
                new Intent(context, ChecklistActivity.class).putExtra("source", "custom")).setup().get();
        RecyclerView rows = list.findViewById(R.id.mlistView);
        // A RecyclerView creates no view holders until it is measured and laid out, so this step
        // lets row 0 be found below.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_insp).performClick();
        Intent started = shadowOf(list).getNextStartedActivity();
        // The form opened with this intent already shows the template and passes step 0 with only
        // a client; Step1.TEMPLATE_ID then holds the template's id.
        assertEquals("checklist", started.getStringExtra("origin"));

        NewInspectionActivity activity = Robolectric.buildActivity(NewInspectionActivity.class, started).setup().get();
        assertEquals("House", ((TextView) activity.findViewById(R.id.tv_template)).getText().toString());
        ((EditText) activity.findViewById(R.id.et_client)).setText("Tom West");
        next(activity);
        assertEquals(1, step(activity));
        assertEquals(new ChecklistDB1(context).getDefaultGroupAll().get(0).getmId(), Step1.TEMPLATE_ID);
    }
}
