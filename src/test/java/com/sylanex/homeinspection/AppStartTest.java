/*
 * Robolectric tests that start the app from its launcher entry and follow each in-app activity
 * start until none is left, then check which screen a given starting state leads to. launch
 * resolves the launcher activity through the package manager, start builds and sets up an activity
 * from an Intent, and follow keeps asking nextScreen for the next recorded start. Stored shared
 * values and granted permissions, set before launch, choose the route each test checks.
 */
package com.sylanex.homeinspection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sylanex.homeinspection.login.LoginActivity;
import com.sylanex.homeinspection.util.SharedValue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import standin.StandInServer;

/**
 * The start command (mvn -B test -Dtest=AppStartTest): starts the app as its launcher would, from the
 * manifest's MAIN/LAUNCHER activity with the stand-in server running, follows the started activities to the
 * screen the user lands on and prints that screen's title and visible texts.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class, so all three tests share one server.
        StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    /** Starts the launcher activity the package manager resolves for the app's package. */
    private static Activity launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ActivityInfo launcher = app.getPackageManager().resolveActivity(main, 0).activityInfo;
        // NEW_TASK is added, as a launcher would add it when starting the app.
        main.setClassName(launcher.packageName, launcher.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return start(main);
    }

    private static Activity start(Intent intent) throws Exception {
        // The class named in the Intent is loaded by reflection; asSubclass fails at once if it
        // isn't an Activity.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, postCreate, resume and visible, so the screen's start-up code
        // has run before its started intents are read.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Follows the app's activities started from this one to the screen the user lands on. */
    private static Activity follow(Activity activity) throws Exception {
        Intent next;
        // Stops only when a screen starts no further activity of the app's package.
        while ((next = nextScreen(activity)) != null) {
            activity = start(next);
        }
        return activity;
    }

    /** The app's next started activity; others, such as the system's permission request, are passed over. */
    private static Intent nextScreen(Activity activity) {
        // Runs the main-looper tasks due now, so starts posted during start-up are recorded before
        // the list is read.
        ShadowLooper.idleMainLooper();
        Intent intent;
        // Each call removes one recorded Intent; those of other packages, or with no component,
        // are dropped and the loop goes on.
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(activity.getPackageName())) {
                return intent;
            }
        }
        return null;
    }

    private static String describe(Activity screen) {
        // The support action bar's title is preferred where there is one, since it can differ from
        // the activity's own title.
        CharSequence title = screen instanceof AppCompatActivity && ((AppCompatActivity) screen).getSupportActionBar() != null
                ? ((AppCompatActivity) screen).getSupportActionBar().getTitle() : screen.getTitle();
        StringBuilder out = new StringBuilder("Screen: " + screen.getClass().getName() + "\nTitle: " + title + "\n");
        texts(screen.findViewById(android.R.id.content), out);
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        // isShown is false when the view or any ancestor is hidden, so returning here also skips
        // its children.
        if (!view.isShown()) {
            return;
        }
        // EditText is tested before TextView because it is a TextView; typed text wins over the
        // hint.
        if (view instanceof EditText) {
            EditText field = (EditText) view;
            if (field.length() > 0) {
                out.append("  Field: ").append(field.getText()).append('\n');
            } else if (field.getHint() != null) {
                out.append("  Hint: ").append(field.getHint()).append('\n');
            }
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            // Button is also a TextView, so it is told apart only by its label.
            out.append(view instanceof Button ? "  Button: " : "  Text: ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void aNewUserLandsOnTheLoginScreen() throws Exception {
        // Granted in advance, unlike the denial test, where the launcher screen asks for it with
        // request code 113.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.GET_ACCOUNTS);

        Activity screen = follow(launch());

        assertTrue(screen instanceof LoginActivity);
        System.out.println(describe(screen));
    }

    @Test
    public void aSignedInUserLandsOnTheHomeScreen() throws Exception {
        SharedValue shared = new SharedValue(RuntimeEnvironment.getApplication());
        // With an email stored and skipLogin true, the route is expected to end on MainActivity
        // rather than the login screen.
        shared.setValue("userEmail", "start.signed.in@home.example");
        shared.setBoolean("skipLogin", true);

        assertTrue(follow(launch()) instanceof MainActivity);
    }

    @Test
    public void aDeniedAccountsPermissionStillLeadsToTheLoginScreen() throws Exception {
        Activity splash = launch();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(113, request.requestCode);

        // Delivers the result as the system would after a denial: the same permissions, with one
        // DENIED entry.
        splash.onRequestPermissionsResult(113, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});

        // Following from the launcher activity itself picks up what it starts after the denial.
        assertTrue(follow(splash) instanceof LoginActivity);
    }
}
