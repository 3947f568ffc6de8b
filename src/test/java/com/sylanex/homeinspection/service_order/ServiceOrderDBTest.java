package com.sylanex.homeinspection.service_order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sylanex.homeinspection.service_order.service_task.Home_SO_Task;
import com.sylanex.homeinspection.service_order.service_task.SOTaskDB;
import com.sylanex.homeinspection.util.SharedValue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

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
        assertEquals("1", open.get(0).getSo_status());
        assertEquals(2, new ServiceOrderDB(context).getSOListCount());

        Home_ServiceOrder done = new ServiceOrderDB(context).getWoModelByID("1002");
        done.setSo_status("3");
        new ServiceOrderDB(context).update(done);
        assertEquals(1, new ServiceOrderDB(context).getOpenOrderList().size());
        assertEquals("SO1002", new ServiceOrderDB(context).getCompletedSOList().get(0).getSo_number());

        // As Fragment_Open_SO archives an order.
        Home_ServiceOrder archived = new ServiceOrderDB(context).getWoModelByID("1001");
        archived.setArchive("1");
        new ServiceOrderDB(context).update(archived);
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
        new SOTaskDB(context).insert(task("9999", "Other order", "100"));

        List<Home_SO_Task> tasks = new SOTaskDB(context).getTaskWOList("1001");
        assertEquals(3, tasks.size());
        // Part cost as CreateSO2 sums it, skipping empty costs.
        float partCost = 0;
        for (Home_SO_Task t : tasks) {
            if (t.getCost() != null && !t.getCost().isEmpty()) partCost += Float.parseFloat(t.getCost());
        }
        assertEquals(19.5f, partCost, 0.001f);
        assertEquals("1", tasks.get(0).getStatus());

        Home_SO_Task first = new SOTaskDB(context).getTaskModelById(tasks.get(0).getmId());
        first.setStatus("3");
        new SOTaskDB(context).update(first);
        assertEquals("3", new SOTaskDB(context).getTaskModelById(first.getmId()).getStatus());

        new SOTaskDB(context).delete(first.getmId());
        assertEquals(2, new SOTaskDB(context).getTaskWOList("1001").size());
    }

    @Test
    public void unknownOrderAndTaskGiveBlankModels() {
        Home_ServiceOrder order = new ServiceOrderDB(context).getWoModelByID("no-such-id");
        assertNotNull(order);
        assertNull(order.getmId());
        Home_SO_Task task = new SOTaskDB(context).getTaskModelById("no-such-id");
        assertNotNull(task);
        assertNull(task.getmId());
        assertTrue(new ServiceOrderDB(context).getWorkorderListByID("no-such-id").isEmpty());
    }
}
