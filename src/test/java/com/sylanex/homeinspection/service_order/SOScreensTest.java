/*
 * Drives the service-order home screen through Robolectric and checks what its lists, sorting,
 * search, tabs and row menus do to the orders stored through ServiceOrderDB. Each test first
 * writes orders with saveOrder, then opens SOHome and idles the main looper so the pages load. The
 * helpers then find a page's RecyclerView, read its SO numbers, pick dialog options and tap popup
 * actions. Results are checked in the adapters, in the intents the activity starts, and by reading
 * the orders back from ServiceOrderDB. Page 0 holds the open orders and page 1 the completed ones,
 * which are saved with status "3".
 */
package com.sylanex.homeinspection.service_order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.sylanex.homeinspection.R;
import com.sylanex.homeinspection.service_order.create_order.SOStepperActivity;
import com.sylanex.homeinspection.util.SharedValue;
import com.sylanex.homeinspection.util.ViewPDF;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class SOScreensTest {

    private Context context;

    @Before
    public void signIn() {
        // Robolectric resets the application for each test, so the context is fetched here before
        // any order is saved.
        context = RuntimeEnvironment.getApplication();
        // Appending System.nanoTime() gives every test run a different userEmail value.
        new SharedValue(context).setValue("userEmail", "so" + System.nanoTime() + "@home.example");
    }

    // As CreateSO1 saves an order; a status other than "1" is set afterwards, as nothing in the app sets "3".
    private void saveOrder(String id, String soNumber, String client, String status) {
        Home_ServiceOrder order = new Home_ServiceOrder();
        order.setmId(id);
        order.setSo_number(soNumber);
        order.setSo_title("Leaking tap");
        order.setClient_name(client);
        order.setClient_address("1 Main Street");
        new ServiceOrderDB(context).save(order);
        // A saved order starts at status "1", as ServiceOrderDBTest asserts, so only other
        // statuses need the read-modify-update round trip.
        if (!status.equals("1")) {
            Home_ServiceOrder saved = new ServiceOrderDB(context).getWoModelByID(id);
            saved.setSo_status(status);
            new ServiceOrderDB(context).update(saved);
        }
    }

    private static SOHome openHome() {
        SOHome home = Robolectric.buildActivity(SOHome.class).setup().get();
        // Idling runs the tasks that setup() posted, so the pages and their lists exist before a
        // test reads them.
        ShadowLooper.idleMainLooper();
        return home;
    }

    private static RecyclerView list(SOHome home, int page) {
        // The page's fragment is found under the tag "f" followed by the page index, so page 1 is
        // "f1"; requireView() throws if that fragment has no view yet.
        RecyclerView list = home.getSupportFragmentManager().findFragmentByTag("f" + page).requireView()
                .findViewById(R.id.mhistoryView);
        // A RecyclerView creates no row views until it is measured and laid out, and without these
        // two calls findViewHolderForAdapterPosition in tapRowAction would return null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    private static String soNumbers(RecyclerView list) {
        SOAdapter adapter = (SOAdapter) list.getAdapter();
        StringBuilder numbers = new StringBuilder();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Builds a comma-joined string in adapter order, for example "SO2,SO9,SO10", with no
            // comma before the first entry.
            numbers.append(numbers.length() > 0 ? "," : "").append(adapter.getItem(i).getSo_number());
        }
        return numbers.toString();
    }

    private static void pickFromLatestList(int position) {
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Clicking the row view that the list adapter builds for the position runs the dialog's
        // item listener, and idling then applies the choice.
        items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
        ShadowLooper.idleMainLooper();
    }

    /** Taps the row, then the popup item with this label; returns that item. */
    private static MenuItem tapRowAction(RecyclerView list, int row, int label) {
        // The click on the row is what opens the popup, so ShadowPopupMenu's latest menu is the
        // one for this row.
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        Menu menu = popup.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // Hidden items are skipped, so an action the popup hides counts as absent and the
            // method falls through to return null.
            if (item.isVisible() && item.getTitle().toString().equals(RuntimeEnvironment.getApplication().getString(label))) {
                // The item's click listener is called directly with the matching item, in place of
                // a real tap on the popup.
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
                ShadowLooper.idleMainLooper();
                return item;
            }
        }
        return null;
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void openOrdersAreListedSortedAndSearched() throws InterruptedException {
        saveOrder("1", "SO9", "Cy", "1");
        saveOrder("2", "SO10", "Ada", "1");
        saveOrder("3", "SO2", "Bo", "1");
        saveOrder("4", "SO5", "Di", "3");
        SOHome home = openHome();
        RecyclerView open = list(home, 0);
        // Only three rows appear because SO5 was saved with status "3" and belongs on the
        // completed page.
        assertEquals(3, open.getAdapter().getItemCount());

        home.findViewById(R.id.imgSort).performClick();
        // Option 1 puts SO numbers in numeric order (2, 9, 10), where a plain string order would
        // put SO10 before SO2.
        pickFromLatestList(1);
        assertEquals("SO2,SO9,SO10", soNumbers(list(home, 0)));
        home.findViewById(R.id.imgSort).performClick();
        // SO10, SO2, SO9 match the clients Ada, Bo, Cy in alphabetical order.
        pickFromLatestList(2);
        assertEquals("SO10,SO2,SO9", soNumbers(list(home, 0)));

        ((EditText) home.findViewById(R.id.search)).setText("ada");
        // The search result is polled up to 100 times with a 50 ms sleep, about five seconds,
        // until one row is left. "ada" matches Ada in any letter case.
        for (int i = 0; i < 100 && list(home, 0).getAdapter().getItemCount() != 1; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("SO10", soNumbers(list(home, 0)));
    }

    private static void waitForCount(SOHome home, int page, int count) throws InterruptedException {
        // waitForCount returns quietly if the count never arrives, so each caller checks the count
        // or rows again afterwards.
        for (int i = 0; i < 100 && list(home, page).getAdapter().getItemCount() != count; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void aBroaderSearchFindsRowsTheNarrowerLeftOutAndDeletedRowsStayGone() throws InterruptedException {
        saveOrder("1", "SO1", "Ada", "1");
        saveOrder("2", "SO2", "Abdul", "1");
        saveOrder("3", "SO3", "Bo", "1");
        SOHome home = openHome();
        EditText search = home.findViewById(R.id.search);
        // "ad" is found in Ada but not in Abdul or Bo, so one row, SO1, is left.
        search.setText("ad");
        waitForCount(home, 0, 1);
        assertEquals("SO1", soNumbers(list(home, 0)));
        // A "b" typed between the two letters: "abd" matches Abdul, whom "ad" left out.
        search.getText().insert(1, "b");
        waitForCount(home, 0, 1);
        assertEquals("SO2", soNumbers(list(home, 0)));

        // Abdul's row is deleted while the search filter is still on, and clearing the search must
        // then show only Ada and Bo.
        tapRowAction(list(home, 0), 0, R.string.delete);
        confirm();
        search.setText("");
        waitForCount(home, 0, 2);
        assertEquals(2, list(home, 0).getAdapter().getItemCount());
    }

    @Test
    public void recreatedHomeKeepsItsPagesAndOpensNoSecondCreateScreen() throws InterruptedException {
        saveOrder("1", "SO1", "Ada", "1");
        saveOrder("2", "SO2", "Bo", "3");
        // With origin set to "new", the first create opens SOStepperActivity, as the next assert
        // shows.
        ActivityController<SOHome> controller = Robolectric.buildActivity(SOHome.class,
                new Intent(context, SOHome.class).putExtra("origin", "new")).setup();
        assertEquals(SOStepperActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        ((TabLayout) controller.get().findViewById(R.id.tabs)).getTabAt(1).select();
        ShadowLooper.idleMainLooper();

        SOHome home = controller.recreate().get();
        ShadowLooper.idleMainLooper();
        // After the recreate no activity is started again, and tab 1 still shows the completed
        // order.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals("SO2", soNumbers(list(home, 1)));
        // Search still reaches the restored pages.
        ((EditText) home.findViewById(R.id.search)).setText("zzz");
        waitForCount(home, 1, 0);
        assertEquals(0, list(home, 1).getAdapter().getItemCount());
    }

    @Test
    public void completedTabListsTheCompletedOrders() {
        saveOrder("1", "SO1", "Ada", "1");
        saveOrder("2", "SO2", "Bo", "3");
        SOHome home = openHome();
        TabLayout tabs = home.findViewById(R.id.tabs);
        assertEquals(home.getString(R.string.completed), tabs.getTabAt(1).getText().toString());

        tabs.getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        assertEquals("SO2", soNumbers(list(home, 1)));
        // Selecting the completed tab leaves page 0 listing the open order SO1.
        assertEquals("SO1", soNumbers(list(home, 0)));
    }

    @Test
    public void openRowActionsEditViewDeleteAndArchive() {
        saveOrder("1", "SO1", "Ada", "1");
        Home_ServiceOrder hosted = new ServiceOrderDB(context).getWoModelByID("1");
        // Only order 1 gets a pdf_url, so order 2 takes the "not available" path when View PDF is
        // tapped.
        hosted.setPdf_url("https://reports.example/pdf_android/service_order/x/SO1_1.pdf");
        new ServiceOrderDB(context).update(hosted);
        saveOrder("2", "SO2", "Bo", "1");
        SOHome home = openHome();
        RecyclerView open = list(home, 0);
        home.findViewById(R.id.imgSort).performClick();
        pickFromLatestList(1);
        // Sorting first fixes the row order, so row 0 is SO1 and row 1 is SO2 in every tap that
        // follows.
        assertEquals("SO1,SO2", soNumbers(open));

        tapRowAction(open, 0, R.string.menu_edit);
        Intent edit = shadowOf(home).getNextStartedActivity();
        assertEquals(SOStepperActivity.class.getName(), edit.getComponent().getClassName());
        // The edit intent carries "update" as its source and the row's order id in so_row_id.
        assertEquals("update", edit.getStringExtra("source"));
        assertEquals("1", edit.getStringExtra("so_row_id"));

        tapRowAction(open, 0, R.string.view_pdf);
        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals(ViewPDF.class.getName(), view.getComponent().getClassName());
        assertEquals(hosted.getPdf_url(), view.getStringExtra("pdf_url"));

        tapRowAction(open, 1, R.string.view_pdf);
        // When an order has no pdf_url, a dialog shows the pdf_not_available text instead of
        // starting ViewPDF.
        assertEquals(home.getString(R.string.pdf_not_available),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        tapRowAction(open, 1, R.string.menu_archive);
        assertEquals("1", new ServiceOrderDB(context).getWoModelByID("2").getArchive());

        tapRowAction(open, 0, R.string.delete);
        confirm();
        // A deleted order reads back as a blank model with a null id, not as null.
        assertNull(new ServiceOrderDB(context).getWoModelByID("1").getmId());
        // The open list is empty because order 2 was archived and order 1 was deleted.
        assertTrue(new ServiceOrderDB(context).getOpenOrderList().isEmpty());
    }

    @Test
    public void completedRowActionsMatchTheirLabels() {
        saveOrder("1", "SO1", "Ada", "3");
        saveOrder("2", "SO2", "Bo", "3");
        saveOrder("3", "SO3", "Cy", "3");
        SOHome home = openHome();
        ((TabLayout) home.findViewById(R.id.tabs)).getTabAt(1).select();
        ShadowLooper.idleMainLooper();
        home.findViewById(R.id.imgSort).performClick();
        pickFromLatestList(1);
        RecyclerView completed = list(home, 1);
        assertEquals("SO1,SO2,SO3", soNumbers(completed));

        // The completed row's popup offers no visible Edit item, so tapRowAction returns null.
        assertNull(tapRowAction(completed, 0, R.string.menu_edit));

        tapRowAction(completed, 2, R.string.close);
        confirm();
        // Closing a completed order and confirming sets its status to "7".
        assertEquals("7", new ServiceOrderDB(context).getWoModelByID("3").getSo_status());

        tapRowAction(completed, 1, R.string.menu_archive);
        assertEquals("1", new ServiceOrderDB(context).getWoModelByID("2").getArchive());

        tapRowAction(completed, 0, R.string.delete);
        confirm();
        assertNull(new ServiceOrderDB(context).getWoModelByID("1").getmId());
        assertTrue(new ServiceOrderDB(context).getCompletedSOList().isEmpty());
    }
}
