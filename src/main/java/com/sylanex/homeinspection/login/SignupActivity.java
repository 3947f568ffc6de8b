/*
 * Signs a new user up by one of two paths and ends both in the same registration step. The email
 * path checks the form fields, creates a Firebase email/password account, then registers it with
 * the backend. The Google path starts Google Sign-In, exchanges the returned ID token for a
 * Firebase credential, and asks the backend whether the email already has an account. An existing
 * account is logged in and a new one is registered. Registration stores the session in SharedValue
 * and SharedPreferences, records the login time on the server, opens MainActivity and seeds local
 * user, settings and sample-property rows. A single non-cancelable progress dialog, built in
 * onCreate, is shown and dismissed across these asynchronous callbacks.
 */
package com.sylanex.homeinspection.login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.messaging.FirebaseMessaging;
import com.sylanex.homeinspection.MainActivity;
import com.sylanex.homeinspection.R;
import com.sylanex.homeinspection.property.Home_Property;
import com.sylanex.homeinspection.property.PropertyDB;
import com.sylanex.homeinspection.settings.Home_Settings;
import com.sylanex.homeinspection.settings.SettingDB;
import com.sylanex.homeinspection.user_profile.Home_User;
import com.sylanex.homeinspection.user_profile.UserDB;
import com.sylanex.homeinspection.util.BaseActivity;
import com.sylanex.homeinspection.util.NetworkCheck;
import com.sylanex.homeinspection.util.SharedValue;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Screen activity whose callbacks share the Firebase auth instance, the SharedValue store and one
 * progress dialog; every network call goes through Volley with its own short-lived request queue.
 */
