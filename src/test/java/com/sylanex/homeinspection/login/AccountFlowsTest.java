/*
 * Drives the app's sign-up, login, session and library screens under Robolectric, then checks what
 * the screens show and what the server holds afterwards. Each test builds activities, types into
 * their fields and clicks their buttons. It then polls with waitUntil, which idles the main looper
 * so queued replies run, until a dialog, a finishing activity or a server value appears. Server
 * state is read back over OkHttp through post, loginActivity and serverRows, which all go through
 * call. One server serves the whole class, setUp resets device values and the Firebase sign-in
 * before each test, and wipeApp empties local storage to act as a second install.
 */
package com.sylanex.homeinspection.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.stepstone.stepper.StepperLayout;
import com.sylanex.homeinspection.MainActivity;
import com.sylanex.homeinspection.R;
import com.sylanex.homeinspection.account.Account;
import com.sylanex.homeinspection.checklist.ChecklistDB1;
import com.sylanex.homeinspection.checklist.inspection_form.ChecklistActivity;
import com.sylanex.homeinspection.inspection.new_inspection.NewInspectionActivity;
import com.sylanex.homeinspection.inspection.new_inspection.Step1;
import com.sylanex.homeinspection.property.Home_Property;
import com.sylanex.homeinspection.property.PropertyDB;
import com.sylanex.homeinspection.settings.SettingDB;
import com.sylanex.homeinspection.subscription.FlexiPlan;
import com.sylanex.homeinspection.user_profile.UserDB;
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

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import standin.StandInServer;

