/*
 * Robolectric tests of MainActivity: each builds the home screen for a new signed-in user, taps
 * its controls and checks which Intent each tap starts, or which alert appears instead. click,
 * assertOpens and tap read Robolectric's recorded started activities, and showing finds a dialog
 * by its message among all the dialogs shown. Gates are set before open through shared values
 * (plan_name, admin_blocked) or a saved user with pay_flag "1". One test swaps the server for a
 * ReplyServer and restores it afterwards.
 */
package com.sylanex.homeinspection;

import static org.junit.Assert.assertArrayEquals;
import static com.sylanex.homeinspection.login.AccountFlowsTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.sylanex.homeinspection.Schedule.ScheduleList;
import com.sylanex.homeinspection.account.Account;
import com.sylanex.homeinspection.account.ContactUs;
import com.sylanex.homeinspection.checklist.inspection_form.ChecklistHome;
import com.sylanex.homeinspection.comments.CommentList;
import com.sylanex.homeinspection.inspection.TabMainActivity;
import com.sylanex.homeinspection.login.ReplyServer;
import com.sylanex.homeinspection.property.PropertyList;
import com.sylanex.homeinspection.service_order.SOHome;
import com.sylanex.homeinspection.settings.ReportSettingActivity;
import com.sylanex.homeinspection.subscription.FlexiPlan;
import com.sylanex.homeinspection.user_profile.Home_User;
import com.sylanex.homeinspection.user_profile.UserDB;
import com.sylanex.homeinspection.util.MakeDirectory;
import com.sylanex.homeinspection.util.SharedValue;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import standin.StandInServer;

