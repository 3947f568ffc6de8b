/*
 * Loads the signed-in user's subscription from the server, shows it, and keeps several plan values
 * in public static fields that CancelSubscription reads. getCurrentPlan posts the stored email and
 * reads the first object of the returned JSON array. It fills the views from that object and
 * writes "subs_method" and "status" into SharedValue, while an empty array marks the user "New".
 * For Google Play subscriptions it then queries the Play Billing library for the device's
 * purchases. It sends a recomputed status and date range back to the server through
 * updatePlaySubscription. Returning from FlexiPlan or CancelSubscription calls getCurrentPlan
 * again so the screen shows any change.
 */
package com.sylanex.homeinspection.subscription;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.sylanex.homeinspection.R;
import com.sylanex.homeinspection.account.ContactUs;
import com.sylanex.homeinspection.subscription.currency.PriceModel;
import com.sylanex.homeinspection.util.SharedValue;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class CurrentPlan extends AppCompatActivity {
    TextView tv1;
    TextView tv2;
    TextView tv4;
    TextView tv5;
    TextView tv6;
    TextView tv7;
    TextView tv8;
    TextView tv9;
    TextView tv10;
    TextView canceled;
    Button btn_pro;
    Button btn_cancel;
    ProgressDialog progress_dialog;
    SharedValue sharedValue, sharedPref;
    String masterEmail;
    /**
     * These are static so CancelSubscription can read them. onCreate resets seven of them to
     * placeholders, but it does not reset subsMethod, so subsMethod keeps the value from the last
     * loaded plan.
     */
    public static String customerID = "null";
    public static String subscriptionID = "null";
    public static String planID = "null";
    public static String user_count = "0";
    public static String plan_name = "null";
    public static String unit_amount = "0.00";
    public static String paid_amount = "0.00";
    public static String subsMethod = "Stripe";
    /**
     * Read once in onCreate from the stored "status", with "New" as the default. Later responses
     * update the stored value but not this field, so btn_pro acts on the status known when the
     * screen opened.
     */
    String SubsStatus = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plan_current);
        sharedValue = new SharedValue(this);
        masterEmail = sharedValue.getValue("userEmail", null);
        customerID = "null";
        subscriptionID = "null";
        planID = "null";
        user_count = "null";
        plan_name = "null";
        unit_amount = "0.00";
        paid_amount = "0.00";

        tv1 = findViewById(R.id.tv1);
        tv2 = findViewById(R.id.tv2);
        tv10 = findViewById(R.id.tv10);
        tv4 = findViewById(R.id.tv4);
        tv5 = findViewById(R.id.tv5);
        tv6 = findViewById(R.id.tv6);
        tv7 = findViewById(R.id.tv7);
        tv8 = findViewById(R.id.tv8);
        tv9 = findViewById(R.id.tv9);
        canceled = findViewById(R.id.canceled);
        btn_pro = findViewById(R.id.btn_pro);
        btn_cancel = findViewById(R.id.btn_cancel);

        sharedPref = new SharedValue(this);
        SubsStatus = sharedPref.getValue("status", "New");

        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(R.string.current_plan);

        btn_pro.setOnClickListener(v -> {
            // Only an "Active" status, in any case, blocks opening FlexiPlan. "New", "Inactive" or
            // a canceled status let the user pick a plan.
            if (SubsStatus.equalsIgnoreCase("Active")){
                alredySubscription();
            }else {
                Intent intent = new Intent(this, FlexiPlan.class);
                // Both buttons use request code 201. onActivityResult ignores the code and the
                // result, so the plan reloads whenever either screen returns.
                startActivityForResult(intent, 201);
            }
        });

        btn_cancel.setOnClickListener(v -> {
            Intent intent = new Intent(this, CancelSubscription.class);
            startActivityForResult(intent, 201);
        });

        progressStuff();
        getCurrentPlan();
    }

    /**
     * Offers only the contact option, since the dialog has no positive button. It is otherwise
     * dismissed with back or by tapping outside.
     */
    private void alredySubscription() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle(R.string.subs);
        builder.setMessage(R.string.ysa);

        builder.setNegativeButton(R.string.reach_us, (dialog, which) -> {
            Intent intent = new Intent(this, ContactUs.class);
            startActivity(intent);
            dialog.dismiss();
        });
        AlertDialog alert11 = builder.create();
        alert11.show();
    }

    private void getCurrentPlan(){
        // Any exception from show is swallowed so that the request below is still sent.
        try {
            progress_dialog.show();
        }catch (Exception ignored){
        }
        SharedPreferences sharedPref = getSharedPreferences ("PIM",0);
        // Read directly from the "PIM" preferences, while masterEmail comes from SharedValue. Both
        // use the key "userEmail".
        final String email = sharedPref.getString("userEmail", null);
        RequestQueue requestQueue;
        requestQueue = Volley.newRequestQueue(this);
        String url = "https://service.example/home_subscription.asmx/getSubscription";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    try {
                        progress_dialog.dismiss();
                    } catch (Exception e) {
                        Log.i("dkdef", ""+e.getMessage());
                    }
                    JSONArray jsonArray = null;
                    try
                    {
                        jsonArray = new JSONArray(response);
                    } catch (JSONException e1)
                    {
                        e1.printStackTrace();
                    }
                    // Response was not a JSON array
                    if (jsonArray == null) {
                        // A body that is not a JSON array leaves the views unchanged; the progress
                        // dialog has already been dismissed above.
                        return;
                    }

                    if (jsonArray.length()>0)
                    {
                        try
                        {
                            // Only the first array element is used. Each getString throws
                            // JSONException for a missing key, which jumps to the catch and leaves
                            // every later view and stored value unset.
                            plan_name = jsonArray.getJSONObject(0).getString("plan_name");
                            user_count = jsonArray.getJSONObject(0).getString("unit_count");
                            unit_amount = jsonArray.getJSONObject(0).getString("unit_amount");
                            // This local variable shadows the static paid_amount, so the static
                            // field stays "0.00" and only the display below uses the server value.
                            String paid_amount = jsonArray.getJSONObject(0).getString("paid_amount");
                            String currency = jsonArray.getJSONObject(0).getString("currency");
                            String recurring = jsonArray.getJSONObject(0).getString("recurring");
                            String start_date = jsonArray.getJSONObject(0).getString("start_date");
                            String next_date = jsonArray.getJSONObject(0).getString("next_date");
                            customerID= jsonArray.getJSONObject(0).getString("customer_id");
                            subscriptionID = jsonArray.getJSONObject(0).getString("subs_id");
                            planID = jsonArray.getJSONObject(0).getString("plan_id");
                            subsMethod = jsonArray.getJSONObject(0).getString("subs_method");
                            String status = jsonArray.getJSONObject(0).getString("status");

                            // The result is discarded, but a missing "payload" key still throws
                            // and skips everything after this line.
                            jsonArray.getJSONObject(0).getString("payload");

                            sharedValue.setValue("subs_method", subsMethod);
                            sharedValue.setValue("status", status);

                            // This is an exact, case-sensitive match. The check runs
                            // asynchronously, so the views below show the server's status rather
                            // than the recomputed one.
                            if (subsMethod.equals("Google Play")) {
                                checkGooglePlaySubscription(start_date,next_date);
                            }

                            // The status is compared with the localized text of R.string.inactive
                            // and R.string.canceled, ignoring case. Any other status counts as
                            // live and shows the cancel button in dark green.
                            if (status.equalsIgnoreCase(getString(R.string.inactive))){
                                btn_cancel.setVisibility(View.GONE);
                                canceled.setVisibility(View.VISIBLE);
                                tv8.setTextColor(Color.RED);
                            }else if (status.equalsIgnoreCase(getString(R.string.canceled))) {
                                btn_cancel.setVisibility(View.GONE);
                                canceled.setVisibility(View.VISIBLE);
                                tv8.setTextColor(Color.RED);
                            }else {
                                tv8.setTextColor(getResources().getColor(R.color.darkgreen));
                                btn_cancel.setVisibility(View.VISIBLE);
                                canceled.setVisibility(View.GONE);
                            }
                            tv1.setText(plan_name);
                            tv5.setText(recurring);
                            // getDate expects Unix seconds and shows "Nil" for anything it cannot
                            // parse.
                            tv6.setText(getDate(start_date));
                            tv7.setText(getDate(next_date));
                            tv8.setText(status);
                            tv9.setText(user_count +" "+ getResources().getString(R.string.user));
                            // The test uses contains, so any method whose name includes "Stripe"
                            // takes its price from the local table.
                            if(subsMethod.contains("Stripe")){
                                List<String> currency_list = Arrays.asList(getResources().getStringArray(R.array.currency_code));
                                // The currency_code array and the PriceModel list are read as
                                // parallel: the currency's position in the array selects the price
                                // entry.
                                int index_price = currency_list.indexOf(currency);
                                List<PriceModel> priceList = new PriceModel().getPriceList();
                                try {
                                    if (index_price > -1) {
                                        String price1 = priceList.get(index_price).getPlan1();
                                        String price2 = priceList.get(index_price).getPlan2();
                                        String code = priceList.get(index_price).getCurrency_symbol();
                                        // Example: with the currency at index 2 and unit_amount
                                        // "15", the view shows entry 2's symbol plus getPlan1(),
                                        // and "25" uses getPlan2(). Any other amount, an unknown
                                        // currency (index -1) or an index past the end of the
                                        // price list shows "USD" plus the paid amount.
                                        if (unit_amount.equals("15")) {
                                            tv4.setText(code+price1);
                                        }else if (unit_amount.equals("25")) {
                                            tv4.setText(code+price2);
                                        }else {
                                            tv4.setText("USD"+paid_amount);
                                        }

                                    } else {
                                        tv4.setText("USD"+paid_amount);
                                    }
                                } catch (Exception e) {
                                    tv4.setText("USD"+paid_amount);
                                }
                            }else {
                                // Methods other than Stripe show the server's currency text
                                // directly in front of the paid amount.
                                tv4.setText(currency+paid_amount);
                            }
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }else {
                        // An empty array means there is no subscription. The cancel button and the
                        // canceled label are both hidden, and the stored status becomes "New".
                        btn_cancel.setVisibility(View.GONE);
                        canceled.setVisibility(View.GONE);
                        sharedValue.setValue("status", "New");
                    }
                },
                error -> {
                    // On a network error only the progress dialog is closed, and the views keep
                    // their layout defaults.
                    try {
                        progress_dialog.dismiss();
                    } catch (Exception e) {
                        Log.i("dkdef", ""+e.getMessage());
                    }
                })
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<String, String>();
                params.put("user", email);
                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(postRequest);
    }

    /**
     * Creates a new BillingClient on each call. Its purchase-update listener does nothing, so only
     * the purchase query below has any effect.
     */
    private void checkGooglePlaySubscription(String start_date, String next_date) {
        BillingClient finalBillingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener((billingResult, list) -> {

                }).build();
        finalBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // If setup or the query does not return OK, nothing is reported and the server
                // keeps the status it already stored.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    finalBillingClient.queryPurchasesAsync(
                            QueryPurchasesParams.newBuilder()
                                .setProductType(BillingClient.SkuType.SUBS)
                                    .build(),
                            (billingResult1, list) -> {
                                if (billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    // Only the first returned purchase is checked. An empty list
                                    // means the device holds no subscription purchase, so the
                                    // status becomes "Inactive".
                                    if (list.size()>0){
                                        updatePlaySubscription(start_date, next_date, list.get(0).isAutoRenewing());
                                    }else {
                                        sharedValue.setValue("status", "Inactive");
                                        updatePlaySubscription(start_date, next_date, false);
                                    }
                                }
                            }
                    );
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Dates are Unix-second strings, as in getDate. If the subscription auto-renews and next_date
     * is already past, the period moves forward. If it does not auto-renew, the dates stay the
     * same and the status is "Inactive". If it auto-renews and next_date is still ahead, the dates
     * stay the same and the status is "Active".
     */
    private void updatePlaySubscription(String start_date, String next_date, boolean isAutoRenewing){
        long tsLong = System.currentTimeMillis()/1000;
        String new_start_date;
        String new_end_date;
        // The status is final and set in each branch so the anonymous request class below can
        // capture it.
        final String status;
        // The && short-circuits, so next_date is parsed only when isAutoRenewing is true. A
        // non-numeric next_date then throws NumberFormatException.
        if (isAutoRenewing && (Long.parseLong(next_date) < tsLong)){
            new_start_date = next_date;
            // Example: a past next_date of "1700000000" gives start "1700000000" and end
            // "1702592000", which is 2592000 seconds (30 × 86400) later. Only one step is added,
            // however far next_date lies in the past.
            new_end_date = ""+(Long.parseLong(next_date)+2592000);
            status = "Active";
            sharedValue.setValue("status", "Active");
        }else if (!isAutoRenewing){
            new_start_date = start_date;
            new_end_date = next_date;
            status = "Inactive";
            sharedValue.setValue("status", "Inactive");
        }else {
            new_start_date = start_date;
            new_end_date = next_date;
            status = "Active";
            sharedValue.setValue("status", "Active");
        }

        RequestQueue requestQueue;
        requestQueue = Volley.newRequestQueue(this);
        String URL = "https://service.example/home_subscription.asmx/updatePlaySubscription";
        // Both callbacks are empty, so the result of this update is never shown. Failed attempts
        // are repeated only by Volley's retry policy.
        StringRequest postRequest = new StringRequest(Request.Method.POST, URL,
                response -> {
                },
                error -> {
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("masterEmail", masterEmail);
                params.put("status", status);
                params.put("start_date", ""+new_start_date);
                params.put("end_date", ""+new_end_date);
                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(postRequest);

    }

    /**
     * Treats date as Unix seconds and formats it as "dd-MMM-yyyy" in the device's default time
     * zone. A null, blank or non-numeric input is caught and returns "Nil". Example: "86400"
     * becomes "02-Jan-1970" in UTC.
     */
    private String getDate(String date) {
        String result = "Nil";
        try {
            long timestamp = Long.parseLong(""+date.trim());
            Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
            calendar.setTimeInMillis(timestamp * 1000L);
            result = DateFormat.format("dd-MMM-yyyy", calendar).toString(); // Date/time
        }catch (Exception ignored){
        }
        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads regardless of requestCode or resultCode, so leaving FlexiPlan without any change
        // also fetches the plan again.
        getCurrentPlan();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Must run before getCurrentPlan, which shows progress_dialog as its first step.
     */
    private void progressStuff() {
        progress_dialog = new ProgressDialog(this);
        progress_dialog.setTitle(getString(R.string.pleaseWait));
        progress_dialog.setMessage(getString(R.string.gp));
        progress_dialog.setCancelable(false);
        progress_dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
    }
}