/**
 * Sign-up, login and the session checks, driven through the app's screens against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountFlowsTest {

    /**
     * Typed into every sign-up and login form here and used for the direct Firebase accounts, so
     * logIn works for any user these tests create.
     */
    private static final String PASSWORD = "secret42";
    /** Tells this run's users apart, should the server answering be one that earlier runs used too. */
    private static final String RUN = Long.toString(System.currentTimeMillis(), 36);
    /**
     * One client for all direct server reads and writes; its calls run synchronously on the test
     * thread.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Application context, set again in setUp before each test and used by wipeApp and the
     * database helpers.
     */
    private Context app;

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the whole class, so all tests share its rows; uniqueEmail keeps one
        // test's users out of another's way.
        StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // What a phone has and Robolectric leaves unset.
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkCountryIso("us");
        // A fixed Android ID, so every screen in a test reads the same device id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        // Drops any Firebase user left signed in by an earlier test.
        FirebaseAuth.getInstance().signOut();
    }

    @Test
    public void signUpThenLogInOnAFreshAppPullsProfileSettingsAndProperty() {
        String email = uniqueEmail("fresh");
        // After signUp this app holds the user's session on the server.
        signUp("Fay Fresh", email);
        // The user logs out on the first device, which frees the session.
        Activity account = Robolectric.buildActivity(Account.class).setup().get();
        // The logout confirmation is an AppCompat AlertDialog, and its positive button confirms
        // it.
        account.findViewById(R.id.logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // An empty login_activity on the server is taken here as no device holding the session.
        waitUntil("the session is freed", () -> loginActivity(email).isEmpty());

        wipeApp();
        // The wiped app has no local rows, so anything MainActivity shows later must have come
        // from the server.
        LoginActivity login = logIn(email);
        waitUntil("login finishes", login::isFinishing);
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Login keeps its session stamp locally under login_activity; the test waits for the
        // server to hold the same stamp before it starts MainActivity.
        String stamp = new SharedValue(app).getValue("login_activity", "");
        waitUntil("the session stamp reaches the server", () -> loginActivity(email).equals(stamp));

        Robolectric.buildActivity(MainActivity.class, main).setup();
        // Fresh helpers are made on each poll so every check reads the database as it is now.
        waitUntil("profile, settings and property are pulled", () ->
                "Fay Fresh".equals(new UserDB(app).getUserProfileModel().getInspector_name())
                        && "PIM".equals(new SettingDB(app).getSetting().getReport_prefix())
                        && new PropertyDB(app).getAllPropertyList().size() == 1);
        Home_Property sample = new PropertyDB(app).getAllPropertyList().get(0);
        assertEquals("Sample - 227 Terry Lane", sample.getProperty_address());
        assertEquals("1000", new SettingDB(app).getSetting().getReport_start_no());
        // offline_date reads as the default "1" until the session check stores a value, so any
        // other value means the check ran and passed.
        waitUntil("the session check passes", () -> !new SharedValue(app).getValue("offline_date", "1").equals("1"));
        // With matching stamps, no dialog showing the yhb text may be up.
        assertNull(dialogSaying(R.string.yhb));
    }

    @Test
    public void secondLoginIsRefusedUntilTheFirstSessionIsFreed() {
        String email = uniqueEmail("twice");
        signUp("Tom Twice", email);
        // The first sign-up still holds the session, so this login runs into it.
        wipeApp();

        LoginActivity login = logIn(email);
        waitUntil("the logged-in-elsewhere alert", () -> dialogSaying(R.string.yes1) != null);
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());

        ((android.app.AlertDialog) dialogSaying(R.string.yes1)).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        waitUntil("the first session is freed", () -> loginActivity(email).isEmpty());
        // The same screen, with its fields still filled, tries again once the server shows no
        // session.
        login.findViewById(R.id.btn_login).performClick();
        waitUntil("login finishes", login::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordIsRefused() {
        String email = uniqueEmail("wrong");
        signUp("Will Wrong", email);
        wipeApp();

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText("not-the-password");
        login.findViewById(R.id.btn_login).performClick();
        waitUntil("the failed alert", () -> dialogSaying(R.string.check_your_email) != null);
        assertFalse(login.isFinishing());
    }

    @Test
    public void loginWithoutAnAccountRowDoesNotLockTheScreen() {
        // A Firebase account whose sign-up never reached the server.
        String email = uniqueEmail("norow");
        // No insertLogin1 post is made, so the server has no account row for this email.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, PASSWORD);
        FirebaseAuth.getInstance().signOut();

        LoginActivity login = logIn(email);
        // Right after the click the latest dialog is the login progress dialog; it must close
        // again with no next screen started.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        waitUntil("the progress dialog closes", () -> !progress.isShowing());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void newGoogleUserGetsALongPasswordThatSignsIn() {
        String email = uniqueEmail("google");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Hands the screen a picker result with the email as the account name, as if a Google
        // account had been picked.
        login.onActivityResult(9002, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, email));
        waitUntil("sign-up finishes", login::isFinishing);

        // The generated password is read from the pin field of the user's first getLogin row.
        String pin = JsonParser.parseString(post("https://webapi.example/home.asmx/getLogin", "user", email))
                .getAsJsonArray().get(0).getAsJsonObject().get("pin").getAsString();
        // The pin is passed as the failure message, so a short one shows in the report.
        assertTrue(pin, pin.length() >= 16);
        assertTrue(FirebaseAuth.getInstance().signInWithEmailAndPassword(email, pin).isSuccessful());
    }

    @Test
    public void signUpWithATakenEmailIsRefused() {
        String email = uniqueEmail("taken");
        signUp("Tia Taken", email);
        wipeApp();

        // Same email with a new name on a wiped app, so the refusal can only come from the
        // existing account.
        SignupActivity signup = fillSignUp("Tia Again", email);
        waitUntil("the email-used alert", () -> dialogSaying(R.string.email_used) != null);
        assertFalse(signup.isFinishing());
    }

    @Test
    public void blockedUserGetsTheBlockAlert() {
        String email = uniqueEmail("blocked");
        // An account the admin has blocked.
        post("https://service.example/home.asmx/insertLogin1", "id", email, "emailid", email, "name", "Bea Blocked",
                "device_id", "", "user_block", "Yes", "pin", PASSWORD, "apple_id", "No", "mobile", "No",
                "sign_up_source", "Email Android");
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, PASSWORD);
        FirebaseAuth.getInstance().signOut();

        LoginActivity login = logIn(email);
        waitUntil("login finishes", login::isFinishing);
        Intent main = shadowOf(login).getNextStartedActivity();
        String stamp = new SharedValue(app).getValue("login_activity", "");
        waitUntil("the session stamp reaches the server", () -> loginActivity(email).equals(stamp));

        Robolectric.buildActivity(MainActivity.class, main).setup();
        waitUntil("the block alert", () -> dialogSaying(R.string.you_are_blocked_contact) != null);
        // The block is also kept locally under admin_blocked.
        assertEquals("Yes", new SharedValue(app).getValue("admin_blocked", "No"));

        // The next start shows it at once and wires no button.
        ShadowDialog.reset();
        // Earlier dialogs were cleared, so the alert found now comes from this second start.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertNotNull(dialogSaying(R.string.you_are_blocked_contact));
        assertFalse(again.findViewById(R.id.btn1).hasOnClickListeners());
    }

    @Test
    public void newUserGetsTheSubscriptionAlert() {
        // The Intent returned by signUp is the one SignupActivity started, passed on as
        // MainActivity's launch intent.
        Intent main = signUp("Nia New", uniqueEmail("new"));

        MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        waitUntil("the subscription alert", () -> dialogWith(R.id.btnSubscribe) != null);
        assertEquals("New", new SharedValue(app).getValue("status", "New"));
        // The Subscribe button sits in the custom dialog's own layout and leads to FlexiPlan.
        dialogWith(R.id.btnSubscribe).findViewById(R.id.btnSubscribe).performClick();
        assertEquals(FlexiPlan.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertNull(dialogSaying(R.string.yhb));
    }

    @Test
    public void freshSignUpPullsTheLibraryTemplates() {
        Intent main = signUp("Lia Library", uniqueEmail("library"));
        Robolectric.buildActivity(MainActivity.class, main).setup();
        // Two default groups are expected once MainActivity has pulled the library.
        waitUntil("the library is pulled", () -> new ChecklistDB1(app).getDefaultGroup().size() == 2);

        Activity library = Robolectric.buildActivity(ChecklistActivity.class,
                new Intent(app, ChecklistActivity.class).putExtra("source", "library")).setup().get();
        RecyclerView rows = library.findViewById(R.id.mlistView);
        // RecyclerView makes no view holders before measure and layout, and
        // findViewHolderForAdapterPosition would return null. 1000 by 2000 leaves room for both
        // rows.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 2000);
        assertEquals("Standard Home", ((TextView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv2)).getText().toString());
        assertEquals("Condominium Unit", ((TextView) rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv2)).getText().toString());

        NewInspectionActivity inspection = Robolectric.buildActivity(NewInspectionActivity.class,
                new Intent(app, NewInspectionActivity.class).putExtra("origin", "new").putExtra("edit_report", "no")).setup().get();
        inspection.findViewById(R.id.tv_template).performClick();
        // Runs the work queued by the template click, so the picker dialog exists before it is
        // read.
        ShadowLooper.idleMainLooper();
        RecyclerView templates = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        templates.measure(0, 0);
        templates.layout(0, 0, 1000, 2000);
        // Picks the first template in the list.
        templates.findViewHolderForAdapterPosition(0).itemView.performClick();
        ((EditText) inspection.findViewById(R.id.et_client)).setText("Lia Library");
        // With a template picked and a client typed, Next moves the stepper from position 0 to 1.
        inspection.findViewById(R.id.ms_stepNextButton).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, ((StepperLayout) inspection.findViewById(R.id.stepperLayout)).getCurrentStepPosition());
        // Static field read after the pick; the chosen library template's id starts with lib-, and
        // the id is the failure message.
        assertTrue(Step1.TEMPLATE_ID, Step1.TEMPLATE_ID.startsWith("lib-"));
    }

    public static String uniqueEmail(String name) {
        return "flows." + name + "." + RUN + "@home.example";
    }

    /** Signs up through SignupActivity and waits until its pushes and its session stamp reached the server. */
    public static Intent signUp(String name, String email) {
        SignupActivity signup = fillSignUp(name, email);
        waitUntil("sign-up finishes", signup::isFinishing);
        // Waits for a non-empty login_activity and exactly one row in each of Home_User,
        // Home_Settings and Home_Property, so callers never see a half-finished sign-up.
        waitUntil("sign-up reaches the server", () -> !loginActivity(email).isEmpty()
                && serverRows("Home_User", "id", email).size() == 1
                && serverRows("Home_Settings", "id", email).size() == 1
                && serverRows("Home_Property", "master_email", email).size() == 1);
        // The intent SignupActivity started next, which callers pass to MainActivity.
        return shadowOf(signup).getNextStartedActivity();
    }

    /**
     * Fills the form and clicks without waiting, so tests that expect a refusal can look for the
     * alert instead.
     */
    private static SignupActivity fillSignUp(String name, String email) {
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
        ((EditText) signup.findViewById(R.id.inputName)).setText(name);
        ((EditText) signup.findViewById(R.id.email)).setText(email);
        ((EditText) signup.findViewById(R.id.password1)).setText(PASSWORD);
        signup.findViewById(R.id.sign_up_button).performClick();
        return signup;
    }

    /**
     * The login form filled with PASSWORD; it returns the screen so callers can wait for it to
     * finish or for a dialog.
     */
    private static LoginActivity logIn(String email) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(PASSWORD);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    /** What a fresh install (or a second device) starts from: no local databases, no PIM preferences. */
    private void wipeApp() {
        // Deletes every database the app has created, whatever its name.
        for (String database : app.databaseList()) {
            app.deleteDatabase(database);
        }
        // commit writes the cleared preferences before returning, so the next screen reads them
        // empty.
        app.getSharedPreferences("PIM", Context.MODE_PRIVATE).edit().clear().commit();
        FirebaseAuth.getInstance().signOut();
    }

    /** A shown dialog with this message, or null. */
    private static Dialog dialogSaying(int message) {
        // Compares the exact resource text with the dialog's android.R.id.message view. Unlike
        // alertSaying in LoginFailuresTest, it does not check isShowing.
        String text = RuntimeEnvironment.getApplication().getString(message);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView view = dialog.findViewById(android.R.id.message);
            if (view != null && text.contentEquals(view.getText())) {
                return dialog;
            }
        }
        return null;
    }

    /** A shown dialog holding a view with this id, or null. */
    private static Dialog dialogWith(int viewId) {
        // First dialog whose layout holds the view id; this finds custom-layout dialogs that have
        // no message view.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(viewId) != null) {
                return dialog;
            }
        }
        return null;
    }

    /** Idles the main looper (where Volley and the sign-in tasks deliver) until done, for at most 10 s. */
    public static void waitUntil(String what, BooleanSupplier done) {
        // Example: a condition that becomes true on the fourth check returns after three idles and
        // about 60 ms of sleep. One still false after 10 000 ms fails the test.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting until " + what);
            }
            // Runs queued main-thread work, then sleeps 20 ms so network threads can post their
            // replies.
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        // One more idle after success, so work posted with the reply runs before the caller
        // asserts.
        ShadowLooper.idleMainLooper();
    }

    /** The server's login_activity for this user. */
    private static String loginActivity(String email) {
        // Reads only the first row of getLogin's array; an empty array throws, which ends the
        // waiting test with an error.
        return JsonParser.parseString(post("https://webapi.example/home.asmx/getLogin", "user", email))
                .getAsJsonArray().get(0).getAsJsonObject().get("login_activity").getAsString();
    }

    /** The server's rows of a table whose field equals the value. */
    public static JsonArray serverRows(String table, String field, String value) {
        // Example: ("Home_User", "id", "a@b") asks for $filter=id eq 'a@b', and HttpUrl
        // percent-encodes the spaces and quotes.
        HttpUrl url = HttpUrl.get("https://mobileapp.example/tables/" + table).newBuilder()
                .addQueryParameter("$filter", field + " eq '" + value + "'").build();
        return JsonParser.parseString(call(new Request.Builder().url(url).build())).getAsJsonArray();
    }

    private static String post(String url, String... fields) {
        FormBody.Builder form = new FormBody.Builder();
        // fields alternate name and value, so ("user", email) sends user=email; an odd count
        // throws on the last index.
        for (int i = 0; i < fields.length; i += 2) {
            form.add(fields[i], fields[i + 1]);
        }
        return call(new Request.Builder().url(url).post(form.build()).build());
    }

    private static String call(Request request) {
        // The response is closed by try-with-resources, and the body is returned whatever the
        // status. IO failures become unchecked so lambdas passed to waitUntil can call this.
        try (Response response = client.newCall(request).execute()) {
            return response.body().string();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
