/*
 * Runs the Google and email sign-in paths of SignupActivity and LoginActivity with the account
 * service unreachable, or answering from a ReplyServer with a fixed text. Each path must end in
 * the network alert, with the progress dialog closed and the screen left open. uniqueEmail and
 * waitUntil come from AccountFlowsTest, and googleSignIn feeds each screen a picked account.
 * progressShown and alertSaying count only dialogs still showing, so an alert from an earlier step
 * does not match unless it is still up.
 */
package com.sylanex.homeinspection.login;

import static com.sylanex.homeinspection.login.AccountFlowsTest.uniqueEmail;
import static com.sylanex.homeinspection.login.AccountFlowsTest.waitUntil;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.sylanex.homeinspection.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Sign-in and sign-up when the account service can't be reached or answers with something else than its rows:
 * no stand-in server runs here.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFailuresTest {

    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The same device setup as AccountFlowsTest, but no server is started.
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkCountryIso("us");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        FirebaseAuth.getInstance().signOut();
    }

    @Test
    public void googleSignInWhoseAccountLookupFailsFreesTheScreen() throws Exception {
        // No server: the lookup fails.
        Activity signup = googleSignIn(SignupActivity.class, uniqueEmail("gnoserver"));
        waitUntil("the failure alert", () -> alertSaying(R.string.network_toast));
        // Once the alert is up the progress dialog must be gone, or the screen would stay blocked.
        assertFalse(progressShown());
        assertFalse(signup.isFinishing());

        // The lookup answers with an error text instead of the account rows.
        ReplyServer server = new ReplyServer("/home.asmx/getLogin", 200, "Server was unable to process request.");
        try {
            // Clears the first alert so the next wait can only match a new one.
            ShadowDialog.reset();
            googleSignIn(SignupActivity.class, uniqueEmail("gtext"));
            waitUntil("the failure alert", () -> alertSaying(R.string.network_toast));
            assertFalse(progressShown());

            // A Google user who also set a password: not taken for a new user, so the password stays.
            String email = uniqueEmail("gknown");
            FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret42");
            FirebaseAuth.getInstance().signOut();
            ShadowDialog.reset();
            googleSignIn(LoginActivity.class, email);
            waitUntil("the failure alert", () -> alertSaying(R.string.network_toast));
            assertFalse(progressShown());
            // No insertLogin1 call was made and the old password still signs in, so the known user
            // was not rewritten.
            assertFalse(server.calls.contains("/home.asmx/insertLogin1"));
            assertTrue(FirebaseAuth.getInstance().signInWithEmailAndPassword(email, "secret42").isSuccessful());
        } finally {
            // Stopped in finally so a failed assertion does not leave the server running.
            server.stop();
        }
    }

    @Test
    public void signUpWhoseAccountRowIsNotStoredCanBeTriedAgain() {
        String email = uniqueEmail("norecord");
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        ((EditText) signup.findViewById(R.id.inputName)).setText("Nora Record");
        ((EditText) signup.findViewById(R.id.email)).setText(email);
        ((EditText) signup.findViewById(R.id.password1)).setText("secret42");
        // With no server, storing the account row fails.
        signup.findViewById(R.id.sign_up_button).performClick();

        waitUntil("the failure alert", () -> alertSaying(R.string.network_toast));
        assertFalse(progressShown());
        assertFalse(signup.isFinishing());
        // Signing up again is not refused as "email already used".
        assertTrue(FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret42").isSuccessful());
    }

    /** The screen's Google button, then the account picked in the picker. */
    private static <T extends Activity> T googleSignIn(Class<T> screen, String email) {
        // Both screens get the same request code and picked result; each call is cast to its own
        // class.
        T activity = Robolectric.buildActivity(screen).setup().get();
        Intent picked = new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, email);
        if (activity instanceof LoginActivity) {
            ((LoginActivity) activity).onActivityResult(9002, Activity.RESULT_OK, picked);
        } else {
            ((SignupActivity) activity).onActivityResult(9002, Activity.RESULT_OK, picked);
        }
        return activity;
    }

    private static boolean progressShown() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Checks isShowing, so a progress dialog that was shown and then closed does not
            // count.
            if (dialog instanceof ProgressDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    private static boolean alertSaying(int message) {
        String text = RuntimeEnvironment.getApplication().getString(message);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView view = dialog.findViewById(android.R.id.message);
            // Needs the dialog to be showing and its message view to hold exactly the resource
            // text.
            if (dialog.isShowing() && view != null && text.contentEquals(view.getText())) {
                return true;
            }
        }
        return false;
    }
}
