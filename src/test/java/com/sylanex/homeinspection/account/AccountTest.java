/*
 * Robolectric tests of the Account screen and of the sync screen without a network. StandInServer
 * runs for the whole class, and each test signs in by writing a unique email, a userID and
 * skipLogin into SharedValue. The tests click rows and read the next started intent from the
 * activity's shadow to see which screen opens. The logout test also creates a Firebase user and
 * sets a customer ID. It checks that cancelling the logout clears nothing and that confirming it
 * clears all of these and restarts at SplashActivity.
 */
package com.sylanex.homeinspection.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.auth.FirebaseAuth;
import com.sylanex.homeinspection.R;
import com.sylanex.homeinspection.login.SplashActivity;
import com.sylanex.homeinspection.subscription.CurrentPlan;
import com.sylanex.homeinspection.subscription.FlexiPlan;
import com.sylanex.homeinspection.user_profile.ViewUserProfile;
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


import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private Context context;
    private SharedValue shared;
    private String email;

    /**
     * Started once for the whole class rather than for each test; the tests stay apart through
     * their unique emails.
     */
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
        context = RuntimeEnvironment.getApplication();
        shared = new SharedValue(context);
        // nanoTime makes each email new, so rows the server kept from earlier tests are not seen.
        email = "acct" + System.nanoTime() + "@home.example";
        shared.setValue("userEmail", email);
        shared.setValue("userID", "u1");
        shared.setBoolean("skipLogin", true);
    }

    /**
     * Runs every task queued on the main looper, such as Firebase callbacks and the work behind
     * dialog clicks.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks the row with this view id and returns the class name of the activity it started. If
     * the click started nothing, getComponent is called on null and throws.
     */
    private static String opened(Account account, int row) {
        account.findViewById(row).performClick();
        return shadowOf(account).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void rowsOpenTheirScreens() {
        Account account = Robolectric.buildActivity(Account.class).setup().get();
        assertEquals(email, ((TextView) account.findViewById(R.id.user_email)).getText().toString());

        assertEquals(ViewUserProfile.class.getName(), opened(account, R.id.tv_edit));
        assertEquals(SyncData.class.getName(), opened(account, R.id.ll1));
        assertEquals(About.class.getName(), opened(account, R.id.ll2));
        assertEquals(CurrentPlan.class.getName(), opened(account, R.id.ll4));
        assertEquals(ContactUs.class.getName(), opened(account, R.id.ll5));
        // ll3 starts a market URI for this package rather than an activity class, so the intent's
        // data is checked instead of its component.
        account.findViewById(R.id.ll3).performClick();
        assertEquals("market://details?id=com.sylanex.homeinspection", shadowOf(account).getNextStartedActivity().getDataString());
    }

    @Test
    public void planRowOffersPlansToNewUsersOnly() {
        Account account = Robolectric.buildActivity(Account.class).setup().get();
        // With no status stored, the plan row opens FlexiPlan; once status is Inactive, it opens
        // CurrentPlan.
        assertEquals(FlexiPlan.class.getName(), opened(account, R.id.ll6));
        shared.setValue("status", "Inactive");
        assertEquals(CurrentPlan.class.getName(), opened(account, R.id.ll6));
    }

    @Test
    public void logoutClearsTheSessionAndRestartsAtTheSplash() {
        // Creates a Firebase user so that logout has a signed-in user to sign out; idle lets the
        // task finish first.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
        idle();
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        // The static field is set here so its reset to the text null can be checked after logout.
        CurrentPlan.customerID = "cus_1";
        Account account = Robolectric.buildActivity(Account.class).setup().get();

        account.findViewById(R.id.logout).performClick();
        // The negative button cancels: the email stays and no activity is started.
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(email, shared.getValue("userEmail", null));
        assertNull(shadowOf(account).getNextStartedActivity());

        account.findViewById(R.id.logout).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button confirms: userEmail is removed, skipLogin reads false in the PIM
        // preferences, the Firebase user is signed out and customerID becomes the text null.
        idle();
        assertNull(shared.getValue("userEmail", null));
        assertFalse(context.getSharedPreferences("PIM", Context.MODE_PRIVATE).getBoolean("skipLogin", false));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals("null", CurrentPlan.customerID);
        Intent splash = shadowOf(account).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        // These flags clear the task, so Back cannot return to Account after logout.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, splash.getFlags());
    }

    @Test
    public void syncNeedsTheNetwork() {
        ConnectivityManager network = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, pressing sync shows the sono message, leaves the button enabled
        // and stores no updateddate.
        shadowOf(network).setActiveNetworkInfo(null);
        SyncData sync = Robolectric.buildActivity(SyncData.class).setup().get();

        sync.findViewById(R.id.circularButton1).performClick();
        idle();
        android.app.Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.sono), ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        assertTrue(sync.findViewById(R.id.circularButton1).isEnabled());
        assertEquals("", shared.getValue("updateddate", ""));
    }
}
