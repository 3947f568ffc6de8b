/*
 * Robolectric tests that drive the checklist screens the way a user does: the home screen's cards
 * open a template list, a row's view button opens a tree of sections and items, and each change
 * goes through a dialog. Each result is checked on screen and in the ChecklistDB1, ChecklistDB2
 * and ChecklistDB3 stores. Each test seeds rows straight into those stores, then builds every
 * activity from the intent the previous screen started, so extras pass along as in the app.
 * Templates owned by "JRSPIM" form the library, and those owned by the signed-in email form the
 * custom list. Helpers idle the main looper before reading views or dialogs, so work posted to the
 * main thread has already run.
 */
package com.sylanex.homeinspection.checklist.inspection_form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.sylanex.homeinspection.R;
import com.sylanex.homeinspection.checklist.ChecklistDB1;
import com.sylanex.homeinspection.checklist.ChecklistDB2;
import com.sylanex.homeinspection.checklist.ChecklistDB3;
import com.sylanex.homeinspection.util.SharedValue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChecklistScreensTest {

    /**
     * Signed-in email, used as the session user and as the owner of custom templates.
     */
    private static final String ANN = "ann@home.example";

    private SharedValue shared;

    /**
     * Runs before each test; the assertions on master email show that the screens stamp stored
     * rows with this "userEmail" value.
     */
    @Before
    public void signIn() {
        shared = new SharedValue(RuntimeEnvironment.getApplication());
        shared.setValue("userEmail", ANN);
    }

    /**
     * Runs every task queued on the paused main looper; without it, posted list refreshes and
     * dialog shows would not yet be visible to the assertions.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Writes one template straight to ChecklistDB1; the owner decides whether it lands in the
     * library or the custom list. The sort order is a string, yet the library test expects "9"
     * before "10", so the list sorts it as a number, not as text.
     */
    private static void template(String owner, String name, String description, String sortOrder) {
        Home_Checklist1 t = new Home_Checklist1();
        t.setMaster_email(owner);
        t.setTemplate_name(name);
        t.setDescription(description);
        t.setSort_order(sortOrder);
        new ChecklistDB1(RuntimeEnvironment.getApplication()).insert(t);
    }

    /** Opens a template list the way ChecklistHome's cards do. */
    private static ChecklistActivity openList(String card) {
        ChecklistHome home = Robolectric.buildActivity(ChecklistHome.class).setup().get();
        // The value "library" clicks R.id.all, and any other value clicks R.id.custom; the started
        // intent must carry that card name as "source".
        home.findViewById(card.equals("library") ? R.id.all : R.id.custom).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(ChecklistActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(card, started.getStringExtra("source"));
        // Building from the captured intent gives the list activity the same extras the home
        // screen sent.
        return Robolectric.buildActivity(ChecklistActivity.class, started).setup().get();
    }

    /**
     * A RecyclerView binds view holders only after measure and layout, so laying it out at an
     * exact 1080x1920 size attaches the rows near the top for lookup by position.
     */
    private static RecyclerView rows(ChecklistActivity activity) {
        idle();
        RecyclerView list = activity.findViewById(R.id.mlistView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static View row(ChecklistActivity activity, int position) {
        // findViewHolderForAdapterPosition gives null for a position with no bound holder, such as
        // one below the laid-out area, so this call then throws.
        return rows(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String name(ChecklistActivity activity, int position) {
        return ((TextView) row(activity, position).findViewById(R.id.tv2)).getText().toString();
    }

    private static int count(ChecklistActivity activity) {
        return rows(activity).getAdapter().getItemCount();
    }

    private static AlertDialog latestDialog() {
        idle();
        // The cast expects the newest dialog to be an androidx AlertDialog; idling first lets a
        // dialog shown through posted work register.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        // Clicking the real button runs the dialog's own listeners, including any that keep it
        // open after a refused input. The idle after it lets the refreshes that follow settle.
        dialog.getButton(button).performClick();
        idle();
    }

    /**
     * Depth-first search that returns the first EditText under the view, or null if there is none;
     * it finds a dialog's input without knowing its id.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static EditText editText(Dialog dialog) {
        return editText(dialog.getWindow().getDecorView());
    }

    /**
     * The add test reads index 1 as the newly added template, so rows come back in insertion or
     * sort order.
     */
    private static List<Home_Checklist1> ownTemplates() {
        return new ChecklistDB1(RuntimeEnvironment.getApplication()).getVehicleGroup();
    }

    @Test
    public void unarchivedTemplateComesBackToItsList() {
        template(ANN, "Roof", "", "1");
        template(ANN, "Kitchen", "", "2");
        // The "hide" value lists hidden template names separated by '^'. Tapping "Roof" in the
        // archive dialog leaves "Kitchen", so only Roof comes back to the custom list.
        shared.setValue("hide", "Roof^Kitchen");
        ChecklistHome home = Robolectric.buildActivity(ChecklistHome.class).setup().get();

        home.findViewById(R.id.imgArchive).performClick();
        ListView hidden = latestDialog().getListView();
        assertEquals(2, hidden.getCount());
        assertEquals("Roof", hidden.getItemAtPosition(0));
        // The shadow ListView has no child views until populated, and performItemClick needs them.
        shadowOf(hidden).populateItems();
        shadowOf(hidden).performItemClick(0);
        idle();

        assertEquals("Kitchen", shared.getValue("hide", null));
        ChecklistActivity own = openList("custom");
        assertEquals(1, count(own));
        assertEquals("Roof", name(own, 0));
    }

    @Test
    public void libraryShowsTheJrspimTemplatesOfTheLanguageInSortOrder() {
        // The language set when a template is saved tags it, so "Toiture", saved under "fr", is
        // left out once the language is "en".
        shared.setValue("language", "fr");
        template("JRSPIM", "Toiture", "", "1");
        shared.setValue("language", "en");
        template("JRSPIM", "Roof", "Roof and gutters", "10");
        template("JRSPIM", "Attic", "Loft space", "9");
        template(ANN, "Mine", "", "1");

        ChecklistActivity library = openList("library");

        assertEquals(library.getString(R.string.library_checklist), ((TextView) library.findViewById(R.id.title)).getText().toString());
        assertEquals(View.GONE, library.findViewById(R.id.fab).getVisibility());
        // Only the two English library rows show. Sort orders 9 and 10 put Attic before Roof, and
        // the user's own "Mine" stays out of the library.
        assertEquals(2, count(library));
        assertEquals("Attic", name(library, 0));
        assertEquals("Roof", name(library, 1));

        ChecklistActivity own = openList("custom");
        assertEquals(1, count(own));
        assertEquals("Mine", name(own, 0));
    }

    @Test
    public void libraryTemplateCannotBeEditedOrDeleted() {
        template("JRSPIM", "Roof", "", "1");
        ChecklistActivity library = openList("library");
        View action = row(library, 0).findViewById(R.id.action);
        // On library rows the action button is hidden. Clicking it anyway opens no dialog, because
        // the latest dialog is still the same object.
        assertEquals(View.GONE, action.getVisibility());

        Dialog before = ShadowDialog.getLatestDialog();
        action.performClick();
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void templateAddedThroughTheDialogIsListedAndStored() {
        template(ANN, "Condo", "", "1");
        ChecklistActivity own = openList("custom");

        own.findViewById(R.id.fab).performClick();
        AlertDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.ettitle)).setText("Townhouse ");
        ((EditText) dialog.findViewById(R.id.description)).setText("Two floors");
        // The title's trailing space is trimmed, and the new template gets sort order "2", one
        // after the existing "1". With no language preference set here, it is stored as "EN".
        press(dialog, DialogInterface.BUTTON_POSITIVE);

        assertFalse(dialog.isShowing());
        assertEquals(2, count(own));
        List<Home_Checklist1> stored = ownTemplates();
        assertEquals(2, stored.size());
        Home_Checklist1 added = stored.get(1);
        assertEquals("Townhouse", added.getTemplate_name());
        assertEquals("Two floors", added.getDescription());
        assertEquals("2", added.getSort_order());
        assertEquals("EN", added.getLanguage());
        assertEquals(ANN, added.getMaster_email());
    }

    @Test
    public void blankTemplateTitleIsRefusedAndTheDialogStays() {
        ChecklistActivity own = openList("custom");

        own.findViewById(R.id.fab).performClick();
        AlertDialog dialog = latestDialog();
        EditText title = dialog.findViewById(R.id.ettitle);
        // Whitespace alone counts as blank; the dialog stays open with the required error, and
        // nothing is stored.
        title.setText("   ");
        press(dialog, DialogInterface.BUTTON_POSITIVE);

        assertTrue(dialog.isShowing());
        assertEquals(own.getString(R.string.required), title.getError());
        assertEquals(0, ownTemplates().size());
    }

    @Test
    public void ownTemplateIsRenamedThenDeletedAfterConfirming() {
        template(ANN, "Condo", "", "1");
        ChecklistActivity own = openList("custom");

        // The row's action button opens an edit dialog, where positive renames and neutral asks to
        // delete. In the confirmation, negative keeps the row and positive removes it from the
        // list and the store.
        row(own, 0).findViewById(R.id.action).performClick();
        AlertDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.ettitle)).setText("Condominium");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Condominium", name(own, 0));
        assertEquals("Condominium", ownTemplates().get(0).getTemplate_name());

        row(own, 0).findViewById(R.id.action).performClick();
        press(latestDialog(), DialogInterface.BUTTON_NEUTRAL);
        AlertDialog confirm = latestDialog();
        press(confirm, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, count(own));

        row(own, 0).findViewById(R.id.action).performClick();
        press(latestDialog(), DialogInterface.BUTTON_NEUTRAL);
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, count(own));
        assertEquals(0, ownTemplates().size());
    }

    @Test
    public void searchMatchesNameOrDescription() throws Exception {
        template(ANN, "Condo", "Flat in a block", "1");
        template(ANN, "Townhouse", "Two floors", "2");
        template(ANN, "Barn", "Farm building", "3");
        ChecklistActivity own = openList("custom");
        EditText search = own.findViewById(R.id.search);

        // Matching ignores case and checks the description too: "FLOOR" finds "Two floors" on
        // Townhouse, and an empty query brings back all three.
        search.setText("FLOOR");
        assertEquals(1, waitForCount(own, 1));
        assertEquals("Townhouse", name(own, 0));

        search.setText("");
        assertEquals(3, waitForCount(own, 3));
    }

    /**
     * Polls with real sleeps, up to 100 times at 100 ms each, about 10 s, because idling the
     * looper alone may not deliver the filter result. It returns the final count either way, so a
     * failed assertion shows the actual value.
     */
    private static int waitForCount(ChecklistActivity activity, int expected) throws InterruptedException {
        for (int i = 0; i < 100 && count(activity) != expected; i++) {
            Thread.sleep(100);
        }
        return count(activity);
    }

    /** Opens the template's sections through the row's view button. */
    private static TreeChecklist openTree(ChecklistActivity list, int position) {
        // The view button must start TreeChecklist; the tree is built from that intent so it
        // receives the template's extras.
        row(list, position).findViewById(R.id.btn_view).performClick();
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(TreeChecklist.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(TreeChecklist.class, started).setup().get();
    }

    private static ExpandableListView tree(TreeChecklist activity) {
        idle();
        ExpandableListView tree = activity.findViewById(R.id.expandableListView);
        // ExpandableListView is a ListView, so the ListView shadow can create its child views for
        // getChildAt.
        shadowOf((ListView) tree).populateItems();
        return tree;
    }

    private static View treeRow(TreeChecklist activity, int flatPosition) {
        // Flat positions count groups and visible children together: with one expanded section, 0
        // is the section row and 1 is its first item or placeholder.
        return tree(activity).getChildAt(flatPosition);
    }

    private static String treeText(TreeChecklist activity, int flatPosition, int textId) {
        return ((TextView) treeRow(activity, flatPosition).findViewById(textId)).getText().toString();
    }

    /**
     * Takes the first own template; the tests that use it each have a single template.
     */
    private static String templateId() {
        return ownTemplates().get(0).getmId();
    }

    private static List<Home_Checklist2> sections() {
        return new ChecklistDB2(RuntimeEnvironment.getApplication()).getSection(templateId());
    }

    @Test
    public void sectionsAreAddedRenamedAndDeleted() {
        template(ANN, "Condo", "", "1");
        TreeChecklist tree = openTree(openList("custom"), 0);

        tree.findViewById(R.id.fab).performClick();
        AlertDialog dialog = latestDialog();
        editText(dialog).setText("Kitchen");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
        assertEquals("Kitchen", treeText(tree, 0, R.id.textViewGroup));
        assertEquals(1, sections().size());
        assertEquals("Kitchen", sections().get(0).getSection_name());
        assertEquals("1", sections().get(0).getSort_order());

        treeRow(tree, 0).findViewById(R.id.edit).performClick();
        dialog = latestDialog();
        editText(dialog).setText("Galley kitchen");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Galley kitchen", treeText(tree, 0, R.id.textViewGroup));
        assertEquals("Galley kitchen", sections().get(0).getSection_name());

        treeRow(tree, 0).findViewById(R.id.edit).performClick();
        press(latestDialog(), DialogInterface.BUTTON_NEUTRAL);
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, tree(tree).getExpandableListAdapter().getGroupCount());
        assertEquals(0, sections().size());
    }

    @Test
    public void blankSectionNameIsRefusedAndTheDialogStays() {
        template(ANN, "Condo", "", "1");
        TreeChecklist tree = openTree(openList("custom"), 0);

        tree.findViewById(R.id.fab).performClick();
        AlertDialog dialog = latestDialog();
        EditText input = editText(dialog);
        // A lone space is refused: the dialog stays open with the required error, and no section
        // is stored.
        input.setText(" ");
        press(dialog, DialogInterface.BUTTON_POSITIVE);

        assertTrue(dialog.isShowing());
        assertEquals(tree.getString(R.string.required), input.getError());
        assertEquals(0, sections().size());
    }

    /**
     * The section is stored directly, linked through templateId, so the template must be inserted
     * first for that lookup to find it.
     */
    private static TreeChecklist treeWithOneSection() {
        template(ANN, "Condo", "", "1");
        Home_Checklist2 kitchen = new Home_Checklist2();
        kitchen.setTemplate_id(templateId());
        kitchen.setSection_name("Kitchen");
        kitchen.setSort_order("1");
        new ChecklistDB2(RuntimeEnvironment.getApplication()).insert(kitchen);
        return openTree(openList("custom"), 0);
    }

    private static List<Home_Checklist3> items() {
        // Items are looked up by template id and by the id of the template's first section.
        return new ChecklistDB3(RuntimeEnvironment.getApplication()).getChecklist(templateId(), sections().get(0).getmId());
    }

    @Test
    public void itemsAreAddedEditedAndDeleted() {
        TreeChecklist tree = treeWithOneSection();
        // One section opens at once, showing the placeholder row with the add button.
        assertEquals(tree.getString(R.string.click_on_button_to_add_item), treeText(tree, 1, R.id.inspection_tv));

        // Saving "Sink" opens a second, different dialog; the test closes it with negative before
        // checking that the item replaced the placeholder row. The item is stored with data type
        // "1" and the session email.
        treeRow(tree, 1).findViewById(R.id.add_new_item).performClick();
        AlertDialog dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.et_newCheckList)).setText("Sink");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        AlertDialog another = latestDialog();
        assertNotSame(dialog, another);
        press(another, DialogInterface.BUTTON_NEGATIVE);

        assertEquals("Sink", treeText(tree, 1, R.id.inspection_tv));
        assertEquals(1, items().size());
        assertEquals("Sink", items().get(0).getItem_name());
        assertEquals("1", items().get(0).getData_type());
        assertEquals(ANN, items().get(0).getMaster_email());

        // Editing renames the item in place; neutral then positive deletes it, and the placeholder
        // row comes back.
        treeRow(tree, 1).findViewById(R.id.edit).performClick();
        dialog = latestDialog();
        ((EditText) dialog.findViewById(R.id.et_newCheckList)).setText("Sink and tap");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Sink and tap", treeText(tree, 1, R.id.inspection_tv));
        assertEquals("Sink and tap", items().get(0).getItem_name());

        treeRow(tree, 1).findViewById(R.id.edit).performClick();
        press(latestDialog(), DialogInterface.BUTTON_NEUTRAL);
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(tree.getString(R.string.click_on_button_to_add_item), treeText(tree, 1, R.id.inspection_tv));
        assertEquals(0, items().size());
    }

    @Test
    public void emptyItemIsRefused() {
        TreeChecklist tree = treeWithOneSection();

        treeRow(tree, 1).findViewById(R.id.add_new_item).performClick();
        // Pressing positive with the field left empty shows the item_required toast and stores
        // nothing.
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);

        assertEquals(tree.getString(R.string.item_required), ShadowToast.getTextOfLatestToast());
        assertEquals(0, items().size());
    }

    @Test
    public void librarySectionsAndItemsOfferNoEditing() {
        template("JRSPIM", "Roof", "", "1");
        // getDefaultGroup returns the library templates; the session email is "JRSPIM" only while
        // the section is stored, and then goes back to the user.
        String id = new ChecklistDB1(RuntimeEnvironment.getApplication()).getDefaultGroup().get(0).getmId();
        shared.setValue("userEmail", "JRSPIM");
        Home_Checklist2 gutters = new Home_Checklist2();
        gutters.setTemplate_id(id);
        gutters.setSection_name("Gutters");
        gutters.setSort_order("1");
        new ChecklistDB2(RuntimeEnvironment.getApplication()).insert(gutters);
        shared.setValue("userEmail", ANN);

        TreeChecklist tree = openTree(openList("library"), 0);

        // Every edit and add control in a library tree is hidden. Clicking the hidden section edit
        // still gives the can_not_delete_library toast instead of a dialog.
        assertEquals(View.GONE, tree.findViewById(R.id.fab).getVisibility());
        assertEquals(View.GONE, treeRow(tree, 0).findViewById(R.id.edit).getVisibility());
        assertEquals(View.GONE, treeRow(tree, 1).findViewById(R.id.add_new_item).getVisibility());
        assertEquals(View.GONE, treeRow(tree, 1).findViewById(R.id.edit).getVisibility());
        treeRow(tree, 0).findViewById(R.id.edit).performClick();
        assertEquals(tree.getString(R.string.can_not_delete_library), ShadowToast.getTextOfLatestToast());
    }
}
