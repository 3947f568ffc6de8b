/*
 * Lets the user cancel their subscription. On submit it branches on CurrentPlan.subsMethod: for
 * PayPal or Google Play it shows an instruction and closes the task, and otherwise it requires a
 * comment and a confirmation. After confirmation two POSTs run in sequence: cancelSubscription
 * sends the subscription ID, and only when that succeeds does updateSubscription send the email,
 * the chosen reason and the comment. The progress dialog is shown before the first request and
 * dismissed on any failure or after the second succeeds. subsMethod and subscriptionID are static
 * fields filled by CurrentPlan from its server response, so CurrentPlan must have loaded first.
 */
package com.sylanex.homeinspection.subscription;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.sylanex.homeinspection.R;

import java.util.HashMap;
import java.util.Map;

public class CancelSubscription extends AppCompatActivity {
    /**
     * Built once by progressStuff in onCreate. It is not cancelable, so it blocks input until a
     * request callback dismisses it.
     */
    ProgressDialog progress_dialog;
    Spinner sp_reason;
    EditText etCommentBox;
    Button btnSubmit;
    /**
     * Read from the "PIM" preferences. It is null when no "userEmail" was stored, and
     * updateSubscription sends it as it is.
     */
    String email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cancel_subscription);

        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(R.string.cancel_subscription);

        sp_reason = findViewById(R.id.sp_reason);
        etCommentBox = findViewById(R.id.etCommentBox);
        btnSubmit = findViewById(R.id.btnSubmit);

        SharedPreferences sharedPref = getSharedPreferences ("PIM",0);
        email = sharedPref.getString("userEmail", null);
        progressStuff();

        btnSubmit.setOnClickListener(v -> {
            // The comparison ignores case, so "paypal" also matches. Any other method, including
            // the "Stripe" default, falls through to the comment check.
            if (CurrentPlan.subsMethod.equalsIgnoreCase("Paypal")){
                AlertDialog.Builder builder = new AlertDialog.Builder(CancelSubscription.this);
                builder.setMessage(getString(R.string.paypayl_cancell));
                builder.setTitle(getString(R.string.instruction));
                builder.setIcon(R.drawable.ic_failed_alert);
                builder.setPositiveButton(R.string.ok, (dialog, which) -> {
                    // finishAffinity closes this activity and the activities below it in the task
                    // that share its affinity, so CurrentPlan does not reload the plan on this
                    // path.
                    finishAffinity();
                });
                builder.show();

            }else if(CurrentPlan.subsMethod.equalsIgnoreCase("Google Play")){
                AlertDialog.Builder builder = new AlertDialog.Builder(CancelSubscription.this);
                builder.setMessage(R.string.go_to_play_store_to_cancel_subscription);
                builder.setTitle(getString(R.string.instruction));
                builder.setIcon(R.drawable.ic_failed_alert);
                builder.setPositiveButton(R.string.ok, (dialog, which) -> {
                    finishAffinity();
                });
                builder.show();

            }else if (etCommentBox.getText().toString().isEmpty() ){
                alertDialog(getString(R.string.add_comment));

            }else {
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(CancelSubscription.this);
                builder.setMessage(R.string.do_you_want_cancel_subscription);
                builder.setTitle(R.string.alert);
                builder.setIcon(R.drawable.ic_failed_alert);
                builder.setPositiveButton(getString((R.string.yes)), (dialog, which) -> {
                    // Starts the first of the two chained requests. The confirmation dialog closes
                    // at once, but the progress dialog stays up until a request callback runs.
                    cancelSubscription();
                    dialog.dismiss();
                });
                builder.setNegativeButton(getString(R.string.no), (dialog, which) -> {
                    dialog.dismiss();
                });
                builder.show();
            }
        });
    }

    private void cancelSubscription() {
        progress_dialog.show();
        RequestQueue requestQueue;
        requestQueue = Volley.newRequestQueue(this);
        // On success the response body is ignored and updateSubscription runs. On failure only the
        // progress dialog is dismissed, and the user sees no message.
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://payments.example/stripe/examples/cancel.php",
                response -> updateSubscription(),
                error -> progress_dialog.dismiss()) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Comes from CurrentPlan's last server response. It stays the text "null" if that
                // response held no subscription row.
                params.put("subscriptionID", CurrentPlan.subscriptionID);
                return params;
            }
        };
        // Each attempt times out after 10000 ms, with Volley's default retry count and backoff
        // multiplier. updateSubscription uses the same policy.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(postRequest);
    }

    /**
     * Shows msg in a dialog whose single button only dismisses it. Here it is used for the
     * empty-comment case.
     */
    private void alertDialog(String msg) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setMessage(msg);
        builder.setTitle(R.string.alert);
        builder.setIcon(R.drawable.ic_failed_alert);
        builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    public void updateSubscription() {
        // Read only after the first request has succeeded, so the values sent are the ones on
        // screen at that moment.
        final String reason = sp_reason.getSelectedItem().toString();
        final String desc = etCommentBox.getText().toString();
        RequestQueue requestQueue;
        requestQueue = Volley.newRequestQueue(this);
        String URL = "https://service.example/home_subscription.asmx/updateSubscriptionAfterCancel";
        StringRequest postRequest = new StringRequest(Request.Method.POST, URL,
                        response -> {
                            // Ends the chain by closing this screen, and CurrentPlan's
                            // onActivityResult then reloads the plan from the server.
                            progress_dialog.dismiss();
                            finish();
                            onBackPressed();
                        },
                        error ->
                            progress_dialog.dismiss()
                ) {
                    @Override
                    protected Map<String, String> getParams() {
                        Map<String, String> params = new HashMap<>();
                        params.put("email", email);
                        params.put("reason", reason);
                        params.put("desc", desc);
                        return params;
                    }
                };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(postRequest);
    }


    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Runs in onCreate before any click can happen, so progress_dialog is non-null when
     * cancelSubscription shows it.
     */
    private void progressStuff() {
        progress_dialog = new ProgressDialog(this);
        progress_dialog.setTitle(getString(R.string.pleaseWait));
        progress_dialog.setMessage(getString(R.string.pyc));
        progress_dialog.setCancelable(false);
        progress_dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
    }
}
