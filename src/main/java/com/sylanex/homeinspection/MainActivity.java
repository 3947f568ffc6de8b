/*
 * Runs the app's home screen. On creation it checks the network, starts background requests that
 * refresh the cached subscription, block and login state, and logs the user out if more than seven
 * days have passed since the last confirmed online login check. It then wires six feature tiles
 * and two service order tiles, starts the local data sync and sets up the bottom navigation. Five
 * of the six feature tiles read the cached "status" value and the profile pay flag on every tap,
 * so access follows whatever the latest response stored. The subscription path first asks the
 * server; for plans billed through Google Play it then queries Play Billing and posts the resolved
 * status and period back to the server. The remaining dialogs either lead to the subscribe,
 * contact or login screens or clear the signed-in state, including the static CurrentPlan fields.
 */
package com.sylanex.homeinspection;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.codemybrainsout.ratingdialog.RatingDialog;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.auth.FirebaseAuth;
import com.sylanex.homeinspection.Schedule.ScheduleDB;
import com.sylanex.homeinspection.Schedule.ScheduleList;
import com.sylanex.homeinspection.account.Account;
import com.sylanex.homeinspection.account.ContactUs;
import com.sylanex.homeinspection.checklist.ChecklistDB1;
import com.sylanex.homeinspection.checklist.ChecklistDB2;
import com.sylanex.homeinspection.checklist.ChecklistDB3;
import com.sylanex.homeinspection.checklist.inspection_form.ChecklistHome;
import com.sylanex.homeinspection.comments.CommentDB;
import com.sylanex.homeinspection.comments.CommentList;
import com.sylanex.homeinspection.inspection.DashboardDB;
import com.sylanex.homeinspection.inspection.TabMainActivity;
import com.sylanex.homeinspection.login.LoginActivity;
import com.sylanex.homeinspection.property.PropertyDB;
import com.sylanex.homeinspection.property.PropertyList;
import com.sylanex.homeinspection.service_order.SOHome;
import com.sylanex.homeinspection.service_order.ServiceOrderDB;
import com.sylanex.homeinspection.service_order.service_task.SOTaskDB;
import com.sylanex.homeinspection.settings.ReportSettingActivity;
import com.sylanex.homeinspection.settings.SettingDB;
import com.sylanex.homeinspection.subscription.CurrentPlan;
import com.sylanex.homeinspection.subscription.FlexiPlan;
import com.sylanex.homeinspection.user_profile.UserDB;
import com.sylanex.homeinspection.util.BaseActivity;
import com.sylanex.homeinspection.util.BottomNavigationViewHelper;
import com.sylanex.homeinspection.util.MakeDirectory;
import com.sylanex.homeinspection.util.NetworkCheck;
import com.sylanex.homeinspection.util.SharedValue;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Home screen activity. It keeps the tile views, the Firebase and Google sign-in clients used when
 * signing out, the cached block flag and the double-back state.
 */
public class MainActivity extends BaseActivity {

    /**
     * Feature tiles, named by the screens they start: btn1 and btn2 open TabMainActivity, btn3
     * ReportSettingActivity, btn4 CommentList, btn5 PropertyList and btn6 ChecklistHome.
     */
    LinearLayout btn1, btn2, btn3, btn4, btn5, btn6;
    /**
     * Service order tiles. Both open SOHome unless the cached plan_name is Starter, in which case
     * upgradeAlert is shown instead.
     */
    LinearLayout order1, order2;
    NetworkCheck networkCheck;
    /**
     * Email read from SharedValue in onCreate. It is the parameter of the login check, the last
     * line of the upgrade email body and the masterEmail field of the Play subscription update. It
     * is null when no user is stored.
     */
    String masterEmail;

    ImageView imgLogo;

