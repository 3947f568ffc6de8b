package com.sylanex.homeinspection.Schedule;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.sylanex.homeinspection.util.SharedValue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScheduleDBTest {

    private Context context;

    @Before
    public void signIn() {
        context = RuntimeEnvironment.getApplication();
        new SharedValue(context).setValue("userEmail", "ann@home.example");
    }

    private static Home_Schedule schedule(String client, String date) {
        Home_Schedule s = new Home_Schedule();
        s.setMaster_email("ann@home.example");
        s.setClient_name(client);
        s.setClient_address("1 Long Lane");
        s.setDate(date);
        s.setTime("10:00 AM");
        s.setNote("Bring ladder");
        s.setStatus("0");
        return s;
    }

    @Test
    public void schedulesAreSavedListedNewestFirstUpdatedAndDeleted() throws Exception {
        new ScheduleDB(context).save(schedule("Ada", "01-Dec-2026"));
        Thread.sleep(1100); // unix_time is in seconds
        new ScheduleDB(context).save(schedule("Bo", "02-Dec-2026"));

        ScheduleDB db = new ScheduleDB(context);
        List<Home_Schedule> list = db.getScheduleList();
        assertEquals(2, list.size());
        assertEquals("Bo", list.get(0).getClient_name());
        assertEquals(2, db.getCount());

        Home_Schedule ada = list.get(1);
        ada.setStatus("1");
        new ScheduleDB(context).SaveStatus(ada);
        ada.setNote("Bring torch");
        new ScheduleDB(context).update(ada);
        list = new ScheduleDB(context).getschedulelistcalendar();
        assertEquals("1", list.get(1).getStatus());
        assertEquals("Bring torch", list.get(1).getNote());

        new ScheduleDB(context).delete(list.get(0));
        list = new ScheduleDB(context).getScheduleList();
        assertEquals(1, list.size());
        assertEquals("Ada", list.get(0).getClient_name());
    }

    @Test
    public void anotherUserSeesNoSchedules() {
        new ScheduleDB(context).save(schedule("Ada", "01-Dec-2026"));
        new SharedValue(context).setValue("userEmail", "bob@home.example");
        assertEquals(0, new ScheduleDB(context).getCount());
    }
}