public class SignupActivity extends BaseActivity {
    private TextInputEditText inputName, inputEmail, inputPassword1;
    private GoogleSignInClient mGoogleSignInClient;
    private FirebaseAuth auth;
    NetworkCheck networkCheck;
    private Button btnSignUp;
    private TextInputLayout til1, til2, til3,til4;
    /**
     * Filled by insertlogin just before the registration request is built; stays an empty string
     * if the secure-settings lookup throws, and that empty string is then sent as the device id.
     */
    String android_device_id = "";
    private SharedValue shared;
    Button btn_login;
    ImageView btn_back;
    /**
     * Read once in onCreate, defaulting to "No", and written back unchanged when an existing
     * Google account logs in; new registrations store "No" instead.
     */
    String adminBlocked;
    /**
     * Created by progressStuff and not cancelable by the user, so each success or failure branch
     * of the asynchronous flows has to dismiss it itself.
     */
    ProgressDialog progress_dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.firebase_signup);

        // These helpers and the Google client are built before any click handler can run, because
        // signup, emailSignUp and the result callbacks use them without null checks.
        networkCheck = new NetworkCheck(this);
        shared = new SharedValue(this);
        adminBlocked = shared.getValue("admin_blocked", "No");
        // Requesting the ID token with the web client id is what lets firebaseAuthWithGoogle turn
        // the Google account into a Firebase credential; without requestIdToken, getIdToken would
        // have nothing to hand over.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(this.getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        auth = FirebaseAuth.getInstance();
        // Must come before the listeners are attached, since the sign-up click handler can dismiss
        // progress_dialog on its no-network branch.
        progressStuff();
        til1 = findViewById(R.id.til1);
        til2 = findViewById(R.id.til2);
        til3 = findViewById(R.id.til3);
        btn_back = findViewById(R.id.btn_back);
        btnSignUp = findViewById(R.id.sign_up_button);
        inputName = findViewById(R.id.inputName);
        inputEmail = findViewById(R.id.email);
        inputPassword1 = findViewById(R.id.password1);
        btn_login = findViewById(R.id.btn_login);

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        btnSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The network is checked here and again inside emailSignUp, so a connection
                // dropped between the two checks still ends in the network alert.
                if (networkCheck.isNetworkAvailable()) {
                    emailSignUp();
                } else {
                    alertDialog(getString(R.string.network_toast));
                    progress_dialog.dismiss();
                }
            }
        });
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going to LoginActivity finishes this screen, so Back from the login screen does
                // not return to sign-up.
                Intent intent = new Intent(SignupActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();

            }
        });
    }

    /**
     * Shows a single-button alert with the failure icon; it is used for network errors and for the
     * email-format messages.
     */
    private void alertDialog(String msg) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(SignupActivity.this);
        builder.setMessage(msg);
        builder.setTitle(R.string.alert);
        builder.setIcon(R.drawable.ic_failed_alert);

        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.show();
    }


    /**
     * Starts the Google path. The result arrives in onActivityResult under request code 9002,
     * which must match the code checked there. The View argument is not read.
     */
    public void signup(View v) {
        networkCheck = new NetworkCheck(this);
        if (networkCheck.isNetworkAvailable()) {
            progress_dialog.show();
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            // Launches the Google account chooser; control comes back asynchronously, so the
            // progress dialog shown above stays up until onActivityResult runs.
            startActivityForResult(signInIntent, 9002);
        } else {
            alertDialog(getString(R.string.network_toast));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only results tagged 9002 by signup are handled; other request codes pass through to the
        // superclass call above.
        if (requestCode == 9002) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(intent);
            // The dialog is closed before the result is read, so a cancelled or failed chooser
            // (ApiException) leaves the screen idle with only a log entry.
            progress_dialog.dismiss();
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                firebaseAuthWithGoogle(account);
            } catch (ApiException e) {
                Log.i("avd", "" + e.getMessage());
            }
        }
    }


    /**
     * Exchanges the Google ID token for a Firebase credential and signs in. On success the
     * Firebase user's email is looked up on the backend; on failure the network alert is shown.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        progress_dialog.show();
        // The second argument is the access token, which is not needed when an ID token is given.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        auth.signInWithCredential(credential).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    FirebaseUser currentUser = auth.getCurrentUser();
                    String userEmail = currentUser.getEmail();
                    getLoginDetailGoogle(userEmail, currentUser);
                } else {
                    progress_dialog.dismiss();
                    alertDialog(getString(R.string.network_toast));
                }
            }
        });
    }

    /**
     * Reads the form, validates name, then email, then password, and stops at the first field that
     * fails. That field's start icon turns red, while fields that passed get their normal icon
     * back. Once all three pass, it creates the Firebase account and hands off to insertlogin.
     */
    private void emailSignUp() {
        if (networkCheck.isNetworkAvailable()) {
            String name = inputName.getText().toString().trim();
            final String inputEmails = inputEmail.getText().toString().trim().toLowerCase();
            String inputPassword = inputPassword1.getText().toString().trim();
            if (!validateFirstName(name)) {
                til1.setStartIconDrawable(R.drawable.ic_name_red);
                return;
            } else {
                til1.setStartIconDrawable(R.drawable.ic_name);
            }
            if (!validateEmail(inputEmails)) {
                til2.setStartIconDrawable(R.drawable.ic_email_login_red);
                return;
            } else {
                til2.setStartIconDrawable(R.drawable.ic_email_xml);
            }
            if (!validatePassword(inputPassword)) {
                til3.setStartIconDrawable(R.drawable.ic_psw_red);
                inputPassword1.requestFocus();
                return;
            } else {
                til3.setStartIconDrawable(R.drawable.ic_psw);
            }
            // Any unsuccessful result, whatever its cause, is reported with the email-already-used
            // message.
            auth.createUserWithEmailAndPassword(inputEmails, inputPassword).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(Task<AuthResult> task) {
                    if (!task.isSuccessful()) {
                        progress_dialog.dismiss();
                        alertMessage(getString(R.string.email_used));
                    } else {
                        // "Email Android" marks the sign-up source, and the two "No" values fill
                        // the apple_id and mobile parameters of the registration request.
                        insertlogin(inputEmails, inputPassword, name, "Email Android", "No", "No");
                    }
                }
            });
        } else {
            alertDialog(getString(R.string.network_toast));
            progress_dialog.dismiss();
        }
    }

    /**
     * Same layout as alertDialog but with the OK action on the negative button; used only for the
     * account-creation failure.
     */
    private void alertMessage(String msg) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(SignupActivity.this);
        builder.setMessage(msg);
        builder.setTitle(R.string.alert);
        builder.setIcon(R.drawable.ic_failed_alert);
        builder.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Registers the account with the backend through a form POST. On success it saves the session,
     * records the login time, opens MainActivity and seeds local data. On error it deletes the
     * Firebase user. Both sign-up paths end here.
     */
    private void insertlogin(final String email, final String password, final String name, String sign_up_source, String apple_id, String mobile_number) {

        try {
            android_device_id = Settings.Secure.getString(this.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
        }
        progress_dialog.show();
        String firebase_topic = email.replaceAll("[@.]", "");
        FirebaseMessaging.getInstance().subscribeToTopic(firebase_topic + "").addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
            }
        });

        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://service.example/home.asmx/insertLogin1",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Session flags read elsewhere through SharedValue: the signed-in email,
                        // the "admin" role, skipping the login screen next launch, and a
                        // not-blocked state.
                        shared.setValue("userEmail", email);
                        shared.setValue("admin", "admin");
                        shared.setBoolean("skipLogin", true);
                        shared.setValue("admin_blocked", "No");
                        finish();
                        // Seconds since the epoch as a decimal string; for example 1234567 ms
                        // gives "1234". The same value goes to local preferences and to
                        // updateLogin so both sides hold one login time.
                        String currenttime =
                                Long.valueOf(System.currentTimeMillis() / 1000).toString();
                        SharedPreferences.Editor editor = getSharedPreferences("PIM", Context.MODE_PRIVATE).edit();
                        editor.putString("login_activity", currenttime);
                        editor.apply();
                        updateLogin(email, currenttime);
                        Intent intent = new Intent(SignupActivity.this, MainActivity.class);
                        // MainActivity receives the inspector name and the marker "sign_up", which
                        // the Google existing-account path replaces with "login".
                        intent.putExtra("inspector", name);
                        intent.putExtra("login", "sign_up");
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        progress_dialog.dismiss();
                        // The local rows are written after MainActivity is started, each keyed by
                        // the email: the user profile, the default report settings and one sample
                        // property.
                        insertUserProfile(name, email);
                        defaultSetting(email);
                        insertSampleRecord(email);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress_dialog.dismiss();
                // No account row was stored: remove the sign-in account too, so a retry can sign up again
                auth.getCurrentUser().delete();
                alertDialog(getString(R.string.network_toast));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("id", email);
                params.put("emailid", email);
                params.put("name", name);
                // The parameter names are the backend's form fields. The email is sent as both
                // "id" and "emailid", and the password goes in "pin".
                params.put("device_id", android_device_id);
                params.put("user_block", "No");
                params.put("pin", password + "");
                params.put("apple_id", apple_id);
                params.put("mobile", mobile_number);
                params.put("sign_up_source", sign_up_source);
                return params;
            }
        };
        // 10 s initial timeout with Volley's default retry count and backoff multiplier; the same
        // policy is used by getLoginDetailGoogle and updateLogin.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // A fresh queue is made per request and stopped once its single request finishes, so its
        // worker threads do not outlive the call.
        RequestQueue requestQueue = Volley.newRequestQueue(SignupActivity.this);
        requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
        requestQueue.add(postRequest);
    }

    /**
     * Builds the local profile row from the sign-up name and email. Company fields are left empty,
     * and currency starts as "USD".
     */
    private void insertUserProfile(String name, String email) {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // The country comes from the mobile network's ISO code, and the row is saved with whatever
        // this returns.
        String countryCodeValue = tm.getNetworkCountryIso();

        Home_User home_user = new Home_User();
        home_user.setmId(email);
        home_user.setMaster_email(email);
        // Locale.ROOT keeps the lowercasing independent of the device language, so a code such as
        // "TR" becomes "tr" and not a dotless-i form.
        home_user.setCountry(countryCodeValue.toLowerCase(Locale.ROOT));
        home_user.setCompany_address("");
        home_user.setCompany_name("");
        home_user.setContact("");
        home_user.setInspector_name(name);
        home_user.setCompany_email("");
        home_user.setCompany_website("");
        home_user.setCurrency("USD");
        UserDB userDB = new UserDB(this);
        userDB.save(home_user);
    }

    /**
     * Saves one fixed sample property under the new email.
     */
    private void insertSampleRecord(String email) {
        Home_Property homeProperty = new Home_Property();
        homeProperty.setMaster_email(email);
        homeProperty.setProperty_address("Sample - 227 Terry Lane");
        homeProperty.setYear_Built("2016");
        homeProperty.setSquare_Footage("100");
        homeProperty.setTown("NEW YORK");
        homeProperty.setPostcode("10001");
        homeProperty.setCountry("United States");
        homeProperty.setArea_unit("Sq.Foot");
        homeProperty.setClient_name("John");
        homeProperty.setProperty_type("Single-Family Home");

        PropertyDB propertyDb = new PropertyDB(this);
        propertyDb.save(homeProperty);
    }

    /**
     * Writes the default report settings for the email. The three condition labels, unit,
     * introduction, conclusion and header come from string resources, so they follow the device
     * language at sign-up time. Numbering starts at "1000" with prefix "PIM", and both
     * introduction and conclusion are switched on ("1").
     */
    private void defaultSetting(String email) {
        Home_Settings homeSettings = new Home_Settings();
        homeSettings.setmId(email);
        homeSettings.setReport_prefix("PIM");
        homeSettings.setReport_start_no("1000");
        homeSettings.setLogo("https://site.example/pdf_android/logo/home_logo.png");
        homeSettings.setFooter_left("HomeInspecto App");
        homeSettings.setFooter_right("https://site.example");
        homeSettings.setReport_layout("1");
        homeSettings.setCondition1(getString(R.string.ok));
        homeSettings.setCondition2(getString(R.string.repair));
        homeSettings.setCondition3(getString(R.string.replace));
        homeSettings.setUnit(getString(R.string.sq_foot));
        String report_probl_hedline = getString(R.string.introduction);
        String report_conclusion = getString(R.string.conclusion);

        homeSettings.setReport_introduction(report_probl_hedline);
        homeSettings.setReport_conclusion(report_conclusion);
        homeSettings.setIntroduction_flag("1");
        homeSettings.setConclusion_flag("1");
        homeSettings.setReport_font("");
        homeSettings.setReport_header(getString(R.string.inspectio_report));
        SettingDB settingDb = new SettingDB(this);
        settingDb.insert(homeSettings);
    }

    /**
     * Asks the backend for the account of a Google-signed-in email. A JSON array with at least one
     * element means the account exists; an empty array means a new user. Anything that is not a
     * JSON array ends in the network alert.
     */
    private void getLoginDetailGoogle(final String userEmail, final FirebaseUser user) {
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://service.example/home.asmx/getLogin",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONArray jsonArray = null;
                        try {
                            jsonArray = new JSONArray(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Not the account lookup's answer: don't take the user for a new one
                            progress_dialog.dismiss();
                            alertDialog(getString(R.string.network_toast));
                            return;
                        }
                        // For an existing account, an empty login_activity lets the login go
                        // through. A non-empty one, or a missing field that leaves the default "",
                        // decides between logging in and showing the alert below.
                        if (jsonArray.length() > 0) {
                            String login_activity = "";
                            try {
                                login_activity = jsonArray.getJSONObject(0).getString("login_activity");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (TextUtils.isEmpty(login_activity)) {
                                // Same session bookkeeping as insertlogin, but it keeps the stored
                                // admin_blocked value and does not seed local data, because the
                                // account already exists.
                                String currenttime =
                                        Long.valueOf(System.currentTimeMillis() / 1000).toString();
                                shared.setValue("userEmail", userEmail.toLowerCase());
                                shared.setBoolean("skipLogin", true);
                                shared.setValue("admin_blocked", adminBlocked);
                                SharedPreferences.Editor editor = getSharedPreferences("PIM", Context.MODE_PRIVATE).edit();
                                editor.putString("login_activity", currenttime);
                                editor.apply();
                                updateLogin(userEmail, currenttime);
                                progress_dialog.dismiss();
                                Intent intent = new Intent(SignupActivity.this, MainActivity.class);
                                intent.putExtra("login", "login");
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                            } else {
                                progress_dialog.dismiss();
                                AlertDialog.Builder builder = new AlertDialog.Builder(SignupActivity.this);
                                builder.setIcon(R.drawable.ic_clear_red);
                                builder.setTitle(R.string.alert);
                                builder.setMessage(R.string.yes1);
                                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });
                                // The neutral button sends an empty login time for this email and
                                // leaves the user on this screen; cancel just closes the dialog.
                                builder.setNeutralButton(R.string.so, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                        updateLogin(userEmail, "");
                                    }
                                });
                                AlertDialog alertDialog = builder.create();
                                alertDialog.show();
                            }
                        } else {
                            // New Google user: give the account a random password for the email login
                            String newPassword = randomPassword(16);
                            // The update result is not awaited or checked, and insertlogin runs
                            // right away with the same password.
                            user.updatePassword(newPassword)
                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                        }
                                    });
                            // Unlike the email path, the name here is the Google display name and
                            // the source is "Google Android".
                            insertlogin(user.getEmail(), newPassword, user.getDisplayName(), "Google Android", "No", "No");
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progress_dialog.dismiss();
                alertDialog(getString(R.string.network_toast));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // The lookup sends only the email, under the form field "user".
                params.put("user", userEmail);
                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = Volley.newRequestQueue(SignupActivity.this);
        requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
        requestQueue.add(postRequest);
    }

    /**
     * Returns length characters drawn one at a time from the 62 letters and digits using
     * SecureRandom. A length of 16 gives a 16-character string, and a length of 0 gives "".
     */
    static String randomPassword(int length) {
        final String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    /**
     * Sends the login time for an email to the backend as fields "id" and "f2". An empty time is
     * sent by the neutral dialog button. Response and error are both ignored, so callers go on
     * whether or not it arrives.
     */
    private void updateLogin(final String emails, String loginTime) {
        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://service.example/home.asmx/updateLogin",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("id", emails);
                params.put("f2", loginTime);
                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        RequestQueue requestQueue = Volley.newRequestQueue(SignupActivity.this);
        requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
        requestQueue.add(postRequest);
    }

    /**
     * Shows the given field label followed by a space and the "required" text.
     */
    private void validation(String text) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(SignupActivity.this);
        builder.setMessage(text + " " + getString(R.string.required));
        builder.setIcon(R.drawable.ic_failed_alert);
        builder.setTitle(R.string.alert);
        builder.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Like validation but shows the text unchanged; used for the password-length rule.
     */
    private void ValidationWithMessage(String text) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(SignupActivity.this);
        builder.setMessage(text);
        builder.setIcon(R.drawable.ic_failed_alert);
        builder.setTitle(R.string.alert);
        builder.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Fails, with a required-field alert and focus moved to the name box, when the name is empty
     * or only whitespace.
     */
    private boolean validateFirstName(final String name1) {
        if (name1.trim().isEmpty()) {
            validation(getString(R.string.name));
            inputName.requestFocus();
            return false;
        }
        return true;
    }

    private boolean validateEmail(String email) {
        if (email.trim().isEmpty()) {
            alertDialog(getString(R.string.email_required));
            inputEmail.requestFocus();
            return false;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            alertDialog(getString(R.string.email_invalid));
            inputEmail.requestFocus();
        }
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Checks for empty or only whitespace first, then a minimum of 6 characters. For example
     * "abc12" (5 characters) shows the length message and returns false.
     */
    private boolean validatePassword(String password) {
        if (password.trim().isEmpty()) {
            validation(getString(R.string.password));
            inputPassword1.requestFocus();
            return false;
        }
        if (password.length() < 6) {
            ValidationWithMessage(getString(R.string.passwordval));
            inputPassword1.requestFocus();
            return false;
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar home item is consumed without doing anything; other items go to the
        // superclass.
        if (id == android.R.id.home) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the shared wait dialog once. Because it is not cancelable, it closes only when the
     * code dismisses it.
     */
    private void progressStuff() {
        progress_dialog = new ProgressDialog(SignupActivity.this);
        progress_dialog.setMessage(getString(R.string.please_wait));
        progress_dialog.setCancelable(false);
        progress_dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
    }
}
