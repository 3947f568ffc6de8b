/*
 * Lets a user request a password reset email. The button's handler trims and checks the typed
 * address and disables the button while Firebase works. When the request completes it re-enables
 * the button and shows a dialog with the outcome. Only after a success does the dialog's OK close
 * the screen.
 */
package com.sylanex.homeinspection.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.auth.FirebaseAuth;
import com.sylanex.homeinspection.R;

/** Asks for the account's email and sends the password reset through Firebase Auth. */
public class ResetPasswordActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_password);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.reset_password);
        EditText email = findViewById(R.id.email);
        Button btnReset = findViewById(R.id.btn_reset_password);
        btnReset.setOnClickListener(v -> {
            String address = email.getText().toString().trim();
            if (TextUtils.isEmpty(address)) {
                email.setError(getString(R.string.email_required));
                return;
            }
            // Disabled so repeated taps can't send several requests while one is pending; it is
            // re-enabled on completion, whether the request succeeded or failed.
            btnReset.setEnabled(false);
            // Passing the activity ties the listener to its lifecycle, so the callback is dropped
            // if the activity stops before the task completes.
            FirebaseAuth.getInstance().sendPasswordResetEmail(address).addOnCompleteListener(this, task -> {
                btnReset.setEnabled(true);
                new MaterialAlertDialogBuilder(this)
                        .setMessage(task.isSuccessful() ? R.string.reset_email_sent : R.string.reset_email_failed)
                        .setPositiveButton(R.string.ok, (dialog, which) -> {
                            // On failure the screen stays open so the address can be corrected and
                            // sent again.
                            if (task.isSuccessful()) finish();
                        })
                        .show();
            });
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in onCreate lands here and just closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