    /**
     * Created at the top of onCreate because appUpgrade, which runs further down, dereferences it.
     */
    AppUpdateManager mAppUpdateManager; // App upgrade
    private FirebaseAuth mAuth;
    private GoogleSignInClient mGoogleSignInClient;
    SharedValue sharedValue;
    /**
     * Cached block flag. onCreate loads it from SharedValue with a default of "No", and a matching
     * login response overwrites it. Only "Yes", in any letter case, triggers adminBlockAlert.
     */
    private String adminBlocked = "";
    /**
     * Set to true by the first back press and reset to false by a runnable posted 2000 ms later. A
     * second press while it is still true closes the app's task.
     */
    boolean doubleBackToExitPressedOnce = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_main);

        mAppUpdateManager = AppUpdateManagerFactory.create(this);
        // The key-value store behind the subscription, block, login and offline checks. It must
        // exist before the reads a few lines below.
        sharedValue = new SharedValue(MainActivity.this);
        networkCheck = new NetworkCheck(MainActivity.this);

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.detectFileUriExposure();
        }

        // Asks for an ID token for the configured web client plus the email. In this class the
        // resulting client is only used to sign out in offline_Logout.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        // The Firebase auth instance is signed out both in loggedOutAlert and in offline_Logout.
        mAuth = FirebaseAuth.getInstance();

        // These reads happen before any network response arrives, so the block check below uses
        // the value saved on an earlier launch. The login request started below may replace the
        // flag later.
        adminBlocked = sharedValue.getValue("admin_blocked", "No");
        masterEmail = sharedValue.getValue("userEmail", null);

        // From Android 13 onward, posting notifications needs a runtime grant. The request uses
        // code 101, and onCreate carries on without waiting for the answer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(MainActivity.this,
                    android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(MainActivity.this,
                        new String[]{android.Manifest.permission.POST_NOTIFICATIONS
                        },
                        101);
            }
        }

        // When online, the three requests run asynchronously, so the rest of onCreate runs before
        // their responses arrive. A cached block returns early. That leaves every tile without a
        // listener, skips syncData and skips the bottom navigation setup, so only the
        // non-cancelable block dialog is usable. When offline, an alert is shown and setup
        // continues on cached values.
        if (networkCheck.isNetworkAvailable()) {
            checkSubscriptionDetails();
            getLoginDetail(masterEmail);
            appUpgrade();
            if (adminBlocked.equalsIgnoreCase("Yes")) {
                adminBlockAlert();
                return;
            }
        } else {
            alertDialog(getString(R.string.network_toast));
        }

        // Offline logout
        String offlineCheck = sharedValue.getValue("offline_date", "1");
        // The default "1" means no online login check has ever stored a time. Otherwise the stored
        // time is moved forward seven days, and if the result is still before now the user is
        // logged out. Example: a stamp from eight days ago plus seven days lands one day ago,
        // which is before now, so offline_Logout runs. A stamp from six days ago lands tomorrow,
        // so nothing happens.
        if (!offlineCheck.equals("1")) {
            Date currentDate = Calendar.getInstance().getTime();
            // Locale.ENGLISH keeps the MMM month abbreviation and the AM/PM marker the same as
            // what getLoginDetail writes, whatever the device language.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
            Date date = null;
            try {
                date = simpleDateFormat.parse(offlineCheck);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            c.add(Calendar.DAY_OF_YEAR, 7);

            if (c.getTime().before(currentDate)) {
                // The dialog is asynchronous, so onCreate still wires the whole screen behind it.
                // The activity only closes when OK is tapped.
                offline_Logout();
            }
        }

        btn1 = findViewById(R.id.btn1);
        btn2 = findViewById(R.id.btn2);
        btn3 = findViewById(R.id.btn3);
        btn4 = findViewById(R.id.btn4);
        btn5 = findViewById(R.id.btn5);
        btn6 = findViewById(R.id.btn6);
        order1 = findViewById(R.id.order1);
        order2 = findViewById(R.id.order2);

        imgLogo = findViewById(R.id.imgLogo);

        // Rating dialog
        starRatingDialog(7);

        /**
         * Logo click
         */
        imgLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the fixed web page in whichever app the system picks for ACTION_VIEW on
                // that URI.
                Uri uri = Uri.parse("https://www.vendor.example/");
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
        });

        /**
         * Start new inspection
         */
        btn1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Gate shared by five of the six feature tiles. The pay flag is read from UserDB
                // and the status from SharedValue on every tap, so a status stored by a later
                // subscription response takes effect without reopening the screen. payAlert
                // appears only when the status is not Active and the pay flag is exactly "1".
                // Example: status New (the default) with pay flag "0" opens the screen, and status
                // Active opens it whatever the pay flag is.
                String payFlag = new UserDB(MainActivity.this).getUserProfileModel().getPay_flag();
                String status = sharedValue.getValue("status", "New");

                if (!status.equalsIgnoreCase("Active")) {
                    if (payFlag != null && payFlag.equals("1")) {
                        payAlert();
                    } else {
                        Intent mainIntent = new Intent(getApplicationContext(), TabMainActivity.class);
                        // The origin extra "new" is the only difference from the btn2 launch of
                        // the same activity.
                        mainIntent.putExtra("origin", "new");
                        startActivity(mainIntent);
                    }
                } else {
                    Intent mainIntent = new Intent(getApplicationContext(), TabMainActivity.class);
                    mainIntent.putExtra("origin", "new");
                    startActivity(mainIntent);
                }
            }
        });

        /**
         * Manage previous inspection
         */
        btn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same gate as btn1. This launch of TabMainActivity carries no origin extra.
                String payFlag = new UserDB(MainActivity.this).getUserProfileModel().getPay_flag();
                String status = sharedValue.getValue("status", "New");

                if (!status.equalsIgnoreCase("Active")) {
                    if (payFlag != null && payFlag.equals("1")) {
                        payAlert();
                    } else {
                        Intent cIntent = new Intent(getApplicationContext(), TabMainActivity.class);
                        startActivity(cIntent);
                    }
                } else {
                    Intent cIntent = new Intent(getApplicationContext(), TabMainActivity.class);
                    startActivity(cIntent);
                }
            }
        });

        /**
         * Report settings
         */
        btn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same gate as btn1, placed in front of ReportSettingActivity.
                String payFlag = new UserDB(MainActivity.this).getUserProfileModel().getPay_flag();
                String status = sharedValue.getValue("status", "New");

                if (!status.equalsIgnoreCase("Active")) {
                    if (payFlag != null && payFlag.equals("1")) {
                        payAlert();
                    } else {
                        Intent particularIntent = new Intent(getApplicationContext(), ReportSettingActivity.class);
                        startActivity(particularIntent);
                    }
                } else {
                    Intent particularIntent = new Intent(getApplicationContext(), ReportSettingActivity.class);
                    startActivity(particularIntent);
                }
            }
        });

        /**
         * Comments
         */
        btn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comments tile is the only feature tile that opens without checking the
                // status or the pay flag.
                startActivity(new Intent(MainActivity.this, CommentList.class));
            }
        });

        /**
         * Property list
         */
        btn5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same gate as btn1. PropertyList receives value "view", just as btn6 passes it to
                // ChecklistHome.
                String payFlag = new UserDB(MainActivity.this).getUserProfileModel().getPay_flag();
                String status = sharedValue.getValue("status", "New");

                if (!status.equalsIgnoreCase("Active")) {
                    if (payFlag != null && payFlag.equals("1")) {
                        payAlert();
                    } else {
                        Intent propertyView = new Intent(getApplicationContext(), PropertyList.class);
                        propertyView.putExtra("value", "view");
                        startActivity(propertyView);
                    }
                } else {
                    Intent propertyView = new Intent(getApplicationContext(), PropertyList.class);
                    propertyView.putExtra("value", "view");
                    startActivity(propertyView);
                }
            }
        });

        /**
         * Manage templates
         */
        btn6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same gate as btn1, placed in front of ChecklistHome.
                String payFlag = new UserDB(MainActivity.this).getUserProfileModel().getPay_flag();
                String status = sharedValue.getValue("status", "New");

                if (!status.equalsIgnoreCase("Active")) {
                    if (payFlag != null && payFlag.equals("1")) {
                        payAlert();
                    } else {
                        Intent particularIntent = new Intent(getApplicationContext(), ChecklistHome.class);
                        particularIntent.putExtra("value", "view");
                        startActivity(particularIntent);

                    }
                } else {
                    Intent particularIntent = new Intent(getApplicationContext(), ChecklistHome.class);
                    particularIntent.putExtra("value", "view");
                    startActivity(particularIntent);
                }
            }
        });

        /**
         * Create new order
         */
        order1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The order tiles check the plan name instead of the status gate. Only Starter, in
                // any letter case, is refused. The default "none", used before any subscription
                // response has been stored, lets the user through.
                String planName = sharedValue.getValue("plan_name", "none");

                if (planName.equalsIgnoreCase("Starter")) {
                    upgradeAlert();
                } else {
                    Intent soIntent = new Intent(getApplicationContext(), SOHome.class);
                    // The origin extra "new" is the only difference from the order2 launch of
                    // SOHome.
                    soIntent.putExtra("origin", "new");
                    startActivity(soIntent);
                }
            }
        });

        /**
         * Manage orders
         */
        order2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String planName = sharedValue.getValue("plan_name", "none");

                if (planName.equalsIgnoreCase("Starter")) {
                    upgradeAlert();
                } else {
                    Intent soIntent = new Intent(getApplicationContext(), SOHome.class);
                    startActivity(soIntent);
                }
            }
        });

        // Sync data
        syncData();

        BottomNavigationView mBottomNavigation = findViewById(R.id.navigation);
        BottomNavigationViewHelper.removeShiftMode(mBottomNavigation);
        // Each handled item returns true so it shows as selected, and any other id returns false.
        // nav1 opens the guide sheet, nav2 the schedule list and nav3 the account screen.
        mBottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.nav1:
                        openBottomSheet();
                        return true;

                    case R.id.nav2:
                        startActivity(new Intent(MainActivity.this, ScheduleList.class));
                        return true;

                    case R.id.nav3:
                        Intent accountIntent = new Intent(MainActivity.this, Account.class);
                        startActivity(accountIntent);
                        return true;
                }
                return false;
            }
        });

    }

    /**
     * Builds a bottom sheet that offers two bundled guide PDFs. Each option dismisses the sheet
     * before demoPdf copies and opens its file.
     */
    private void openBottomSheet() {
        BottomSheetDialog bottomSheetDialog;
        // On below line we are inflating a layout file which we have created.
        View view = getLayoutInflater().inflate(R.layout.demo_bottom_sheet, null);

        // Creating a dialog for bottom sheet.
        bottomSheetDialog = new BottomSheetDialog(this);

        // Passing layout file to our dialog.
        bottomSheetDialog.setContentView(view);

        // Passing parent view for our bottom sheet.
        BottomSheetBehavior.from((View) view.getParent()).setState(BottomSheetBehavior.STATE_EXPANDED);
        // view.getParent() is only the sheet container once setContentView has run, which is why
        // these calls come after it. The sheet opens fully expanded with a peek height of 1000
        // pixels.
        BottomSheetBehavior.from((View) view.getParent()).setPeekHeight(1000);

        // Display the bottom sheet
        bottomSheetDialog.show();

        // ll1 leads to demo.pdf and ll2 to so.pdf in the app assets.
        LinearLayout demoLayout = view.findViewById(R.id.ll1);
        LinearLayout soLayout = view.findViewById(R.id.ll2);

        demoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetDialog.dismiss();
                // view pdf
                demoPdf("demo");
            }
        });

        soLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bottomSheetDialog.dismiss();
                // view pdf
                demoPdf("so");
            }
        });
    }

    /**
     * Shown when the plan is Starter. Because it is non-cancelable, only the two buttons close it:
     * Cancel just dismisses, and the positive button drafts an upgrade request email.
     */
    private void upgradeAlert() {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setMessage(R.string.subscribedHigher)
                .setTitle(R.string.upgrade_plan)
                .setCancelable(false)
                .setIcon(R.drawable.ic_info)
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(getString(R.string.upgrade_plan), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // ACTION_SENDTO with a bare mailto: URI limits the chooser to email apps,
                        // while the recipient, subject and body travel as extras. The body ends
                        // with masterEmail, which appears as the text null when no email is
                        // stored.
                        Intent contactSubs = new Intent(Intent.ACTION_SENDTO);
                        contactSubs.setData(Uri.parse("mailto:"));
                        contactSubs.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@vendor.example"});
                        contactSubs.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.upgrade_homeinspecto_plan));
                        String text = getString(R.string.hello) + "\n"
                                + getString(R.string.i_want_to_use_service_order_feature_so_need_to_upgrade_plan)
                                + "\n\n" + getString(R.string.please_upgrade_my_plan_to_professional)
                                + "\n" + getString(R.string.subscription_email) + " - " + masterEmail
                                + "\n\n" + getString(R.string.thank_you);
                        contactSubs.putExtra(Intent.EXTRA_TEXT, text);
                        startActivity(contactSubs);
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    private boolean checkUserData() {

        String payFlag = new UserDB(MainActivity.this).getUserProfileModel().getPay_flag();
        String status = sharedValue.getValue("status", "New");

        if (!status.equalsIgnoreCase("Active")) {
            if (payFlag != null && payFlag.equals("1")) {
                payAlert();
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }

    }

    /**
     * Trial-expired dialog used by the tile gate: Contact us opens ContactUs and Subscribe opens
     * FlexiPlan. Any exception while building or showing it is swallowed, so the tap then shows
     * nothing.
     */
    private void payAlert() {
        try {
            final MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(MainActivity.this);
            alertDialog.setMessage(R.string.to_unlock_more_features_please_subscribe_and_get_extended_14_days_trial);
            alertDialog.setTitle(getString(R.string.trial_expired));
            alertDialog.setIcon(R.drawable.ic_failed_alert);
            alertDialog.setCancelable(false);

            alertDialog.setPositiveButton(R.string.contact_us, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent contactIntent = new Intent(MainActivity.this, ContactUs.class);
                    startActivity(contactIntent);
                    dialog.dismiss();
                }
            });

            alertDialog.setNegativeButton(getString(R.string.subscribe), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent doneIntent = new Intent(MainActivity.this, FlexiPlan.class);
                    startActivity(doneIntent);
                    dialog.dismiss();
                }
            });
            alertDialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Rate dialog
     */
    private void starRatingDialog(int session) {
        // Threshold 3 and session 7 are passed to the rating library, which decides whether this
        // launch shows the dialog and which listener fires. The listeners only dismiss the dialog
        // or open the app's store page. The submitted feedback text is not used.
        new RatingDialog.Builder(this)
                .threshold(3)
                .session(session)
                .title(getResources().getString(R.string.rating_title))
                .titleTextColor(R.color.black)
                .positiveButtonText(getString(R.string.not_now))
                .negativeButtonText(getString(R.string.never))
                .positiveButtonTextColor(R.color.black)
                .negativeButtonTextColor(R.color.black)
                .formTitle(getString(R.string.submit_feedback))
                .formHint(getString(R.string.tell_us_where_we_can_improve))
                .formSubmitText(getString(R.string.submit))
                .formCancelText(getString(R.string.cancel))
                .ratingBarColor(R.color.blue)
                .onThresholdCleared(new RatingDialog.Builder.RatingThresholdClearedListener() {
                    @Override
                    public void onThresholdCleared(RatingDialog ratingDialog, float rating, boolean thresholdCleared) {
                        ratingDialog.dismiss();
                    }
                })
                .onRatingBarFormSumbit(new RatingDialog.Builder.RatingDialogFormListener() {
                    @Override
                    public void onFormSubmitted(String feedback) {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.sylanex.homeinspection")));
                    }
                })
                .onThresholdCleared(new RatingDialog.Builder.RatingThresholdClearedListener() {
                    @Override
                    public void onThresholdCleared(RatingDialog ratingDialog, float rating, boolean thresholdCleared) {
                        //open play store for app rating
                        ratingDialog.dismiss();
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.sylanex.homeinspection")));
                    }
                })
                .build()
                .show();
    }

    /**
     * Alert dialog
     */
    private void alertDialog(String message) {
        // Generic one-button alert. In this class it only shows the no-network message from
        // onCreate.
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setMessage(message)
                .setTitle(R.string.alert)
                .setIcon(R.drawable.ic_failed_alert)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();

    }

    /**
     * Admin block alert
     */
    private void adminBlockAlert() {
        // Block dialog. It is non-cancelable and has a single button that opens FlexiPlan and
        // finishes this activity, so going back from there does not return to this screen.
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setMessage(R.string.you_are_blocked_contact)
                .setTitle(R.string.alert)
                .setIcon(R.drawable.ic_failed_alert)
                .setCancelable(false)
                .setPositiveButton(R.string.subscribe_now, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent subscribe = new Intent(MainActivity.this, FlexiPlan.class);
                        startActivity(subscribe);
                        MainActivity.this.finish();
                        dialog.dismiss();
                    }
                });

        builder.show();
    }

    /**
     * Inactive user alert
     */
    private void inactiveAlert() {

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
        builder.setMessage(R.string.inactive_alert)
                .setTitle(R.string.alert)
                .setIcon(R.drawable.ic_failed_alert)
                .setCancelable(false)
                .setPositiveButton(R.string.subscribe_now, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent subscribe = new Intent(MainActivity.this, FlexiPlan.class);
                        startActivity(subscribe);
                        MainActivity.this.finish();
                        dialog.dismiss();
                    }
                });
        builder.show();

    }

    /**
     * Check subscription details
     */
    private void checkSubscriptionDetails() {

        // The email comes from the PIM preferences here, whereas getLoginDetail uses masterEmail
        // read through SharedValue.
        SharedPreferences getEmail = getSharedPreferences("PIM", Context.MODE_PRIVATE);
        String userEmail = getEmail.getString("userEmail", null);
        StringRequest request = new StringRequest(Request.Method.POST,
                "https://webapi.vendor.example/home_subscription.asmx/getSubscription",

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        JSONArray jsonArray = null;
                        try {
                            jsonArray = new JSONArray(response);
                        } catch (
                                JSONException e) {
                            e.printStackTrace();
                        }

                        // Only the first object of the array is read. status, plan_name and
                        // subs_method are cached for the tile gates and the order tiles, and
                        // customer_id goes into the static CurrentPlan.customerID. A missing key
                        // throws JSONException, which shows the subscribe prompt; an empty array
                        // shows it too.
                        if (jsonArray.length() > 0) {
                            try {
                                String status = jsonArray.getJSONObject(0).getString("status");
                                String planName = jsonArray.getJSONObject(0).getString("plan_name");
                                String subsMethod = jsonArray.getJSONObject(0).getString("subs_method");
                                String startDate = jsonArray.getJSONObject(0).getString("start_date");
                                String nextDate = jsonArray.getJSONObject(0).getString("next_date");

                                sharedValue.setValue("status", status);
                                sharedValue.setValue("plan_name", planName);
                                sharedValue.setValue("subs_method", subsMethod);

                                String customer = jsonArray.getJSONObject(0).getString("customer_id");
                                CurrentPlan.customerID = customer;

                                // Subscriptions billed through Google Play are checked again
                                // against the device's purchases, which can overwrite the status
                                // just stored. Other billing methods rely on the server's status
                                // and prompt only when it is Inactive.
                                if (subsMethod.equals("Google Play")) {
                                    checkGooglePlaySubscription(startDate, nextDate);
                                } else {
                                    if (status.equalsIgnoreCase("Inactive")) {
                                        subscriptionAlert();
                                    }
                                }

                            } catch (JSONException e1) {
                                subscriptionAlert();
                            }
                        } else {
                            subscriptionAlert();
                        }
                    }
                },
                new Response.ErrorListener() {
                    // Network and server errors are ignored, so the status cached earlier stays in
                    // place.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Posting params to get subscription details json array
                Map<String, String> params = new HashMap<>();
                params.put("user", userEmail);
                return params;
            }
        };
        // Add the request to request queue
        request.setRetryPolicy(new DefaultRetryPolicy(10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(this).add(request);
    }

    /**
     * Connects to Play Billing and checks the purchases of the subscription product type. If setup
     * or the query does not return OK, nothing happens and the server values cached by
     * checkSubscriptionDetails remain. Only the first purchase in the list is examined.
     */
    private void checkGooglePlaySubscription(String start_date, String next_date) {

        // The builder requires a purchases-updated listener. This one does nothing because no
        // purchase flow is started here.
        BillingClient finalBillingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener((billingResult, list) -> { })
                .build();

        finalBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    finalBillingClient.queryPurchasesAsync(
                            QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                            (billingResult1, list) -> {
                                if (billingResult1.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                                    // A purchase that is not auto-renewing shows the prompt and
                                    // reports the server period as Inactive. When there is no
                                    // purchase at all, the prompt also shows, and Inactive is
                                    // stored here and again in updatePlaySubscription.
                                    if(list.size() > 0) {
                                        if(!list.get(0).isAutoRenewing()){
                                            subscriptionAlert();
                                        }
                                        updatePlaySubscription(start_date, next_date, list.get(0).isAutoRenewing());

                                    } else {
                                        subscriptionAlert();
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
     * Resolves the status and period to report for a Play subscription, stores the status locally,
     * then posts it. next_date is compared with the current time in seconds, so it must be a
     * decimal count of seconds since the epoch. Long.parseLong throws NumberFormatException for
     * anything else, and only the auto-renewing branch parses the value.
     */
    private void updatePlaySubscription(String start_date, String next_date, boolean isAutoRenewing) {

        long currentTimestamp = System.currentTimeMillis()/1000;
        // Thirty days in seconds: 60 × 60 × 24 × 30 = 2,592,000. The product fits in an int before
        // it is widened to long.
        long oneMonth = 60*60*24*30;

        // Each branch assigns these three exactly once, so they stay effectively final and the
        // anonymous request's getParams can read them.
        String final_start_date, final_end_date, status;

        if(isAutoRenewing){
            // An auto-renewing subscription whose next_date has passed is reported as renewed for
            // one period starting at that date. Example: next_date 1,700,000,000 with now at
            // 1,700,100,000 gives start 1,700,000,000 and end 1,702,592,000. If next_date is still
            // ahead, the server's start and next dates are sent unchanged.
            if(Long.parseLong(next_date) < currentTimestamp){
                final_start_date = next_date;
                final_end_date = ""+(Long.parseLong(next_date) + oneMonth);
                sharedValue.setValue("status", "Active");
                status = "Active";
            } else {
                final_start_date = start_date;
                final_end_date = next_date;
                sharedValue.setValue("status", "Active");
                status = "Active";
            }
        } else {
            final_start_date = start_date;
            final_end_date = next_date;
            status = "Inactive";
            sharedValue.setValue("status", "Inactive");
        }

        StringRequest request = new StringRequest(Request.Method.POST,
                "https://webapi.vendor.example/home_subscription.asmx/updatePlaySubscription",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                })
        {
            protected Map<String, String> getParams()
            {
                // Posting subscription update parameters
                Map<String, String> params = new HashMap<String, String>();

                // Volley calls getParams when it builds the request body, so masterEmail is read
                // then, not when this method runs.
                params.put("masterEmail", masterEmail);
                params.put("status", status);
                params.put("start_date", ""+final_start_date);
                params.put("end_date", ""+final_end_date);

                return params;
            }
        };

        // Add the request to request queue
        request.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The response and any error are ignored, so the local status set above stands either way.
        Volley.newRequestQueue(MainActivity.this).add(request);

    }

    /**
     * Login detail
     */
    private void getLoginDetail(String email) {

        String userEmail = email;

        StringRequest request = new StringRequest(Request.Method.POST,
                "https://webapi.vendor.example/home.asmx/getLogin",

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        JSONArray jsonArray = null;
                        try {
                            jsonArray = new JSONArray(response);
                        } catch (

                                JSONException e) {
                            e.printStackTrace();
                        }

                        // Only the first object is read. Once both keys are present, user_block is
                        // cached. The in-memory flag, the block alert and the offline stamp apply
                        // only when the server's login_activity equals the one saved locally in
                        // PIM; any difference leads to loggedOutAlert. A missing key is only
                        // logged.
                        if (jsonArray != null && jsonArray.length() > 0) {
                            try {
                                String userBlock = jsonArray.getJSONObject(0).getString("user_block");
                                String loginDetail = jsonArray.getJSONObject(0).getString("login_activity");

                                SharedPreferences sp = getSharedPreferences("PIM", Context.MODE_PRIVATE);
                                String localActivity = sp.getString("login_activity", "");

                                sharedValue.setValue("admin_blocked", userBlock);
                                if (localActivity.equalsIgnoreCase(loginDetail)) {

                                    adminBlocked = userBlock;
                                    if (adminBlocked.equalsIgnoreCase("Yes")) {
                                        adminBlockAlert();
                                    }

                                    Calendar now = Calendar.getInstance();
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MMM-yyyy hh:mm a", Locale.ENGLISH);
                                    String strDate = simpleDateFormat.format(now.getTime());
                                    // Records the time of this confirmed online check, in the same
                                    // pattern and locale that onCreate parses for the seven-day
                                    // offline limit.
                                    sharedValue.setValue("offline_date", strDate);

                                } else {
                                    loggedOutAlert();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Posting params to get login details json array
                Map<String, String> params = new HashMap<>();
                params.put("user", userEmail);
                return params;
            }
        };
        // Add the request to request queue
        request.setRetryPolicy(new DefaultRetryPolicy(10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(this).add(request);
    }

    /**
     * Forced logout after a login activity mismatch. It signs out of Firebase, resets the PIM
     * login keys, sets firstStart to true in the default preferences and empties the UserAccess,
     * subscription and propertylimit stores. It then shows a non-cancelable dialog whose OK opens
     * LoginActivity and finishes this screen.
     */
    private void loggedOutAlert() {

        mAuth.signOut();

        SharedPreferences sp = getSharedPreferences("PIM", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("skipLogin", false);
        editor.putBoolean("emplogin", false);
        editor.putString("userEmail", null);
        editor.putString("userName", null);
        editor.putString("user_block", null);
        editor.putString("inspectorsign", null);
        editor.putBoolean("syncdata", false);
        editor.putString("empemail", null);
        editor.putString("login_activity", "45678");
        editor.apply();

        // Reset first start flag
        SharedPreferences firstStart = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        SharedPreferences.Editor e = firstStart.edit();
        e.putBoolean("firstStart", true);
        e.apply();

        SharedPreferences sp1 = getSharedPreferences("UserAccess", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor1 = sp1.edit();
        editor1.clear();
        editor1.apply();

        SharedPreferences sp2 = getSharedPreferences("subscription", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor2 = sp2.edit();
        editor2.clear();
        editor2.apply();

        SharedPreferences sp3 = getSharedPreferences("propertylimit", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor3 = sp3.edit();
        editor3.clear();
        editor3.apply();

        // An exception while creating or showing the dialog is swallowed. By then the preference
        // changes above have already been applied.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setMessage(R.string.yhb).setTitle(R.string.alert).setCancelable(false).setIcon(R.drawable.ic_clear_red)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            Intent loginIntent = new Intent(MainActivity.this, LoginActivity.class);
                            startActivity(loginIntent);
                            finish();
                        }
                    });
            final AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e1) {
        }

    }

    /**
     * Sync data
     */
    public void syncData() {

        // Update Profile db
        UserDB userDB = new UserDB(MainActivity.this);
        // Calls each local database helper's sync method in a fixed order, with this activity as
        // the context. The order is user profile, settings, properties, dashboard, service orders,
        // service tasks, comments, schedule and the three checklist stores. onCreate calls this on
        // every launch that is not stopped by the block check.
        userDB.userSync();

        // Update settings db
        SettingDB settingDB = new SettingDB(MainActivity.this);
        settingDB.settingSync();

        // Update properties db
        PropertyDB propertyDB = new PropertyDB(MainActivity.this);
        propertyDB.propertySync();

        // Update dashboard db
        DashboardDB dashboardDB = new DashboardDB(MainActivity.this);
        dashboardDB.dashboardSync();

        // Update SO db
        ServiceOrderDB soDB = new ServiceOrderDB(MainActivity.this);
        soDB.soSync();

        // Update service task db
        SOTaskDB soTaskDB = new SOTaskDB(MainActivity.this);
        soTaskDB.taskSync();

        // Update comment db
        CommentDB commentDB = new CommentDB(MainActivity.this);
        commentDB.commentSync();

        // Update schedule db
        ScheduleDB scheduleDB = new ScheduleDB(this);
        scheduleDB.Sync();

        // Update checklist db
        ChecklistDB1 checklistDB1 = new ChecklistDB1(this);
        checklistDB1.checklistDBsync1();

        // Update checklist db
        ChecklistDB2 checklistDB2 = new ChecklistDB2(this);
        checklistDB2.checklistDBsync2();

        // Update checklist db
        ChecklistDB3 checklistDB3 = new ChecklistDB3(this);
        checklistDB3.checklistDBsync3();

    }

    /**
     * Subscribe alert dialog
     */
    private void subscriptionAlert() {
        // Subscribe prompt built from a custom layout. The buttons are found in dialogView: close
        // only dismisses, and subscribe dismisses and opens FlexiPlan. Any exception while
        // building or showing the prompt is ignored, so no prompt appears.
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            // Get the layout inflater
            LayoutInflater inflater = getLayoutInflater();
            final View dialogView = inflater.inflate(R.layout.subsription_dialog_alert, null);
            // Inflate and set the layout for the dialog
            // Pass null as the parent view because its going in the dialog layout
            builder.setView(dialogView);
            final AlertDialog dialog = builder.create();
            dialog.show();

            ImageButton btnClose = dialogView.findViewById(R.id.btnClose);
            Button btnSubscribe = dialogView.findViewById(R.id.btnSubscribe);

            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            btnSubscribe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent subscribe = new Intent(MainActivity.this, FlexiPlan.class);
                    startActivity(subscribe);
                }
            });
        } catch (Exception ignored) {}
    }

    /**
     * Offline logout
     */
    private void offline_Logout() {

        // Shown when the last confirmed online check is more than seven days old. It is
        // non-cancelable, and OK is the only way out.
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(MainActivity.this);
        builder.setMessage(R.string.offline_info)
                .setTitle(R.string.alert)
                .setCancelable(false)
                .setIcon(R.drawable.ic_failed_alert)
                .setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // Firebase sign out
                        mAuth.signOut();

                        // Google sign out
                        mGoogleSignInClient.signOut();

                        // userEmail and userID are set to null before the whole store is cleared.
                        // CurrentPlan's static fields are then reset to the string "null" and to
                        // "0.00". The activity finishes without opening the login screen.
                        SharedValue value = new SharedValue(MainActivity.this);
                        value.setValue("userEmail", null);
                        value.setValue("userID", null);
                        // Clear shared preference values
                        value.clear();

                        CurrentPlan.customerID = "null";
                        CurrentPlan.subscriptionID = "null";
                        CurrentPlan.planID = "null";
                        CurrentPlan.plan_name = "null";
                        CurrentPlan.unit_amount = "0.00";
                        CurrentPlan.paid_amount = "0.00";
                        finish();
                    }
                });
        builder.show();
    }

    /**
     * App version update
     */
    private void appUpgrade() {

        try {
            // Asks Play for update information. A newly available update and one the app already
            // started both go through the immediate flow with request code 1011; other states do
            // nothing. The outer catch only covers exceptions thrown while the request is being
            // set up.
            mAppUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                    // Request the update.
                    try {
                        mAppUpdateManager.startUpdateFlowForResult(
                                // Pass the intent that is returned by 'getAppUpdateInfo()'.
                                appUpdateInfo,
                                // Or 'AppUpdateType.FLEXIBLE' for flexible updates.
                                AppUpdateType.IMMEDIATE,
                                // The current activity making the update request.
                                this,
                                // Include a request code to later monitor this update request.
                                1011);
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                } else if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                    // If an in-app update is already running, resume the update.
                    try {
                        mAppUpdateManager.startUpdateFlowForResult(
                                appUpdateInfo,
                                AppUpdateType.IMMEDIATE,
                                this,
                                1011);
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * On back pressed
     */
    @Override
    public void onBackPressed() {

        // if doubleBackToExitPressedOnce is true finishes parent activity also, not only fragment activity
        if (doubleBackToExitPressedOnce) {
            // A second press within 2000 ms closes this activity and every activity below it in
            // the task. The method then carries on, setting the flag again and showing the toast.
            // super.onBackPressed is never called, so a single press never leaves the screen.
            finishAffinity();
        }
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(MainActivity.this, R.string.back_press, Toast.LENGTH_SHORT).show();

        // The no-argument Handler binds to the calling thread's looper, which is the main thread
        // here, so the reset runs on the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    // Demo PDF file
    private void demoPdf(String pdfName) {

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            builder.detectFileUriExposure();
        }

        MakeDirectory makeDirectory = new MakeDirectory();
        String foldername = "HomeInspectoGuide";
        // The asset named pdfName plus ".pdf" is copied into the HomeInspectoGuide folder from
        // MakeDirectory. FileOutputStream replaces any earlier copy at that path.
        File folder = makeDirectory.getDirectory(MainActivity.this, foldername);
        String filePath = folder.toString();

        AssetManager assetManager = getAssets();
        File file = new File(filePath, pdfName + ".pdf");
        try {
            // Read data from assets.
            InputStream inputStream = assetManager.open(pdfName + ".pdf");
            // Create copy file in storage.
            OutputStream outputStream = new BufferedOutputStream(new FileOutputStream(file));
            // Copy file from assets to storage.
            copyPdfFile(inputStream, outputStream);
            inputStream.close();
            outputStream.flush();
            outputStream.close();
        } catch (Exception e) {
            // A failed copy is only logged. The viewer is still started for whatever file exists
            // at that path.
            Log.e("tag", e.getMessage());
        }
        // The content URI together with FLAG_GRANT_READ_URI_PERMISSION lets an outside PDF viewer
        // read the app's file. The authority must match the FileProvider declared for the app.
        Uri uriPath = FileProvider.getUriForFile(MainActivity.this, "com.sylanex.homeinspection.provider", file);
        Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
        pdfIntent.setDataAndType(uriPath, "application/pdf");
        pdfIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        pdfIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(pdfIntent);
    }

    /**
     * Copies until read returns -1 at the end of the stream and writes only the bytes actually
     * read. Example: a 2,500-byte asset is written in chunks of 1,024, 1,024 and 452 bytes. The
     * caller owns both streams and closes them.
     */
    private void copyPdfFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

}
