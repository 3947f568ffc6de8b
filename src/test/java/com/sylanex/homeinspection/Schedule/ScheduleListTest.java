/*
 * Robolectric UI tests of the ScheduleList activity that add, refuse, edit, set status, delete and
 * search schedules through its dialogs, list and search box. Each test opens the activity under a
 * fresh userEmail and then drives it through helpers. add clicks the fab, and fillAndSave fills
 * the dialog, picks a December 2026 date through the DatePickerDialog and presses save. rowAction
 * lays out the RecyclerView so that a row's view holder exists, taps the row and picks an item
 * from the action list. Results are checked both in ScheduleDB and in what ScheduleAdapter shows.
 * Android filtering runs off the main thread, so search and filter poll with short sleeps while
 * draining the main looper.
 */
package com.sylanex.homeinspection.Schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.sylanex.homeinspection.R;
import com.sylanex.homeinspection.util.SharedValue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScheduleListTest {

    private ScheduleList activity;

    @Before
    public void open() {
        // a new user each time: the server's store, when one answers, outlives the test
        new SharedValue(RuntimeEnvironment.getApplication()).setValue("userEmail", "sam" + System.nanoTime() + "@home.example");
        // setup() drives the activity through create, start and resume, so its views, fab and
        // adapter exist before the tests click them.
        activity = Robolectric.buildActivity(ScheduleList.class).setup().get();
    }

    private AlertDialog latest() {
        // Returns the dialog shown most recently anywhere, cast to AlertDialog. Callers rely on
        // the dialog they just opened being the latest one.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Fills the open add or edit dialog (the date through its picker), saves it and returns it. */
    private AlertDialog fillAndSave(String client, String address, int dayOfDecember) {
        AlertDialog dialog = latest();
        ((EditText) dialog.findViewById(R.id.et1)).setText(client);
        ((EditText) dialog.findViewById(R.id.et2)).setText(address);
        // Clicking the date field opens a DatePickerDialog, which becomes the latest dialog. That
        // is why the outer dialog is held in a local variable before the click.
        dialog.findViewById(R.id.et3).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2026, Calendar.DECEMBER, dayOfDecember);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the picker's callback write the chosen date into the field before the outer dialog
        // is saved; for example, day 1 becomes 01-Dec-2026, as aScheduleIsAdded expects.
        ShadowLooper.idleMainLooper();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Returned so a caller can check whether the dialog stayed open, as it does when the
        // client name is empty.
        return dialog;
    }

    private AlertDialog add(String client, String address, int dayOfDecember) {
        activity.findViewById(R.id.fab).performClick();
        return fillAndSave(client, address, dayOfDecember);
    }

    private ScheduleAdapter adapter() {
        return (ScheduleAdapter) ((RecyclerView) activity.findViewById(R.id.list)).getAdapter();
    }

    /**
     * Client names in adapter order, read through getItem, so the assertions see exactly what the
     * list shows, filter included.
     */
    private List<String> shownClients() {
        List<String> clients = new ArrayList<>();
        for (int i = 0; i < adapter().getItemCount(); i++) {
            clients.add(adapter().getItem(i).getClient_name());
        }
        return clients;
    }

    /** Taps the row and picks the action at this position (edit, change status, delete). */
    private void rowAction(int row, int action) {
        RecyclerView list = activity.findViewById(R.id.list);
        // Under Robolectric the list has no size until it is measured and laid out, and without
        // that it has no view holder for the row to click. A 1080 by 1920 area gives room for the
        // few rows these tests add.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        // The row tap opens an AlertDialog list. As these tests use it, action 0 edits, 1 changes
        // the status and 2 deletes.
        shadowOf(latest().getListView()).performItemClick(action);
    }

    /** Types the search text and waits up to 10 s for the filter's result. */
    private void search(String text, int expectedCount) throws InterruptedException {
        ((EditText) activity.findViewById(R.id.search)).setText(text);
        // Polls at most 100 times at 100 ms, so for about 10 s. It stops as soon as the count
        // matches, but it does not fail if the count never matches and leaves the caller's
        // assertion to report that.
        for (int i = 0; i < 100 && adapter().getItemCount() != expectedCount; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void aScheduleIsAdded() {
        add("Ada", "1 Long Lane", 1);

        Home_Schedule saved = new ScheduleDB(activity).getScheduleList().get(0);
        assertEquals("Ada", saved.getClient_name());
        assertEquals("1 Long Lane", saved.getClient_address());
        // The date picked as December 1 is stored in the form 01-Dec-2026.
        assertEquals("01-Dec-2026", saved.getDate());
        // The new schedule's status is stored as the text Scheduled, not as a code.
        assertEquals("Scheduled", saved.getStatus());
        assertEquals(List.of("Ada"), shownClients());
        // The empty-state view is hidden once a row exists.
        assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void aScheduleWithoutClientIsRefused() {
        // The empty-state view is shown before anything is added.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
        AlertDialog dialog = add("", "1 Long Lane", 1);

        // An empty client name keeps the dialog open, puts the required error on et1 and saves
        // nothing.
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.required), ((EditText) dialog.findViewById(R.id.et1)).getError().toString());
        assertEquals(0, new ScheduleDB(activity).getCount());
    }

    @Test
    public void aScheduleIsEdited() {
        add("Ada", "1 Long Lane", 1);

        // The edit action opens a dialog filled with the row's current values, which fillAndSave
        // then overwrites.
        rowAction(0, 0);
        assertEquals("Ada", ((EditText) latest().findViewById(R.id.et1)).getText().toString());
        fillAndSave("Ada Brown", "3 High Street", 5);

        Home_Schedule saved = new ScheduleDB(activity).getScheduleList().get(0);
        assertEquals("Ada Brown", saved.getClient_name());
        assertEquals("3 High Street", saved.getClient_address());
        assertEquals("05-Dec-2026", saved.getDate());
        // A count of 1 shows that the edit replaced the row rather than adding a second one.
        assertEquals(1, new ScheduleDB(activity).getCount());
        assertEquals(List.of("Ada Brown"), shownClients());
    }

    @Test
    public void aScheduleStatusIsSet() {
        add("Ada", "1 Long Lane", 1);

        rowAction(0, 1);
        // The status action opens a second list dialog, and its item 1 is expected to store
        // Completed.
        shadowOf(latest().getListView()).performItemClick(1);

        assertEquals("Completed", new ScheduleDB(activity).getScheduleList().get(0).getStatus());
    }

    @Test
    public void schedulesAreSearchedByClientAddressAndDate() throws InterruptedException {
        add("Ada", "1 Long Lane", 1);
        add("Bo", "2 Mill Road", 2);

        // Matching ignores case and covers the address, date and client name: mill finds Bo's
        // address, 01-Dec finds Ada's date and ada finds her name, while an empty query brings
        // both rows back.
        search("mill", 1);
        assertEquals(List.of("Bo"), shownClients());
        search("01-Dec", 1);
        assertEquals(List.of("Ada"), shownClients());
        search("ada", 1);
        assertEquals(List.of("Ada"), shownClients());
        search("", 2);
        assertEquals(2, shownClients().size());
    }

    @Test
    public void aScheduleIsDeleted() {
        add("Ada", "1 Long Lane", 1);
        add("Bo", "2 Mill Road", 2);
        // The row's position is looked up by name rather than assumed, because this test does not
        // fix the list order.
        int bo = shownClients().indexOf("Bo");

        rowAction(bo, 2);
        // Confirms the delete in the confirmation dialog, then idles the looper so the list
        // refreshes before the check.
        latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(List.of("Ada"), shownClients());
        assertEquals(1, new ScheduleDB(activity).getCount());
    }

    @Test
    public void aWiderSearchFindsAgainAndMissingFieldsMatchNothing() throws InterruptedException {
        // Schedules built in memory with some fields left unset and handed to a new
        // ScheduleAdapter, without going through the database.
        Home_Schedule noAddress = new Home_Schedule();
        noAddress.setClient_name("Ada");
        Home_Schedule noClient = new Home_Schedule();
        noClient.setClient_address("2 Mill Road");
        Home_Schedule adam = new Home_Schedule();
        adam.setClient_name("Adam");
        adam.setClient_address("3 High Street");
        ScheduleAdapter adapter = new ScheduleAdapter(activity, new ArrayList<>(List.of(noAddress, noClient, adam)));

        // adam matches only Adam. The wider ada, run after the narrower filter, matches Ada and
        // Adam again. mill matches the row without a client through its address. An unset client
        // or address matches nothing.
        assertEquals(1, filter(adapter, "adam"));
        assertEquals(2, filter(adapter, "ada"));
        assertEquals(1, filter(adapter, "mill"));
    }

    private static int filter(ScheduleAdapter adapter, String text) throws InterruptedException {
        boolean[] done = {false};
        // The completion listener sets done through a one-element array, because the lambda cannot
        // assign a local variable. The loop polls up to 100 times at 50 ms, idling the looper so
        // results are published, and then returns the count whether or not the filter finished.
        adapter.getFilter().filter(text, count -> done[0] = true);
        for (int i = 0; i < 100 && !done[0]; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        return adapter.getItemCount();
    }
}
