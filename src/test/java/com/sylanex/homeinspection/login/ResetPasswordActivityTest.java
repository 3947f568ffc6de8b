/*
 * Drives the password-reset screen under Robolectric. Each test types an email and presses the
 * reset button through reset(), then inspects the dialog or field error that follows. Where a
 * dialog appears, the test also checks whether dismissing it finishes the activity.
 */
package com.sylanex.homeinspection.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.auth.FirebaseAuth;
import com.sylanex.homeinspection.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ResetPasswordActivityTest {

    /**
     * Idling the main looper lets the reset's callbacks run and show their dialog; getLatestDialog
     * returns null when no dialog has been shown, which the empty-email test relies on.
     */
    private static AlertDialog reset(ResetPasswordActivity activity, String email) {
        ((EditText) activity.findViewById(R.id.email)).setText(email);
        activity.findViewById(R.id.btn_reset_password).performClick();
        ShadowLooper.idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Reads the dialog body from the platform message view that the AlertDialog layout uses.
     */
    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void theResetIsSentForAnAccount() {
        // The nanoTime suffix makes the address new on every run, so creating the account cannot
        // collide with one left from earlier.
        String email = "reset" + System.nanoTime() + "@home.example";
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, "secret1");
        ResetPasswordActivity activity = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();

        AlertDialog sent = reset(activity, email);

        assertEquals(activity.getString(R.string.reset_email_sent), message(sent));
        sent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anEmptyEmailIsRefused() {
        ResetPasswordActivity activity = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();

        // Two spaces count as empty: no dialog appears, and the field carries the email_required
        // error instead.
        assertNull(reset(activity, "  "));
        assertEquals(activity.getString(R.string.email_required),
                ((EditText) activity.findViewById(R.id.email)).getError().toString());
    }

    @Test
    public void anEmailWithoutAccountIsRefused() {
        ResetPasswordActivity activity = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();

        AlertDialog failed = reset(activity, "nobody" + System.nanoTime() + "@home.example");

        assertEquals(activity.getString(R.string.reset_email_failed), message(failed));
        // On failure, the OK button only closes the dialog and the activity is not finishing,
        // unlike the success case above.
        failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isFinishing());
    }
}
