/*
 * Seeds one user profile, launches ViewUserProfile and checks that each company and inspector
 * field appears in its own TextView, then that the edit button starts FillUserProfile. The user's
 * email is written to SharedValue and the profile is saved through UserDB before the activity is
 * built, so whatever the activity reads while it is created is already in place.
 */
package com.sylanex.homeinspection.user_profile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.sylanex.homeinspection.R;
import com.sylanex.homeinspection.util.SharedValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ViewUserProfileTest {

    /**
     * Casts the view with the given id to a TextView and returns its text. An id missing from the
     * layout gives a NullPointerException and a view of another type gives a ClassCastException,
     * and either one fails the test.
     */
    private static String shown(ViewUserProfile activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheProfileAndOpensItsEditor() {
        // a new user: the server's store, when one answers, outlives the test
        String email = "vera" + System.nanoTime() + "@home.example";
        new SharedValue(RuntimeEnvironment.getApplication()).setValue("userEmail", email);
        Home_User user = new Home_User();
        // The row's id and master email are the same unique address that was stored under
        // userEmail just above.
        user.setmId(email);
        user.setMaster_email(email);
        user.setCompany_name("Acme Inspections");
        user.setCompany_address("1 Long Lane");
        user.setInspector_name("Vera Stone");
        user.setLicense("L-42");
        user.setContact("+44 555 0100");
        user.setCompany_email("office@acme.example");
        user.setCompany_website("https://acme.example");
        user.setCountry("United Kingdom");
        user.setCurrency("GBP");
        new UserDB(RuntimeEnvironment.getApplication()).save(user);

        // setup() runs the activity through create, start and resume, so the fields are filled
        // before the assertions read them.
        ViewUserProfile activity = Robolectric.buildActivity(ViewUserProfile.class).setup().get();

        assertEquals("Acme Inspections", shown(activity, R.id.tvCompanyName));
        assertEquals("1 Long Lane", shown(activity, R.id.tvCompanyAddress));
        assertEquals("Vera Stone", shown(activity, R.id.tvInspector_name));
        assertEquals("L-42", shown(activity, R.id.tvLicense));
        assertEquals("+44 555 0100", shown(activity, R.id.tvCompanyContact));
        assertEquals("office@acme.example", shown(activity, R.id.tvCompanyEmail));
        assertEquals("https://acme.example", shown(activity, R.id.tvCompanyWebsite));
        assertEquals("United Kingdom", shown(activity, R.id.tvCompanyCountry));
        assertEquals("GBP", shown(activity, R.id.tvCurrency));

        activity.findViewById(R.id.btn_edit).performClick();
        // getNextStartedActivity gives the Intent the click passed to startActivity, or null if
        // nothing was started, which would fail here with a NullPointerException.
        assertEquals(FillUserProfile.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
