/*
 * Walks the subscription screens under Robolectric. FlexiPlan picks a plan and currency,
 * PaymentMethod pays, CurrentPlan shows the server's record and CancelSubscription ends it. The
 * screens share state through static fields of FlexiPlan and CurrentPlan and through SharedValue
 * keys such as status and subs_method, so each test resets these before it starts. Server replies
 * arrive off the main thread, so await polls while idling the main looper until the screen shows
 * the result. Tests that need a stored subscription post one to the server themselves.
 */
package com.sylanex.homeinspection.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.sylanex.homeinspection.R;
import com.sylanex.homeinspection.account.ContactUs;
import com.sylanex.homeinspection.subscription.currency.PriceModel;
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

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PlansTest {

    private Context context;
    /**
     * Shared preferences wrapper. Tests set status and subs_method in it to choose the path the
     * screens take.
     */
    private SharedValue shared;
    private String email;

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs for every test of the class. Each test's fresh email keeps the subscriptions stored
        // on it apart.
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
        // nanoTime makes the email new for each test, so a subscription stored by one test is not
        // found by another.
        email = "plan" + System.nanoTime() + "@home.example";
        shared.setValue("userEmail", email);
        // The statics as a fresh process has them.
        FlexiPlan.currency = "USD";
        // The text "null", not a Java null, is the no-customer state that the trial case of the
        // payment test relies on.
        CurrentPlan.customerID = "null";
        CurrentPlan.subsMethod = "Stripe";
    }

    private static void idle() {
        // Runs the tasks posted to the main looper, such as showing a dialog. Robolectric's paused
        // looper does not run them by itself.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog latestDialog() {
        // The screens read through this helper show androidx dialogs. The PayPal cancel test reads
        // a framework AlertDialog directly instead.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(android.app.Dialog dialog) {
        // Reads the standard message view, so it works for both dialog classes.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Waits up to 10 s for a reply of the stand-in server to reach the screen. */
    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        // At most 100 rounds of 100 ms, about 10 s. Each round idles the main looper so that
        // callbacks posted from the network thread can update the views.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            idle();
        }
        // Fails the test if the condition never became true within the limit.
        assertTrue(done.getAsBoolean());
    }

    /** A Stripe subscription kept by the server, set up by the test alone. */
    private void storeStripeSubscription() throws Exception {
        // Epoch seconds. The period end is 2592000 s, which is 30 days, later.
        long now = System.currentTimeMillis() / 1000;
        // Sixteen values, posted as fields f1 to f16 in array order. The display test later
        // expects CurrentPlan to show this record's Active status, Starter name and EUR price.
        String[] values = {email, "Starter", "1", "15", "15", "EUR", "Monthly", "" + now, "" + (now + 2592000),
                "cus_" + now, "sub_" + email, "HomeInspecto_Multi1", "Stripe", "Active", "{}", ""};
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            // Builds "f1=...&f2=...": the first field gets no ampersand, and each value is
            // URL-encoded as UTF-8, so the email's at sign goes out as %40.
            form.append(i == 0 ? "" : "&").append("f").append(i + 1).append("=")
                    .append(URLEncoder.encode(values[i], StandardCharsets.UTF_8));
        }
        HttpURLConnection post = (HttpURLConnection) new URL("https://api.example/home_subscription.asmx/insertSubscription").openConnection();
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        // A reply other than 200 means nothing was stored, so the failure shows here rather than
        // as a timeout in await.
        assertEquals(200, post.getResponseCode());
    }

    @Test
    public void activeUserIsSentToContactUsInsteadOfPaying() {
        // An Active status makes the plan button offer contact instead of payment.
        shared.setValue("status", "Active");
        FlexiPlan plans = Robolectric.buildActivity(FlexiPlan.class).setup().get();

        plans.findViewById(R.id.btn1).performClick();
        idle();
        assertEquals(context.getString(R.string.ysa), message(latestDialog()));
        // The negative button is the one the test expects to open ContactUs.
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(ContactUs.class.getName(), shadowOf(plans).getNextStartedActivity().getComponent().getClassName());
        // getNextStartedActivity removes the intent it returns, so this null proves that only one
        // activity was started.
        assertNull(shadowOf(plans).getNextStartedActivity());
    }

    @Test
    public void newUserPicksACurrencyAndAPlanThenPays() {
        FlexiPlan plans = Robolectric.buildActivity(FlexiPlan.class).setup().get();
        // No network country here: the prices are shown in US dollars.
        assertEquals("$15/month", ((TextView) plans.findViewById(R.id.price1)).getText().toString());
        plans.findViewById(R.id.btn1).performClick();
        // btn1 starts PaymentMethod and records its plan id and amount in CurrentPlan's statics.
        assertEquals(PaymentMethod.class.getName(), shadowOf(plans).getNextStartedActivity().getComponent().getClassName());
        assertEquals("HomeInspecto_Multi1", CurrentPlan.planID);
        assertEquals("15", CurrentPlan.paid_amount);

        plans.findViewById(R.id.btn_currency).performClick();
        idle();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.searchBox)).setText("EUR");
        idle();
        RecyclerView currencies = dialog.findViewById(R.id.list);
        // A RecyclerView creates no child views until it is measured and laid out, so
        // getChildAt(0) would be null without these two calls.
        currencies.measure(0, 0);
        currencies.layout(0, 0, 1000, 1000);
        assertEquals(1, currencies.getAdapter().getItemCount());
        currencies.getChildAt(0).performClick();
        idle();
        String title = ((TextView) plans.findViewById(R.id.title)).getText().toString();
        // Picking a currency retitles the plans screen with the currency code first.
        assertTrue(title, title.startsWith("EUR - "));

        plans.findViewById(R.id.btn2).performClick();
        Intent pay = shadowOf(plans).getNextStartedActivity();
        assertEquals(PaymentMethod.class.getName(), pay.getComponent().getClassName());
        // Chosen after the currency, so the recorded plan carries the euro amount. btn2 is the
        // plan the test expects to be named Professional.
        assertEquals("HomeInspecto_Multi2", CurrentPlan.planID);
        assertEquals("Professional", CurrentPlan.plan_name);
        assertEquals("EUR", FlexiPlan.currency);
        // The shown price starts with the chosen currency's symbol followed by the amount
        // CurrentPlan recorded.
        assertTrue(((TextView) plans.findViewById(R.id.price2)).getText().toString()
                .startsWith(FlexiPlan.currency_symbol + CurrentPlan.paid_amount));

        // The trial: no customer yet, so nothing is due now and the price is struck through.
        PaymentMethod payment = Robolectric.buildActivity(PaymentMethod.class).setup().get();
        // customerID is still "null" from setup, so the free-trial note shows.
        assertEquals(View.VISIBLE, payment.findViewById(R.id.free).getVisibility());
        TextView price = payment.findViewById(R.id.tv4);
        // Strike-through is one bit in the paint flags, so it is tested with a mask.
        assertTrue((price.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("Professional", ((TextView) payment.findViewById(R.id.tv1)).getText().toString());
    }

    @Test
    public void aNewCurrencySearchLooksThroughAllCurrencies() {
        FlexiPlan plans = Robolectric.buildActivity(FlexiPlan.class).setup().get();
        plans.findViewById(R.id.btn_currency).performClick();
        idle();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        EditText search = dialog.findViewById(R.id.searchBox);
        search.setText("EUR");
        idle();
        // The whole query replaced by another, as a paste does.
        search.setText("GBP");
        idle();
        RecyclerView currencies = dialog.findViewById(R.id.list);
        // After the query is replaced, the list holds only GBP. The second search therefore ran
        // over all currencies, not over the EUR result.
        assertEquals(1, currencies.getAdapter().getItemCount());
        // The cast reaches CurrencyAdapter's getItem, which RecyclerView.Adapter does not have.
        assertEquals("GBP", ((com.sylanex.homeinspection.subscription.currency.CurrencyAdapter) currencies.getAdapter()).getItem(0).getCurrency_code());
    }

    @Test
    public void googlePlayNeverReportsAPurchase() throws Exception {
        shared.setValue("subs_method", "Google Play");
        CurrentPlan.plan_name = "Starter";
        PaymentMethod payment = Robolectric.buildActivity(PaymentMethod.class).setup().get();
        // With this method, pay1, the Stripe button, is hidden.
        assertEquals(View.GONE, payment.findViewById(R.id.pay1).getVisibility());

        payment.findViewById(R.id.pay0).performClick();
        idle();
        // The click only shows the billing-not-available message.
        assertEquals(context.getString(R.string.google_play_billing_not_available_right_now), message(latestDialog()));
        // status stays at the default "New" because no purchase was reported.
        assertEquals("New", shared.getValue("status", "New"));
    }

    @Test
    public void stripeOpensTheServersCheckoutPage() throws Exception {
        shared.setValue("subs_method", "Stripe");
        PaymentMethod payment = Robolectric.buildActivity(PaymentMethod.class).setup().get();
        assertEquals(View.GONE, payment.findViewById(R.id.pay0).getVisibility());

        payment.findViewById(R.id.pay1).performClick();
        // The checkout page comes back from the server asynchronously, so the test waits for the
        // started activity. peek leaves the intent in place for the next line.
        await(() -> shadowOf(payment).peekNextStartedActivity() != null);
        Intent page = shadowOf(payment).getNextStartedActivity();
        assertEquals("https://pay.example/stripe/no_payment.html", page.getDataString());
        // Opening the page does not change the stored status.
        assertEquals("New", shared.getValue("status", "New"));
    }

    @Test
    public void payPalOpensTheTrialPageForANewCustomer() {
        shared.setValue("subs_method", "Paypal");
        CurrentPlan.plan_name = "Starter";
        PaymentMethod payment = Robolectric.buildActivity(PaymentMethod.class).setup().get();
        // PayPal also hides the Stripe button.
        assertEquals(View.GONE, payment.findViewById(R.id.pay1).getVisibility());

        payment.findViewById(R.id.pay2).performClick();
        String page = shadowOf(payment).getNextStartedActivity().getDataString();
        // The trial page carries the user's email and the plan name as query parameters.
        // startsWith leaves room for more parameters after them.
        assertTrue(page, page.startsWith("https://pay.example/stripe/paypal/paypal_trial.html?email=" + email + "&plan=Starter"));
    }

    @Test
    public void newUserHasNoPlanOnTheServer() throws Exception {
        CurrentPlan current = Robolectric.buildActivity(CurrentPlan.class).setup().get();
        // CurrentPlan writes status only after its server call, so a non-null value marks the
        // reply's arrival.
        await(() -> shared.getValue("status", null) != null);

        // A user with no record on the server is marked New, with no plan name and no cancel
        // button.
        assertEquals("New", shared.getValue("status", null));
        assertEquals("", ((TextView) current.findViewById(R.id.tv1)).getText().toString());
        assertEquals(View.GONE, current.findViewById(R.id.btn_cancel).getVisibility());

        current.findViewById(R.id.btn_pro).performClick();
        // The upgrade button leads to the plan list.
        assertEquals(FlexiPlan.class.getName(), shadowOf(current).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void stripeSubscriptionIsShownAndCanceled() throws Exception {
        // Must run before the screen opens, because CurrentPlan asks the server during setup.
        storeStripeSubscription();
        CurrentPlan current = Robolectric.buildActivity(CurrentPlan.class).setup().get();
        TextView status = current.findViewById(R.id.tv8);
        // The status view stays empty until the reply arrives.
        await(() -> status.getText().length() > 0);

        assertEquals("Active", status.getText().toString());
        assertEquals("Starter", ((TextView) current.findViewById(R.id.tv1)).getText().toString());
        // Index 3 of the price list is EUR, the stored currency. The shown price is that entry's
        // symbol followed by its plan1 value.
        PriceModel euro = new PriceModel().getPriceList().get(3);
        assertEquals("EUR", euro.getCurrency_code());
        assertEquals(euro.getCurrency_symbol() + euro.getPlan1(), ((TextView) current.findViewById(R.id.tv4)).getText().toString());
        assertEquals(View.VISIBLE, current.findViewById(R.id.btn_cancel).getVisibility());

        current.findViewById(R.id.btn_cancel).performClick();
        Intent cancelIntent = shadowOf(current).getNextStartedActivity();
        assertEquals(CancelSubscription.class.getName(), cancelIntent.getComponent().getClassName());
        CancelSubscription cancel = Robolectric.buildActivity(CancelSubscription.class, cancelIntent).setup().get();
        // Submitting with an empty comment only shows the add-a-comment message.
        cancel.findViewById(R.id.btnSubmit).performClick();
        idle();
        assertEquals(context.getString(R.string.add_comment), message(latestDialog()));

        ((EditText) cancel.findViewById(R.id.etCommentBox)).setText("Retiring");
        cancel.findViewById(R.id.btnSubmit).performClick();
        idle();
        // The positive button confirms the cancel, and the screen finishes only after that
        // completes.
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(cancel::isFinishing);

        // Hands CurrentPlan the cancel screen's result with code 0, which is RESULT_CANCELED, and
        // no data. The test expects the screen then to show the canceled state.
        shadowOf(current).receiveResult(cancelIntent, 0, null);
        await(() -> current.findViewById(R.id.canceled).getVisibility() == View.VISIBLE);
        assertEquals("Canceled", status.getText().toString());
        // The canceled status is drawn in red, and the cancel button is gone.
        assertEquals(Color.RED, status.getCurrentTextColor());
        assertEquals(View.GONE, current.findViewById(R.id.btn_cancel).getVisibility());
    }

    @Test
    public void payPalSubscriptionIsCanceledOnlyAtPayPal() {
        // With PayPal as the method, submit needs no comment and shows instructions for cancelling
        // at PayPal.
        CurrentPlan.subsMethod = "Paypal";
        CancelSubscription cancel = Robolectric.buildActivity(CancelSubscription.class).setup().get();
        cancel.findViewById(R.id.btnSubmit).performClick();
        idle();
        // This dialog is the framework AlertDialog, not the androidx one that latestDialog casts
        // to.
        android.app.AlertDialog instructions = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.paypayl_cancell), message(instructions));
        instructions.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the instructions closes the screen.
        assertTrue(cancel.isFinishing());
    }
}
