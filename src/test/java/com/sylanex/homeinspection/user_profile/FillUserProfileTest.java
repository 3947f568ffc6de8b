/*
 * Tests the FillUserProfile screen, which edits the company profile stored by UserDB. Before each
 * test a profile is saved under a fresh email, as sign-up saves it. The test fills the form, saves
 * through the options menu item and reads the row back. Contacts are stored as the country code, a
 * space and the typed number, and split again when the screen reopens. Invalid input must keep the
 * screen open, flag the field's TextInputLayout and leave the stored row unchanged.
 */
package com.sylanex.homeinspection.user_profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.android.material.textfield.TextInputLayout;
import com.sylanex.homeinspection.R;
import com.sylanex.homeinspection.util.SharedValue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FillUserProfileTest {

    private Context context;
    private String email;

    @Before
    public void signUp() {
        context = RuntimeEnvironment.getApplication();
        email = "prof" + System.nanoTime() + "@home.example";
        new SharedValue(context).setValue("userEmail", email);
        // As sign-up saves it.
        Home_User info = new Home_User();
        info.setmId(email);
        info.setMaster_email(email);
        info.setCountry("us");
        info.setContact("");
        info.setInspector_name("Ann Lee");
        info.setCurrency("USD");
        // The pay flag set here is what the save test checks survives a profile save.
        info.setPay_flag("1");
        new UserDB(context).save(info);
    }

    private static void type(FillUserProfile screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    /**
     * Errors are set on the TextInputLayout around each field, not on the EditText, so that is
     * where the tests read them.
     */
    private static CharSequence error(FillUserProfile screen, int layout) {
        return ((TextInputLayout) screen.findViewById(layout)).getError();
    }

    private int indexOf(int array, String entry) {
        // Position of an entry in a string-array resource, or -1 if it is absent, as List.indexOf
        // returns. The tests assume the spinners list these arrays in the same order.
        return Arrays.asList(context.getResources().getStringArray(array)).indexOf(entry);
    }

    @Test
    public void validProfileIsSavedAndShownAgain() {
        FillUserProfile screen = Robolectric.buildActivity(FillUserProfile.class).setup().get();
        // The screen starts from the stored profile, so the inspector name saved at sign-up is
        // already there.
        assertEquals("Ann Lee", ((EditText) screen.findViewById(R.id.etInspector_name)).getText().toString());

        type(screen, R.id.etCompanyName, "Lee Inspections");
        type(screen, R.id.etCompanyAddress, "1 Long Lane");
        type(screen, R.id.etCompanyCountry, "Canada");
        ((Spinner) screen.findViewById(R.id.countrycode)).setSelection(indexOf(R.array.countrycode, "+61"));
        type(screen, R.id.etCompanyContact, "5550100");
        type(screen, R.id.etLicense, "L-42");
        ((Spinner) screen.findViewById(R.id.spCurrency)).setSelection(indexOf(R.array.currency, "EUR"));
        // Save is a menu item, so it is clicked through the activity's shadow rather than through
        // a view.
        shadowOf(screen).clickMenuItem(R.id.save);

        assertTrue(screen.isFinishing());
        Home_User user = new UserDB(context).getUserProfileModel();
        assertEquals("Lee Inspections", user.getCompany_name());
        assertEquals("Canada", user.getCountry());
        // Code "+61" and number "5550100" are stored as "+61 5550100".
        assertEquals("+61 5550100", user.getContact());
        assertEquals("L-42", user.getLicense());
        assertEquals("EUR", user.getCurrency());
        assertEquals("1", user.getPay_flag());

        // A new screen reads the stored contact back and splits it into the spinner code and the
        // number.
        FillUserProfile again = Robolectric.buildActivity(FillUserProfile.class).setup().get();
        assertEquals("5550100", ((EditText) again.findViewById(R.id.etCompanyContact)).getText().toString());
        assertEquals("+61", ((Spinner) again.findViewById(R.id.countrycode)).getSelectedItem());
        assertEquals("EUR", ((Spinner) again.findViewById(R.id.spCurrency)).getSelectedItem());
    }

    @Test
    public void aNumberTypedWithSpacesIsShownAgainWhole() {
        FillUserProfile screen = Robolectric.buildActivity(FillUserProfile.class).setup().get();
        type(screen, R.id.etCompanyName, "Lee Inspections");
        type(screen, R.id.etCompanyAddress, "1 Long Lane");
        type(screen, R.id.etCompanyCountry, "Canada");
        ((Spinner) screen.findViewById(R.id.countrycode)).setSelection(indexOf(R.array.countrycode, "+61"));
        // A number with its own space: "+61 555 0100" must be split at the first space only,
        // giving back "555 0100".
        type(screen, R.id.etCompanyContact, "555 0100");
        shadowOf(screen).clickMenuItem(R.id.save);
        assertEquals("+61 555 0100", new UserDB(context).getUserProfileModel().getContact());

        FillUserProfile again = Robolectric.buildActivity(FillUserProfile.class).setup().get();
        assertEquals("555 0100", ((EditText) again.findViewById(R.id.etCompanyContact)).getText().toString());
        assertEquals("+61", ((Spinner) again.findViewById(R.id.countrycode)).getSelectedItem());
    }

    @Test
    public void unknownCountryIsClearedAndRefused() {
        FillUserProfile screen = Robolectric.buildActivity(FillUserProfile.class).setup().get();
        type(screen, R.id.etCompanyName, "Lee Inspections");
        type(screen, R.id.etCompanyAddress, "1 Long Lane");
        type(screen, R.id.etCompanyContact, "5550100");
        EditText country = screen.findViewById(R.id.etCompanyCountry);
        // Focus goes in, the text is typed, then focus leaves. The assertion after the focus
        // change expects an unknown name to be wiped.
        country.requestFocus();
        type(screen, R.id.etCompanyCountry, "Atlantis");
        screen.findViewById(R.id.etLicense).requestFocus();

        assertEquals("", country.getText().toString());
        shadowOf(screen).clickMenuItem(R.id.save);
        assertFalse(screen.isFinishing());
        // Saving with the cleared field puts the required error on the country layout, and the
        // stored country is still the sign-up "us".
        assertEquals(context.getString(R.string.required), error(screen, R.id.ilCompanyCountry));
        assertEquals("us", new UserDB(context).getUserProfileModel().getCountry());
    }

    @Test
    public void blankRequiredFieldsAreRefusedInOrder() {
        FillUserProfile screen = Robolectric.buildActivity(FillUserProfile.class).setup().get();
        // Every field except the inspector name is empty. The company name gets the required error
        // shown here.
        shadowOf(screen).clickMenuItem(R.id.save);
        assertFalse(screen.isFinishing());
        assertEquals(context.getString(R.string.required), error(screen, R.id.ilCompanyName));

        type(screen, R.id.etCompanyName, "Lee Inspections");
        type(screen, R.id.etCompanyAddress, "1 Long Lane");
        type(screen, R.id.etCompanyCountry, "Canada");
        // A single space counts as blank for the inspector name.
        type(screen, R.id.etInspector_name, " ");
        type(screen, R.id.etCompanyContact, "5550100");
        shadowOf(screen).clickMenuItem(R.id.save);
        assertFalse(screen.isFinishing());
        // The company name now passes, so its earlier error is cleared and the refusal moves to
        // the inspector name.
        assertEquals(null, error(screen, R.id.ilCompanyName));
        assertEquals(context.getString(R.string.required), error(screen, R.id.ilInspector_name));
        // Nothing was saved: getUserProfileData still returns "" for the unset company name.
        assertEquals("", new UserDB(context).getUserProfileData().getCompany_name());
    }
}