/**
 * The home screen's controls and its gates. The stand-in server answers MainActivity's start-up calls; the
 * one dialog they bring for a new account (no subscription) may come at any time, so dialogs are found by
 * their message.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    private String email;
    private SharedValue shared;

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @Before
    public void signIn() {
        // A new email each test, so data saved under an earlier test's user isn't found for this
        // one.
        email = "home" + System.nanoTime() + "@home.example";
        shared = new SharedValue(RuntimeEnvironment.getApplication());
        shared.setValue("userEmail", email);
        shared.setBoolean("skipLogin", true);
    }

    private static MainActivity open() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Cleared so the next getNextStartedActivity returns only what a later tap starts.
        shadowOf(home).clearNextStartedActivities(); // the notification permission request
        return home;
    }

    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Null when the tap started nothing, which the gate tests rely on.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertOpens(MainActivity home, int id, Class<?> screen, String extra, String value) {
        Intent intent = click(home, id);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // With a null extra the expected value must be null too, so null, null checks only the
        // target class.
        assertEquals(value, extra == null ? null : intent.getStringExtra(extra));
    }

    /** Taps a dialog button and returns the screen it started. */
    private static Intent tap(AlertDialog dialog, int button, Activity activity) {
        dialog.getButton(button).performClick();
        // A dialog button's click may post its work; idling runs it before the started Intent is
        // read.
        ShadowLooper.idleMainLooper();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The showing dialog with this message, or null. */
    private static AlertDialog showing(int messageId) {
        String message = RuntimeEnvironment.getApplication().getString(messageId);
        // getShownDialogs also holds dismissed dialogs, so isShowing filters them; contentEquals
        // compares the String with the CharSequence directly.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView text = dialog.findViewById(android.R.id.message);
            if (dialog.isShowing() && text != null && message.contentEquals(text.getText())) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    @Test
    public void eachButtonOpensItsScreen() {
        MainActivity home = open();

        // btn1 and btn2 reach the same screen; only btn1 sets origin to "new", and btn2's null
        // means the extra is absent.
        assertOpens(home, R.id.btn1, TabMainActivity.class, "origin", "new");
        assertOpens(home, R.id.btn2, TabMainActivity.class, "origin", null);
        assertOpens(home, R.id.btn3, ReportSettingActivity.class, null, null);
        assertOpens(home, R.id.btn4, CommentList.class, null, null);
        assertOpens(home, R.id.btn5, PropertyList.class, "value", "view");
        assertOpens(home, R.id.btn6, ChecklistHome.class, "value", "view");
        assertOpens(home, R.id.order1, SOHome.class, "origin", "new");
        assertOpens(home, R.id.order2, SOHome.class, "origin", null);
        assertOpens(home, R.id.nav2, ScheduleList.class, null, null);
        assertOpens(home, R.id.nav3, Account.class, null, null);
    }

    /** Opens the samples sheet (nav1), taps the row and returns the viewer Intent it started. */
    private static Intent samplePdf(MainActivity home, int row) {
        home.findViewById(R.id.nav1).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The latest dialog must be the samples sheet before its row is tapped.
        assertTrue(sheet instanceof BottomSheetDialog);
        sheet.findViewById(row).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    private static void assertViews(Intent view, String pdf) {
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // Only the end of the path is checked, since the Uri's prefix comes from FileProvider's
        // roots.
        assertTrue(view.getData().getPath().endsWith("/HomeInspectoGuide/" + pdf));
        File copy = new File(new MakeDirectory().getDirectory(RuntimeEnvironment.getApplication(), "HomeInspectoGuide"), pdf);
        // A non-empty file shows the PDF was written into the guide folder before the viewer was
        // started.
        assertTrue(copy.length() > 0);
    }

    @Test
    public void theSamplesSheetOpensTheSamplePdfs() throws ReflectiveOperationException {
        // FileProvider keeps its roots in a static cache that outlives Robolectric's per-test app and
        // folders; clear it so this test's roots are read.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        MainActivity home = open();

        assertViews(samplePdf(home, R.id.ll1), "demo.pdf");
        assertViews(samplePdf(home, R.id.ll2), "so.pdf");
    }

    @Test
    public void anExpiredTrialShowsThePayAlertInsteadOfTheGatedScreens() {
        Home_User user = new Home_User();
        user.setmId(email);
        user.setMaster_email(email);
        // pay_flag "1" on this user's record is the expired-trial state under test.
        user.setPay_flag("1");
        new UserDB(RuntimeEnvironment.getApplication()).save(user);
        MainActivity home = open();

        // btn4 is left out here and checked after the loop, since it stays open under this gate.
        for (int id : new int[]{R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn5, R.id.btn6}) {
            assertNull(click(home, id));
            AlertDialog payAlert = showing(R.string.to_unlock_more_features_please_subscribe_and_get_extended_14_days_trial);
            assertNotNull(payAlert);
            // Dismissed so that the next lookup finds only the alert of the next tap.
            payAlert.dismiss();
        }
        assertOpens(home, R.id.btn4, CommentList.class, null, null);

        click(home, R.id.btn1);
        AlertDialog payAlert = showing(R.string.to_unlock_more_features_please_subscribe_and_get_extended_14_days_trial);
        // The positive button leads to ContactUs and the negative one to FlexiPlan; each needs a
        // fresh alert, so btn1 is tapped again.
        assertEquals(ContactUs.class.getName(), tap(payAlert, DialogInterface.BUTTON_POSITIVE, home).getComponent().getClassName());
        click(home, R.id.btn1);
        payAlert = showing(R.string.to_unlock_more_features_please_subscribe_and_get_extended_14_days_trial);
        assertEquals(FlexiPlan.class.getName(), tap(payAlert, DialogInterface.BUTTON_NEGATIVE, home).getComponent().getClassName());
    }

    @Test
    public void theStarterPlanShowsTheUpgradeAlertOnServiceOrders() {
        shared.setValue("plan_name", "Starter");
        MainActivity home = open();

        // Both service-order buttons are gated for this plan and start nothing.
        assertNull(click(home, R.id.order2));
        // Dismissed so the lookup after order1 finds that tap's alert.
        showing(R.string.subscribedHigher).dismiss();
        assertNull(click(home, R.id.order1));
        AlertDialog upgrade = showing(R.string.subscribedHigher);
        assertEquals(home.getString(R.string.cancel), upgrade.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        Intent mail = tap(upgrade, DialogInterface.BUTTON_POSITIVE, home);
        // The positive button starts a SENDTO mail Intent to one recipient.
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertArrayEquals(new String[]{"contact@vendor.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void aBlockedAccountGetsOnlyTheBlockAlert() {
        shared.setValue("admin_blocked", "Yes");
        MainActivity home = open();

        // The block alert is already showing after open, with no tap.
        AlertDialog block = showing(R.string.you_are_blocked_contact);
        assertNotNull(block);
        // Even btn4, which stays open under the trial gate, starts nothing here.
        assertNull(click(home, R.id.btn4));

        assertEquals(FlexiPlan.class.getName(), tap(block, DialogInterface.BUTTON_POSITIVE, home).getComponent().getClassName());
        // The positive button opens FlexiPlan and also finishes the home screen.
        assertTrue(home.isFinishing());
    }

    @Test
    public void aLoginCheckAnsweredWithAnErrorTextLeavesTheHomeScreenAsItIs() throws Exception {
        // StandInServer is stopped while ReplyServer answers getLogin with status 200 and an error
        // text; finally starts it again for the other tests.
        StandInServer.stop();
        ReplyServer server = new ReplyServer("/home.asmx/getLogin", 200, "Server was unable to process request.");
        try {
            MainActivity home = open();
            waitUntil("the login check is answered", () -> server.calls.contains("/home.asmx/getLogin"));
            // The pause gives the reply's handling time to reach the main looper, and idling then
            // runs it.
            Thread.sleep(500);
            ShadowLooper.idleMainLooper();
            // Neither is the screen closed nor the stored email cleared by that reply.
            assertFalse(home.isFinishing());
            assertEquals(email, shared.getValue("userEmail", null));
        } finally {
            server.stop();
            StandInServer.start();
        }
    }
}
