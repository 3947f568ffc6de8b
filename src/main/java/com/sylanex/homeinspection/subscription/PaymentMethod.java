/*
 * Lets the user pay for the plan described by CurrentPlan's static fields through a Google Play
 * subscription, a Stripe checkout page or a PayPal page, showing only the row that matches the
 * stored "subs_method" value. onCreate fills in the plan text, starts the billing client and wires
 * the three click handlers. The billing connection caches the two queried subscription products in
 * productDetailsList, and the Play button needs that list before it can launch a purchase. A
 * purchase reported as PURCHASED goes to verifySubPurchase, which posts an insert or update record
 * with Volley and acknowledges the token. Each payment choice first posts a click notice through
 * sendMail.
 */
package com.sylanex.homeinspection.subscription;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.common.collect.ImmutableList;
import com.sylanex.homeinspection.MainActivity;
import com.sylanex.homeinspection.R;
import com.sylanex.homeinspection.util.NetworkCheck;
import com.sylanex.homeinspection.util.SharedValue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaymentMethod extends AppCompatActivity {
    /**
     * Click rows for each payment route: pay0 starts the Google Play billing flow, pay1 the Stripe
     * checkout and pay2 the PayPal page.
     */
    LinearLayout pay0, pay1,pay2;
    ProgressDialog progress_dialog;
    /**
     * Read once in onCreate from "userEmail" with a null default; it is sent in every request and
     * stripped for the billing account id, so the Play path expects it to be set.
     */
    String email;
    NetworkCheck networkCheck;
    SharedValue shared;
    BillingClient billingClient;
    /**
     * Stays null until the product query answers; the Play click handler treats index 0 as the
     * Professional product and index 1 as the other one.
     */
    List<ProductDetails> productDetailsList;
    @Override
    protected void onCreate (@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment_method);

        networkCheck=new NetworkCheck(this);
        ActionBar actionBar=getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(R.string.payment_method);
        // The billing connection starts before shared and email are assigned below; the purchase
        // listener that reads them runs in response to a billing flow, and that flow is launched
        // from a click after onCreate has returned.
        initBillingClient();

        shared = new SharedValue(this);
        email = shared.getValue("userEmail", null);

        // Must run before any Stripe click, because stripePay shows and dismisses progress_dialog.
        progressStuff();

        pay0 =findViewById(R.id.pay0);
        pay1 =findViewById(R.id.pay1);
        pay2 =findViewById(R.id.pay2);

        TextView tvfree,tv1,tv8,tv4,tv5,bill;
        RelativeLayout rlfree;
        View view1;

        tvfree=findViewById(R.id.tv_free);
        tv1= findViewById(R.id.tv1);
        tv8=findViewById(R.id.tv8);
        tv4=findViewById(R.id.tv4);
        tv5 =findViewById(R.id.tv5);
        bill =findViewById(R.id.bill);

        rlfree=findViewById(R.id.free);
        view1=findViewById(R.id.view1);

        tvfree.setText(FlexiPlan.currency_symbol+"0.00");
        tv1.setText(CurrentPlan.plan_name+"");
        tv8.setText(CurrentPlan.user_count+"");
        tv4.setText(FlexiPlan.currency_symbol+CurrentPlan.paid_amount+getString(R.string.month));

        // customerID must be non-null; the literal text "null", in any case, marks a user with no
        // customer record yet. That user sees the free row and a struck-through monthly price, and
        // every other user gets the billing-amount label with the free row hidden.
        if(CurrentPlan.customerID.equalsIgnoreCase("null")){
            tv5.setText(getString(R.string.billingamount_currently)+" "+FlexiPlan.currency_symbol+CurrentPlan.paid_amount+getString(R.string.will_be_charged));

            rlfree.setVisibility(View.VISIBLE);
            tv5.setVisibility(View.VISIBLE);
            tv4.setPaintFlags(tv4.getPaintFlags()| Paint.STRIKE_THRU_TEXT_FLAG);

        }else{
            bill.setText(R.string.ba);
            rlfree.setVisibility(View.GONE);
            view1.setVisibility(View.GONE);
            tv5.setVisibility(View.GONE);
        }
        // No network check here, because stripePay does its own check.
        pay1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stripePay();
            }
        });
        pay2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(networkCheck.isNetworkAvailable()) {
                    paypalPay();
                }else{
                    alertDialog(getString(R.string.network_toast));
                }
            }
        });

        pay0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(networkCheck.isNetworkAvailable()){
                    // Both queried products must have come back; an empty list, a failed query or
                    // a list still null all fall through to the "not available" alert.
                    if(productDetailsList != null && productDetailsList.size()==2) {
                        ProductDetails productDetails = productDetailsList.get(1);
                    // The match is exact and case-sensitive, so any plan name other than
                    // "Professional" buys the product at index 1.
                    if(CurrentPlan.plan_name.equals("Professional")){
                        productDetails = productDetailsList.get(0);
                    }
                    // The notice goes out before the billing sheet opens, so it is sent even if
                    // the user then cancels, e.g. "Google Play - " + currency + "-Professional".
                    sendMail("Google Play - " + FlexiPlan.currency+"-"+CurrentPlan.plan_name);
                    // Uses the first subscription offer's token, so the product must carry at
                    // least one offer.
                    ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = ImmutableList.of(
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(productDetails)
                                    .setOfferToken(productDetails.getSubscriptionOfferDetails().get(0).getOfferToken())
                                    .build());
                    String  email1 = email.replaceAll("[@.]", "");
                    // Applies the same stripping to shared.getTime() for the profile id field of
                    // the billing flow.
                    String  email2 = shared.getTime().replaceAll("[@.]", "");
                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                            .setProductDetailsParamsList(productDetailsParamsList)
                            .setObfuscatedAccountId(email1)
                            .setObfuscatedProfileId(email2)
                            .build();
                    // The result of this flow arrives asynchronously in the
                    // PurchasesUpdatedListener set in initBillingClient.
                    billingClient.launchBillingFlow(PaymentMethod.this, billingFlowParams);
                    }
                    else {
                        alertDialog(getString(R.string.google_play_billing_not_available_right_now));
                    }
                }
                else{
                    alertDialog(getString(R.string.network_toast));
                }
            }
        });



        // This local SharedValue shadows the field of the same name for the rest of onCreate.
        SharedValue shared = new SharedValue(this);
        // With the default "New", no branch matches and the three rows keep the visibility they
        // have in the layout.
        String methode=shared.getValue("subs_method","New");
        // Requires an exact "Google Play" but only a substring match for "iOS", "Stripe" and
        // "Paypal".
        if(methode.equals("Google Play") || methode.contains("iOS")){
            pay0.setVisibility(View.VISIBLE);
            pay1.setVisibility(View.GONE);
            pay2.setVisibility(View.GONE);
        }else if(methode.contains("Stripe")){
            pay0.setVisibility(View.GONE);
            pay1.setVisibility(View.VISIBLE);
            pay2.setVisibility(View.GONE);
        }else if(methode.contains("Paypal")){
            pay0.setVisibility(View.GONE);
            pay1.setVisibility(View.GONE);
            pay2.setVisibility(View.VISIBLE);
        }

    }
    /**
     * Builds the single BillingClient for this screen and registers the listener that receives
     * every purchase update from launched flows.
     */
    private void initBillingClient() {
        PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                    // Only the first purchase in the list is checked, and only in the PURCHASED
                    // state; pending purchases and cancellations do nothing here.
                    if (list.size() > 0 && list.get(0).getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        verifySubPurchase(list.get(0));
                    }
                }
            }
        };
        // enablePendingPurchases is called before build, as the billing library requires.
        billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(purchasesUpdatedListener).build();
        establishConnection();
    }
    /**
     * Connects to the billing service and, once setup returns OK, queries the two monthly
     * subscription products whose results fill productDetailsList.
     */
    private void establishConnection() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                // A setup result other than OK leaves productDetailsList unset until a later
                // reconnect succeeds.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    QueryProductDetailsParams queryProductDetailsParams =
                            QueryProductDetailsParams.newBuilder()
                                    .setProductList(
                                            ImmutableList.of(
                                                    QueryProductDetailsParams.Product.newBuilder()
                                                            .setProductId("pim_monthly_starter")
                                                            .setProductType(BillingClient.ProductType.SUBS)
                                                            .build(),
                                                    QueryProductDetailsParams.Product.newBuilder()
                                                            .setProductId("pim_monthly_professional")
                                                            .setProductType(BillingClient.ProductType.SUBS)
                                                            .build()))
                                    .build();

                    billingClient.queryProductDetailsAsync(
                            queryProductDetailsParams,
                            new ProductDetailsResponseListener() {
                                @Override
                                public void onProductDetailsResponse(BillingResult billingResult,
                                                                     List<ProductDetails> productDetailsList) {
                                    // Stored whatever the response code, so after a failed query
                                    // the list may be empty; the size check in the Play click
                                    // handler guards against that.
                                    PaymentMethod.this.productDetailsList = productDetailsList;
                                }
                            }
                    );
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Reconnects on every disconnect, which also re-runs the product query once setup
                // succeeds.
                establishConnection();
            }
        });
    }

    /**
     * Chooses insert when the stored "status" is still "New" (the default), and update otherwise.
     * Both paths mark the local status "Active" before the server replies.
     */
    private void verifySubPurchase(Purchase purchases) {
       String status=shared.getValue("status","New");
        if(status.equals("New")){
            insertSubscription(purchases);
        }else{
            updateSubscription(purchases);
        }



        // The acknowledgement is sent right away, in parallel with the Volley post rather than
        // after it.
        AcknowledgePurchaseParams acknowledgePurchaseParams =
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchases.getPurchaseToken())
                        .build();
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
                    // Closes the screen on a successful acknowledgement; the insert path may also
                    // finish and open MainActivity, depending on which reply arrives first.
                    finish();
                }
            }
        });
    }

    /**
     * Records a first Google Play subscription on the server from the current plan values and the
     * purchase's token, order id and original JSON.
     */
    private void insertSubscription(Purchase purchases){
        final String p_plan_name=CurrentPlan.plan_name;
        final String p_plan_amount=CurrentPlan.paid_amount;
        // Local state changes here even if the post below later fails, because the error listener
        // does nothing.
        shared.setValue("status","Active");
        shared.setValue("plan_name",p_plan_name);

         // Holds the whole purchase JSON, which is sent as the subscription id field.
         final String p_subscription_id=purchases.getOriginalJson();
        final String p_plan_id= CurrentPlan.planID;
        final String p_pur_token=purchases.getPurchaseToken();
        final String p_love=purchases.getOrderId();

        String url="https://api.example/home_subscription.asmx/insertSubscription";

        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Any successful HTTP response counts; the body is not inspected.
                        // CLEAR_TOP returns to an existing MainActivity in the stack if there is
                        // one.
                        Intent i=new Intent(PaymentMethod.this,MainActivity.class);
                        i.putExtra("login","login");
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        finish();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams(){
                Map<String, String> params = new HashMap<String, String>();
                // timestamps are sent in seconds
                long DAY_SECONDS = 24 * 60 * 60;
                // Insert sets an end time one week ahead. For example, CURRENT_SECONDS 1,000,000
                // gives f9 = 1,000,000 + 604,800 = 1,604,800.
                long WEEK_SECONDS=DAY_SECONDS * 7;
                long CURRENT_SECONDS=System.currentTimeMillis()/1000;

                params.put("f1", email);
                params.put("f2", p_plan_name);
                params.put("f3", "1");
                params.put("f4", p_plan_amount);
                params.put("f5", p_plan_amount);
                params.put("f6", FlexiPlan.currency);
                params.put("f7", "Yes");
                params.put("f8", CURRENT_SECONDS+"");
                params.put("f9", (CURRENT_SECONDS+WEEK_SECONDS)+"");
                // Left empty for a new record, where the update path sends the email instead.
                params.put("f10", "");
                params.put("f11", p_subscription_id);
                params.put("f12", p_plan_id);
                params.put("f13", "Google Play");
                params.put("f14", "Active");
                params.put("f15", p_pur_token);
                params.put("f16", p_love);


                return params;
            }
        };
        // Ten-second timeout with Volley's default retry count and backoff; the same policy is
        // used for every request in this class.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // A new request queue is created on each call rather than shared.
        RequestQueue queue = Volley.newRequestQueue(this);
        queue.add(postRequest);
    }

    /**
     * Sends the same fields as insertSubscription to the update endpoint, with the email as the
     * customer id and a 30-day end time.
     */
    private void updateSubscription(Purchase purchases){
        final String p_plan_name=CurrentPlan.plan_name;
        final String p_plan_amount=CurrentPlan.paid_amount;
        shared.setValue("status","Active");
        shared.setValue("plan_name",p_plan_name);
        final String p_customer_id=email;
        final String p_subscription_id=purchases.getOriginalJson();
        final String p_plan_id= CurrentPlan.planID;
        final String p_pur_token=purchases.getPurchaseToken();
        final String p_love=purchases.getOrderId();


        String url="https://api.example/home_subscription.asmx/updateSubscription";

        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Any successful response closes this screen without opening another one.
                        finish();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams(){
                Map<String, String> params = new HashMap<String, String>();
                // timestamps are sent in seconds
                long DAY_SECONDS = 24 * 60 * 60;
                // Thirty days is 30 × 86,400 = 2,592,000 seconds, so f9 lies 2,592,000 seconds
                // after f8.
                long MONTH_SECONDS=DAY_SECONDS * 30;
                long CURRENT_SECONDS=System.currentTimeMillis()/1000;

                params.put("f1", email);
                params.put("f2", p_plan_name);
                params.put("f3", "1");
                params.put("f4", p_plan_amount);
                params.put("f5", p_plan_amount);
                params.put("f6", FlexiPlan.currency);
                params.put("f7", "Yes");
                params.put("f8", CURRENT_SECONDS+"");
                params.put("f9", (CURRENT_SECONDS+MONTH_SECONDS)+"");
                params.put("f10", p_customer_id);
                params.put("f11", p_subscription_id);
                params.put("f12", p_plan_id);
                params.put("f13", "Google Play");
                params.put("f14", "Active");
                params.put("f15", p_pur_token);
                params.put("f16", p_love);


                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue queue = Volley.newRequestQueue(this);
        queue.add(postRequest);
    }



    /**
     * Posts which payment option was tapped, with the user's email and the app name, to a
     * notification endpoint. The result is ignored, because both listeners are empty, so it never
     * blocks or alters the payment flow.
     */
    private void sendMail(final String payment_method) {
        String cURL = "https://notify.example/notification/payment_click.php";
        StringRequest patchRequest = new StringRequest(Request.Method.POST, cURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {

                    }
                })
        {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("master_email", email);
                params.put("payment", payment_method);
                params.put("app_name", "HomeInspecto App");

                return params;
            }
        };

        patchRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue queue = Volley.newRequestQueue(this);
        queue.add(patchRequest);
    }

    /**
     * Shows a one-button alert with the given message; used for network and billing-unavailable
     * failures.
     */
    private void alertDialog(String message){
        MaterialAlertDialogBuilder dialog=new MaterialAlertDialogBuilder(this);
        dialog.setMessage(message);
        dialog.setTitle(R.string.alert);
        dialog.setIcon(R.drawable.ic_failed_alert);
        dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }

        });

        dialog.show();
    }
    /**
     * Posts the plan, customer and seat count to the checkout service, then opens the URL the
     * service returns.
     */
    private void stripePay() {
        if(networkCheck.isNetworkAvailable()){
        final String p_plan_id= CurrentPlan.planID;
        final String p_customer_id= CurrentPlan.customerID;
        final String p_user_count=CurrentPlan.user_count;
        final String curency=FlexiPlan.currency;
        // A customer id of "null" is sent as "New", and the same value tags the click notice, e.g.
        // "Stripe - " + currency + "-New".
        final String p_id=p_customer_id.equalsIgnoreCase("null")?"New":p_customer_id;
        sendMail("Stripe - " + FlexiPlan.currency+"-"+p_id);
        // The dialog shown here is dismissed in both the success and the error listener.
        progress_dialog.show();
    String url="https://pay.example/stripe/checkout_multi.php";
    StringRequest postRequest = new StringRequest(Request.Method.POST, url,
            new Response.Listener<String>() {
                @Override
                public void onResponse(String session_id) {
                    progress_dialog.dismiss();
                    try {
                        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                        builder.setToolbarColor(ContextCompat.getColor(PaymentMethod.this, R.color.colorAccent));
                        builder.addDefaultShareMenuItem();
                        CustomTabsIntent customTabsIntent = builder.build();
                        // Pins the tab to the named browser package. If launching throws, the
                        // catch opens any app in the browser category instead, and does nothing if
                        // none resolves.
                        customTabsIntent.intent.setPackage("com.android.chrome");
                        customTabsIntent.launchUrl(PaymentMethod.this, Uri.parse(session_id));
                    }catch (Exception e){
                        Intent actionIntent1 = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_BROWSER);
                        actionIntent1.setData(Uri.parse(session_id));
                        if (actionIntent1.resolveActivity(getPackageManager())!= null) {
                            startActivity(actionIntent1);
                        }
                    }
                }

            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progress_dialog.dismiss();
                }
            }
    ) {

        @Override
        protected Map<String, String> getParams(){
            Map<String, String> params = new HashMap<String, String>();

            params.put("email",email);
            params.put("customer_id",p_id);
            params.put("plan_id",p_plan_id);
            params.put("qty",p_user_count);
            // The currency is lowercased before sending, e.g. "USD" becomes "usd".
            params.put("currency", curency.toLowerCase());

            return params;
        }
    };
    postRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue queue = Volley.newRequestQueue(this);
        queue.add(postRequest);
    }else{
        alertDialog(getString(R.string.network_toast));
        progress_dialog.dismiss();
    }
    }
    /**
     * Opens the PayPal page in a browser with the plan details in the query string; unlike
     * stripePay, it makes no network request of its own apart from the click notice.
     */
    private void paypalPay() {
        final String p_plan_name= CurrentPlan.plan_name;
        final String p_user_count=CurrentPlan.user_count;
        final String p_plan_amount=CurrentPlan.paid_amount;
        final String curency= FlexiPlan.currency;
        String url;
        sendMail("Paypal - " + FlexiPlan.currency+"-"+CurrentPlan.customerID);
        // Users with no customer record ("null") get the trial page, and all others the regular
        // page.
        if(CurrentPlan.customerID.equalsIgnoreCase("null")){
             // The values are concatenated into the query string as they are, without URL
             // encoding.
             url="https://pay.example/stripe/paypal/paypal_trial.html?email="+email+"&plan="+p_plan_name+"&count="+p_user_count+"&amount="+p_plan_amount+"&currency="+curency;
        }

        else{
             url="https://pay.example/stripe/paypal/paypal.html?email="+email+"&plan="+p_plan_name+"&count="+p_user_count+"&amount="+p_plan_amount+"&currency="+curency;
        }

            // The same Custom Tab launch with a browser-selector fallback as in stripePay.
            try {
                CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                builder.setToolbarColor(ContextCompat.getColor(PaymentMethod.this, R.color.colorAccent));
                builder.addDefaultShareMenuItem();
                CustomTabsIntent customTabsIntent = builder.build();
                customTabsIntent.intent.setPackage("com.android.chrome");
                customTabsIntent.launchUrl(PaymentMethod.this, Uri.parse(url));
            }catch (Exception e){
                Intent actionIntent1 = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_BROWSER);
                actionIntent1.setData(Uri.parse(url));
                if (actionIntent1.resolveActivity(getPackageManager())!= null) {
                    startActivity(actionIntent1);
                }
            }

    }
    /**
     * Creates the dialog once per screen; it is cancelable, so the user can dismiss it while the
     * checkout request is still running.
     */
    private  void progressStuff() {
        progress_dialog = new ProgressDialog(this);
        progress_dialog.setTitle(this.getString(R.string.pleaseWait));
        progress_dialog.setMessage(this.getString(R.string.processing_request));
        progress_dialog.setCancelable(true);
        progress_dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
    }

    /**
     * The action-bar Up arrow closes this screen, and every other menu item goes to the
     * superclass.
     */
    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        final int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


}
