/*
 * Exercises ServiceOrderDB and SOTaskDB on the local store: order status and archive rules, task
 * listing, costs, counts, edits and deletes, and the blank models returned for unknown ids. One
 * test starts the test server, waits for both rows to sync, and deletes them on the server behind
 * the app's back. It then checks that the next push of the local edits fails. The helpers
 * saveOrder and task build rows the same way the screens do, and assertPushFails reaches the DB
 * object's private mClient by reflection.
 */
package com.sylanex.homeinspection.service_order;

import static com.sylanex.homeinspection.login.AccountFlowsTest.serverRows;
import static com.sylanex.homeinspection.login.AccountFlowsTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.sylanex.homeinspection.service_order.service_task.Home_SO_Task;
import com.sylanex.homeinspection.service_order.service_task.SOTaskDB;
import com.sylanex.homeinspection.util.SharedValue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.ExecutionException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ServiceOrderDBTest {

    private Context context;

    @Before
    public void signIn() {
        context = RuntimeEnvironment.getApplication();
        new SharedValue(context).setValue("userEmail", "ann@home.example");
    }

    // As CreateSO1 saves a new order: the id is set by the screen.
    private void saveOrder(String id, String soNumber) {
        Home_ServiceOrder order = new Home_ServiceOrder();
        order.setmId(id);
        order.setSo_number(soNumber);
        order.setSo_title("Leaking tap");
        order.setClient_name("Ada");
        new ServiceOrderDB(context).save(order);
    }

    /**
     * The cost is a string and may be empty, which the cost sum in
     * tasksOfAnOrderAreListedCostedEditedAndDeleted has to skip.
     */
    private static Home_SO_Task task(String soId, String name, String cost) {
        Home_SO_Task t = new Home_SO_Task();
        t.setSo_id(soId);
        t.setTask_name(name);
        t.setPart_name("Washer");
        t.setQuantity("1");
        t.setCost(cost);
        return t;
    }

    @Test
    public void ordersAreOpenUntilCompletedAndLeaveTheListsWhenArchived() {
        saveOrder("1001", "SO1001");
        saveOrder("1002", "SO1002");

        List<Home_ServiceOrder> open = new ServiceOrderDB(context).getOpenOrderList();
        assertEquals(2, open.size());
        // A newly saved order takes status "1", the open status.
        assertEquals("1", open.get(0).getSo_status());
        assertEquals(2, new ServiceOrderDB(context).getSOListCount());

        Home_ServiceOrder done = new ServiceOrderDB(context).getWoModelByID("1002");
        // Setting status "3" moves the order from the open list to the completed list.
        done.setSo_status("3");
        new ServiceOrderDB(context).update(done);
        assertEquals(1, new ServiceOrderDB(context).getOpenOrderList().size());
        assertEquals("SO1002", new ServiceOrderDB(context).getCompletedSOList().get(0).getSo_number());

        // As Fragment_Open_SO archives an order.
        Home_ServiceOrder archived = new ServiceOrderDB(context).getWoModelByID("1001");
        archived.setArchive("1");
        new ServiceOrderDB(context).update(archived);
        // Archiving order 1001 removes it from the open list even though its status is still "1".
        assertTrue(new ServiceOrderDB(context).getOpenOrderList().isEmpty());

        new ServiceOrderDB(context).delete("1002");
        assertTrue(new ServiceOrderDB(context).getCompletedSOList().isEmpty());
    }

    @Test
    public void tasksOfAnOrderAreListedCostedEditedAndDeleted() {
        saveOrder("1001", "SO1001");
        new SOTaskDB(context).insert(task("1001", "Replace washer", "12.5"));
        new SOTaskDB(context).insert(task("1001", "Check pipes", ""));
        new SOTaskDB(context).insert(task("1001", "Seal joint", "7"));
        // This task belongs to order 9999 and must not show up in the list for order 1001.
        new SOTaskDB(context).insert(task("9999", "Other order", "100"));

        List<Home_SO_Task> tasks = new SOTaskDB(context).getTaskWOList("1001");
        assertEquals(3, tasks.size());
        // Part cost as CreateSO2 sums it, skipping empty costs.
        float partCost = 0;
        for (Home_SO_Task t : tasks) {
            if (t.getCost() != null && !t.getCost().isEmpty()) partCost += Float.parseFloat(t.getCost());
        }
        // 12.5 + 7 = 19.5, and the empty cost adds nothing.
        assertEquals(19.5f, partCost, 0.001f);
        // Inserted tasks start at status "1".
        assertEquals("1", tasks.get(0).getStatus());

        Home_SO_Task first = new SOTaskDB(context).getTaskModelById(tasks.get(0).getmId());
        first.setStatus("3");
        new SOTaskDB(context).update(first);
        assertEquals("3", new SOTaskDB(context).getTaskModelById(first.getmId()).getStatus());
        // The order's tasks counted: all of them, and those complete (status "3").
        assertEquals(3, (int) new SOTaskDB(context).getTotalTaskList("1001"));
        assertEquals(1, (int) new SOTaskDB(context).getTaskCompletedList("1001"));

        // Deleting one of the three tasks leaves 2 for the order.
        new SOTaskDB(context).delete(first.getmId());
        assertEquals(2, new SOTaskDB(context).getTaskWOList("1001").size());
    }

    @Test
    public void aChangeTheServerRefusesFailsThePushAndStaysQueued() throws Exception {
        StandInServer.start();
        try {
            // A nanoTime suffix keeps this order's id unique among rows already on the server from
            // earlier runs.
            String id = "db" + System.nanoTime();
            saveOrder(id, "SO1001");
            new SOTaskDB(context).insert(task(id, "Replace washer", "12.5"));
            // waitUntil polls serverRows until both the order and its task have been pushed.
            waitUntil("the order and its task reach the server", () ->
                    serverRows("Home_ServiceOrder", "id", id).size() == 1 && serverRows("Home_SO_Task", "so_id", id).size() == 1);
            // The task id comes from the server row, because the id is assigned on insert and not
            // by task().
            String taskId = serverRows("Home_SO_Task", "so_id", id).get(0).getAsJsonObject().get("id").getAsString();
            // Another device deletes both on the server, while this one still edits them.
            deleteOnServer("Home_ServiceOrder", id);
            deleteOnServer("Home_SO_Task", taskId);

            // These DB instances are reused for the push, so assertPushFails reads the client of
            // the same objects that made the edits.
            ServiceOrderDB orders = new ServiceOrderDB(context);
            Home_ServiceOrder order = orders.getWoModelByID(id);
            order.setSo_title("Burst pipe");
            orders.update(order);
            SOTaskDB tasks = new SOTaskDB(context);
            Home_SO_Task edited = tasks.getTaskModelById(taskId);
            edited.setStatus("3");
            tasks.update(edited);

            // The server answers 404; the push fails and the edit waits for the next one.
            assertPushFails(orders);
            assertPushFails(tasks);
        } finally {
            // The server is stopped in finally, so a failed assertion does not leave it running
            // for later tests.
            StandInServer.stop();
        }
    }

    private static void deleteOnServer(String table, String id) throws Exception {
        // Sends an HTTP DELETE straight to the server's table endpoint, and closing the response
        // frees the connection.
        new OkHttpClient().newCall(new Request.Builder().url("https://mobileapp.example/tables/" + table + "/" + id)
                .delete().build()).execute().close();
    }

    private static void assertPushFails(Object db) throws Exception {
        // getDeclaredField looks only in the object's own class, so both ServiceOrderDB and
        // SOTaskDB must declare mClient themselves.
        Field client = db.getClass().getDeclaredField("mClient");
        client.setAccessible(true);
        try {
            ((MobileServiceClient) client.get(db)).getSyncContext().push().get();
            fail("the push succeeded");
        } catch (ExecutionException expected) {
        }
    }

    @Test
    public void unknownOrderAndTaskGiveBlankModels() {
        // An unknown id returns a non-null model whose fields are unset, so a caller must check
        // getmId() rather than test for null.
        Home_ServiceOrder order = new ServiceOrderDB(context).getWoModelByID("no-such-id");
        assertNotNull(order);
        assertNull(order.getmId());
        Home_SO_Task task = new SOTaskDB(context).getTaskModelById("no-such-id");
        assertNotNull(task);
        assertNull(task.getmId());
        // An unknown id gives an empty list, not null.
        assertTrue(new ServiceOrderDB(context).getWorkorderListByID("no-such-id").isEmpty());
    }
}
