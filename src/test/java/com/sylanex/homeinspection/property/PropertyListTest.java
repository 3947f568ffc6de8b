package com.sylanex.homeinspection.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.homeinspection.R;
import com.sylanex.homeinspection.util.SharedValue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PropertyListTest {

    /**
     * The stored master email comes from this value, so it is set before any activity is built.
     */
    @Before
    public void signIn() {
        new SharedValue(RuntimeEnvironment.getApplication()).setValue("userEmail", "ann@home.example");
    }

    /**
     * The value extra picks the mode: "view" opens the row menu on a tap, and "select" returns the
     * tapped id; setup runs the activity through create, start and resume.
     */
    private static PropertyList open(String value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PropertyList.class).putExtra("value", value);
        return Robolectric.buildActivity(PropertyList.class, intent).setup().get();
    }

    /**
     * Advancing the looper clock by 100 ms also runs work posted with a delay, not only what is
     * due now.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Idles first so pending list updates land; populateItems then builds the row views from the
     * adapter, so getChildAt finds rows even though nothing draws the screen.
     */
    private static ListView list(PropertyList activity) {
        idle();
        ListView listView = activity.findViewById(R.id.PropertyListView);
        shadowOf(listView).populateItems();
        return listView;
    }

    /**
     * Reads the client name from the tv1 text of the row at this position.
     */
    private static String client(PropertyList activity, int position) {
        return ((TextView) list(activity).getChildAt(position).findViewById(R.id.tv1)).getText().toString();
    }

    /**
     * Fills all six fields and selects entry 2 of sp2, which the tests expect to be stored as
     * Condominium; the area unit is left at its default, stored as Sq.Foot. The dialog is returned
     * so the caller can check that it closed.
     */
    private static Dialog addThroughDialog(PropertyList activity, String client, String town) {
        activity.findViewById(R.id.fab).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et1)).setText(client);
        ((EditText) dialog.findViewById(R.id.et2)).setText("1 Long Lane");
        ((EditText) dialog.findViewById(R.id.et3)).setText(town);
        ((EditText) dialog.findViewById(R.id.et4)).setText("AB1");
        ((EditText) dialog.findViewById(R.id.et5)).setText("1990");
        ((EditText) dialog.findViewById(R.id.et6)).setText("1200");
        ((Spinner) dialog.findViewById(R.id.sp2)).setSelection(2);
        dialog.findViewById(R.id.btn_Save).performClick();
        return dialog;
    }

    /** The action bar's "Total (N)" item, found among the views of the window. */
    private static String countTitle(PropertyList activity) {
        // Idling first lets the menu item be rebuilt with the new count before its text is
        // searched.
        idle();
        return findText(activity.getWindow().getDecorView(), activity.getString(R.string.total));
    }

    /**
     * Searches depth first and returns the first TextView in child order whose text starts with
     * the prefix, or null when the tree has none.
     */
    private static String findText(View view, String prefix) {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(prefix)) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = findText(((ViewGroup) view).getChildAt(i), prefix);
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }

    /** Taps the row (view mode) and picks the entry with this title from the menu it opens. */
    private static void chooseFromRowMenu(PropertyList activity, int position, int titleId) {
        // The row menu is a framework android.app.AlertDialog list, unlike the appcompat dialogs
        // used elsewhere; entries are matched by their text, so a title the menu lacks ends in the
        // AssertionError below.
        shadowOf(list(activity)).performItemClick(position);
        ListView items = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        shadowOf(items).populateItems();
        for (int i = 0; i < items.getCount(); i++) {
            if (activity.getString(titleId).equals(items.getItemAtPosition(i).toString())) {
                shadowOf(items).performItemClick(i);
                idle();
                return;
            }
        }
        throw new AssertionError("no menu entry " + activity.getString(titleId));
    }

    @Test
    public void addedPropertyIsListedStoredAndCounted() {
        PropertyList activity = open("view");
        // With no properties, the empty view is shown and the count reads zero.
        assertTrue(activity.findViewById(R.id.empty).isShown());
        assertEquals("Total (0)", countTitle(activity));

        Dialog dialog = addThroughDialog(activity, "Ada", "Leeds");

        // A valid save closes the dialog, adds the row, hides the empty view, and stores the
        // property under the signed-in email.
        assertFalse(dialog.isShowing());
        assertEquals(1, list(activity).getCount());
        assertEquals("Ada", client(activity, 0));
        assertFalse(activity.findViewById(R.id.empty).isShown());
        assertEquals("Total (1)", countTitle(activity));
        List<Home_Property> stored = new PropertyDB(activity).getAllPropertyList();
        assertEquals(1, stored.size());
        assertEquals("ann@home.example", stored.get(0).getMaster_email());
        assertEquals("Leeds", stored.get(0).getTown());
        assertEquals("Sq.Foot", stored.get(0).getArea_unit());
        assertEquals("Condominium", stored.get(0).getProperty_type());
    }

    @Test
    public void emptyFieldIsRefusedAndTheDialogStays() {
        PropertyList activity = open("view");
        activity.findViewById(R.id.fab).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et1)).setText("Ada");
        ((EditText) dialog.findViewById(R.id.et2)).setText("1 Long Lane");
        ((EditText) dialog.findViewById(R.id.et3)).setText("   ");
        // The town holds only spaces, which counts as empty: Save keeps the dialog open, marks
        // til3 with the required error, keeps what was typed and stores nothing.
        dialog.findViewById(R.id.btn_Save).performClick();

        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.required), ((TextInputLayout) dialog.findViewById(R.id.til3)).getError());
        assertEquals("Ada", ((EditText) dialog.findViewById(R.id.et1)).getText().toString());
        assertEquals(0, new PropertyDB(activity).getCount());
    }

    @Test
    public void updateFromTheRowMenuEditsTheProperty() {
        PropertyList activity = open("view");
        addThroughDialog(activity, "Ada", "Leeds");

        // The update dialog comes back prefilled: its title is update_property, the town field
        // holds Leeds, and sp2 shows the stored type.
        chooseFromRowMenu(activity, 0, R.string.update);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.update_property), ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        EditText town = dialog.findViewById(R.id.et3);
        assertEquals("Leeds", town.getText().toString());
        assertEquals("Condominium", ((Spinner) dialog.findViewById(R.id.sp2)).getSelectedItem());
        town.setText("Hull");
        dialog.findViewById(R.id.btn_Save).performClick();

        // Saving edits the same row, so the list and the store still hold one property, with the
        // new town and the old client name.
        assertEquals(1, list(activity).getCount());
        List<Home_Property> stored = new PropertyDB(activity).getAllPropertyList();
        assertEquals(1, stored.size());
        assertEquals("Hull", stored.get(0).getTown());
        assertEquals("Ada", stored.get(0).getClient_name());
    }

    @Test
    public void deleteAsksFirstAndRemovesOnYes() {
        PropertyList activity = open("view");
        addThroughDialog(activity, "Ada", "Leeds");

        chooseFromRowMenu(activity, 0, R.string.delete);
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((androidx.appcompat.app.AlertDialog) confirm).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Choosing No keeps the row in both the list and the store.
        assertEquals(1, list(activity).getCount());
        assertEquals(1, new PropertyDB(activity).getCount());

        // Asking again and choosing Yes removes the row everywhere, and the count title drops to
        // zero.
        chooseFromRowMenu(activity, 0, R.string.delete);
        confirm = ShadowDialog.getLatestDialog();
        ((androidx.appcompat.app.AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(0, list(activity).getCount());
        assertEquals(0, new PropertyDB(activity).getCount());
        assertEquals("Total (0)", countTitle(activity));
    }

    @Test
    public void searchNarrowsTheListAndDeletesFromItAndClearingRestoresIt() throws Exception {
        PropertyList activity = open("view");
        addThroughDialog(activity, "Ada", "Leeds");
        addThroughDialog(activity, "Bo", "York");
        EditText search = activity.findViewById(R.id.search);

        // Lower-case "yor" matches York, so matching ignores case; the filter may finish after
        // setText returns, hence the polling.
        search.setText("yor");
        assertEquals(1, waitForCount(activity, 1));
        assertEquals("Bo", client(activity, 0));
        // Deleted while the search shows it, the row leaves the shown list too.
        chooseFromRowMenu(activity, 0, R.string.delete);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(0, list(activity).getCount());

        // Clearing the search brings back the full list, which after the delete holds only Ada.
        search.setText("");
        assertEquals(1, waitForCount(activity, 1));
    }

    /**
     * Polls up to 100 times with 100 ms sleeps, each check also idling the looper through list(),
     * so at most about ten seconds of sleep; it returns the last count rather than failing, so the
     * caller's assertEquals reports the value seen.
     */
    private static int waitForCount(PropertyList activity, int expected) throws InterruptedException {
        for (int i = 0; i < 100 && list(activity).getCount() != expected; i++) {
            Thread.sleep(100);
        }
        return list(activity).getCount();
    }

    @Test
    public void pickModeReturnsTheTappedIdWithResult77() {
        // In select mode a tap finishes the activity with result code 77 and the property's id in
        // the id extra.
        PropertyList activity = open("select");
        addThroughDialog(activity, "Ada", "Leeds");
        String id = new PropertyDB(activity).getAllPropertyList().get(0).getmId();

        shadowOf(list(activity)).performItemClick(0);

        assertTrue(activity.isFinishing());
        assertEquals(77, shadowOf(activity).getResultCode());
        assertEquals(id, shadowOf(activity).getResultIntent().getStringExtra("id"));
    }
}
