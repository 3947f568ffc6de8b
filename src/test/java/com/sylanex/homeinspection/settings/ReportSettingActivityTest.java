/*
 * Drives ReportSettingActivity under Robolectric against the settings row that SettingDB keeps for
 * the signed-in user. Each test signs in with a new email and may insert the sign-up defaults
 * first. It then opens the screen, edits its fields, clicks Save and reads the row back through a
 * new SettingDB. The cases cover editing an existing row, a first save with no row yet, and two
 * validation refusals. A refused save must leave the stored row as it was and the screen open.
 */
package com.sylanex.homeinspection.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import com.sylanex.homeinspection.R;
import com.sylanex.homeinspection.util.SharedValue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReportSettingActivityTest {

    /**
     * Signed-in email for the current test; both save tests expect the stored row's id to equal
     * it.
     */
    private String email;

    @Before
    public void signIn() {
        // a new user each time: the server's store, when one answers, outlives the test
        email = "rita" + System.nanoTime() + "@home.example";
        // This shared value is the only place the test gives the user's email, so it must be set
        // before any screen or database call. The first-save test expects the new row to carry
        // this email.
        new SharedValue(RuntimeEnvironment.getApplication()).setValue("userEmail", email);
    }

    /** The settings a new account gets at sign-up. */
    private void signUpSettings() {
        // Only the fields that sign-up fills are set here. Footer, font, conditions and conclusion
        // stay unset, which is why the refusal test can expect a null left footer.
        Home_Settings settings = new Home_Settings();
        settings.setmId(email);
        settings.setReport_header("Inspection Report");
        settings.setReport_prefix("PIM");
        settings.setReport_start_no("1000");
        // Layout and flags are strings of digits, and the save test expects the same form back,
        // such as "2" and "0".
        settings.setReport_layout("1");
        settings.setUnit("Sq.Foot");
        settings.setIntroduction_flag("1");
        settings.setConclusion_flag("1");
        new SettingDB(RuntimeEnvironment.getApplication()).insert(settings);
    }

    private static ReportSettingActivity open() {
        // setup() runs create, start and resume, so the fields are already filled from the stored
        // row when the test touches them.
        return Robolectric.buildActivity(ReportSettingActivity.class).setup().get();
    }

    private static void type(ReportSettingActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void aReportSettingIsSavedAndReadBack() {
        signUpSettings();
        ReportSettingActivity activity = open();
        // Confirms the form was loaded from the inserted row before anything is typed.
        assertEquals("PIM", ((EditText) activity.findViewById(R.id.etPrefix)).getText().toString());

        type(activity, R.id.etHeader, "Home Report");
        type(activity, R.id.etFont, "Helvetica");
        type(activity, R.id.etFooterLeft, "Acme Inspections");
        type(activity, R.id.etFooterRight, "555 0100");
        type(activity, R.id.etPrefix, "ACM");
        type(activity, R.id.etStartNo, "2000");
        type(activity, R.id.etCondition1, "Good");
        type(activity, R.id.etCondition2, "Fix");
        type(activity, R.id.etCondition3, "Renew");
        type(activity, R.id.etConclusion, "Thank you.");
        ((Spinner) activity.findViewById(R.id.spLayout)).setSelection(1);
        ((Spinner) activity.findViewById(R.id.spUnit)).setSelection(1);
        ((CheckBox) activity.findViewById(R.id.cbIntroduction)).setChecked(false);
        activity.findViewById(R.id.btn_Save).performClick();

        // A save that passes validation finishes the activity.
        assertTrue(activity.isFinishing());
        Home_Settings saved = new SettingDB(activity).getSetting();
        assertEquals(email, saved.getmId());
        assertEquals("Home Report", saved.getReport_header());
        assertEquals("Helvetica", saved.getReport_font());
        assertEquals("Acme Inspections", saved.getFooter_left());
        assertEquals("555 0100", saved.getFooter_right());
        assertEquals("ACM", saved.getReport_prefix());
        assertEquals("2000", saved.getReport_start_no());
        assertEquals("Good", saved.getCondition1());
        assertEquals("Fix", saved.getCondition2());
        assertEquals("Renew", saved.getCondition3());
        assertEquals("Thank you.", saved.getReport_conclusion());
        // Layout spinner position 1 is stored as "2", one more than the position. Unit spinner
        // position 1 is stored as "Sq.Meter". The unchecked introduction box becomes "0", while
        // the untouched conclusion flag stays "1".
        assertEquals("2", saved.getReport_layout());
        assertEquals("Sq.Meter", saved.getUnit());
        assertEquals("0", saved.getIntroduction_flag());
        assertEquals("1", saved.getConclusion_flag());
        // Save replaces the existing row; it does not add a second one.
        assertEquals(1, new SettingDB(activity).getSettings().size());
    }

    @Test
    public void aUserWithoutSettingsGetsThemSaved() {
        // No settings row exists yet, so Save must create one.
        ReportSettingActivity activity = open();
        type(activity, R.id.etPrefix, "ACM");
        type(activity, R.id.etStartNo, "1");
        activity.findViewById(R.id.btn_Save).performClick();

        Home_Settings saved = new SettingDB(activity).getSetting();
        assertEquals(email, saved.getmId());
        assertEquals("ACM", saved.getReport_prefix());
        // The unit spinner was left at position 0, which the test expects to be stored as
        // "Sq.Foot".
        assertEquals("Sq.Foot", saved.getUnit());
    }

    @Test
    public void anEmptyPrefixOrAStartNumberNotANumberIsRefused() {
        signUpSettings();
        ReportSettingActivity activity = open();

        type(activity, R.id.etPrefix, "");
        activity.findViewById(R.id.btn_Save).performClick();
        // An empty prefix is refused with the required-field error on the prefix box.
        assertEquals(activity.getString(R.string.required), ((EditText) activity.findViewById(R.id.etPrefix)).getError().toString());

        type(activity, R.id.etPrefix, "ACM");
        // "20a" is not a whole number, so the start number gets the enter-a-number error even
        // though the prefix is now valid.
        type(activity, R.id.etStartNo, "20a");
        activity.findViewById(R.id.btn_Save).performClick();
        assertEquals(activity.getString(R.string.hint_enter_number), ((EditText) activity.findViewById(R.id.etStartNo)).getError().toString());

        // Neither refused save finishes the screen or touches the database. The prefix is still
        // the sign-up value, and the footer, never set, is still null.
        assertFalse(activity.isFinishing());
        assertEquals("PIM", new SettingDB(activity).getSetting().getReport_prefix());
        assertNull(new SettingDB(activity).getSetting().getFooter_left());
    }
}
