/*
 * Signs a user in through Firebase Auth, either with the typed email and password or with a Google
 * account, and then asks a web service for that user's account row by email. The login_activity
 * field in the first row decides the outcome. If it is empty, the current time in seconds is saved
 * locally and sent to the server through updateLogin, session values are stored, and MainActivity
 * opens. If it is not empty, a blocking dialog appears instead. A Google user with no row gets one
 * from insertlogin, which also seeds a local profile, settings and a sample property. One progress
 * dialog, built in onCreate, is shown and dismissed across these asynchronous callbacks.
 */
package com.sylanex.homeinspection.login;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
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

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every server call here is a form POST with a 10 second socket timeout. Volley and Firebase
 * deliver these callbacks on the main thread, so they touch views and the progress dialog
 * directly.
 */
public class LoginActivity extends BaseActivity {

    //layouts
    private TextInputEditText inputEmail, inputPassword;
    private Button btnLogin, btnReset;
    ImageView btn_back;
    private String adminBlocked;

    //progress_dialog dialog
    private ProgressDialog progress_dialog;

    // Shared value
    private SharedValue shared;

    //networkcheck
    private NetworkCheck networkCheck;

    //firebase authorization
    private FirebaseAuth auth;

    //google sign
    private GoogleSignInClient mGoogleSignInClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.firebase_login);

        // get shared value object
        shared = new SharedValue(LoginActivity.this);

        //networkcheck
        networkCheck = new NetworkCheck(LoginActivity.this);

        // Read once here with "No" as the default, then written back unchanged on a successful
        // login. The stored value therefore survives the other session writes made at that moment.
        adminBlocked = shared.getValue("admin_blocked", "No");

        // The ID token requested with the web client id is what firebaseAuthWithGoogle later
        // exchanges for a Firebase credential. Without requestIdToken, getIdToken on the account
        // would have nothing to pass.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        //Get Firebase auth instance
        auth = FirebaseAuth.getInstance();
        // This must run before any click handler can fire, because every sign-in path calls show
        // on progress_dialog.
        progressStuff();
        inputEmail = findViewById(R.id.email);
        inputPassword = findViewById(R.id.password);
        btnLogin = findViewById(R.id.btn_login);
        btnReset = findViewById(R.id.btn_reset_password);
        btn_back = findViewById(R.id.btn_back);

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                networkCheck = new NetworkCheck(LoginActivity.this);
                // The reset screen opens only when a network is available; otherwise the shared
                // alert explains why and the user stays here.
                if (networkCheck.isNetworkAvailable()) {
                    startActivity(new Intent(LoginActivity.this, ResetPasswordActivity.class));
                } else {
                    alertDialog(getString(R.string.network_toast));
                }


            }
        });

        Button btn_signup = findViewById(R.id.btn_signup);
        btn_signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sign-up replaces this screen rather than stacking on it: the finish call removes
                // the login activity from the back stack.
                startActivity(new Intent(LoginActivity.this, SignupActivity.class));
                finish();
            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                networkCheck = new NetworkCheck(LoginActivity.this);
                // Login is attempted only with a network. firebaseLogin then validates both fields
                // before any call to Firebase.
                if (networkCheck.isNetworkAvailable()) {
                    firebaseLogin();
                } else {
                    alertDialog(getString(R.string.network_toast));
                }
            }
        });

    }


    //google sign in
    public void signin(View view) {
        networkCheck = new NetworkCheck(LoginActivity.this);
        if (networkCheck.isNetworkAvailable()) {
            // The spinner shown here is dismissed in onActivityResult once the account picker
            // returns. The request code 9002 is the value that method checks to recognise this
            // result.
            progress_dialog.show();
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            startActivityForResult(signInIntent, 9002);
        } else {
            alertDialog(getString(R.string.network_toast));

        }


    }

    //alert dialog with a single OK button
    private void alertDialog(String message) {
        // Serves every validation and network failure message in this class. The single button
        // only dismisses the dialog, so the user stays on the login screen.
        final MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(LoginActivity.this);
        alertDialog.setMessage(message);
        alertDialog.setTitle(R.string.alert);
        alertDialog.setIcon(R.drawable.ic_failed_alert);
        alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        alertDialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the Google sign-in result is handled here; other request codes get just the base
        // class call above.
        if (requestCode == 9002) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            // The spinner is dismissed before the result is read, so a cancelled or failed pick,
            // which lands in the catch, leaves no spinner behind. On success,
            // firebaseAuthWithGoogle shows it again for the next step.
            progress_dialog.dismiss();
            try {
                // Google Sign In was successful, authenticate with Firebase
                GoogleSignInAccount account = task.getResult(ApiException.class);
                firebaseAuthWithGoogle(account);
            } catch (ApiException e) {
                // Google Sign In failed; ignored
            }
        }
    }

    private void firebaseAuthWithGoogle(final GoogleSignInAccount acct) {
        progress_dialog.show();
        // The second argument is the access token, passed as null because only the ID token is
        // used to build the credential.
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);
        auth.signInWithCredential(credential)
                .addOnCompleteListener(LoginActivity.this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        // On success, the signed-in user's email drives the server lookup. On
                        // failure, the spinner is cleared and the generic network alert is shown,
                        // whatever the cause.
                        if (task.isSuccessful()) {
                            FirebaseUser user = auth.getCurrentUser();
                            final String email = user.getEmail();
                            getLoginDetailGoogle(email, user);
                        } else {
                            progress_dialog.dismiss();
                            alertDialog(getString(R.string.network_toast));
                            // If sign in fails, display a message to the user.

                        }
                    }
                });
    }

    /**
     * Posts the email to the account lookup and takes one of three paths. No rows means a first
     * Google sign-in, and an account is created through insertlogin. A row with an empty
     * login_activity logs the user in. A non-empty value shows the blocking dialog. The
     * FirebaseUser is passed along so a new account can be given a password.
     */
    private void getLoginDetailGoogle(final String email, final FirebaseUser user) {
        String urlString = "https://webapi.example/home.asmx/getLogin";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlString,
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
                        // An empty array is the new-user signal. A body that is not a JSON array
                        // never reaches this point, because the catch above returns.
                        if (jsonArray != null && jsonArray.length() > 0) {
                            String login = "";
                            try {
                                // Only the first row is read. If it has no login_activity key,
                                // login stays empty and the user is let in, just as with an empty
                                // field.
                                JSONObject jObj = jsonArray.getJSONObject(0);
                                login = jObj.getString("login_activity");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (TextUtils.isEmpty(login)) {
                                // The time in seconds since the epoch, as text. For example,
                                // 1700000000123 ms becomes "1700000000". The same value is stored
                                // in the PIM preferences and sent to the server through
                                // updateLogin.
                                Long longt = (System.currentTimeMillis() / 1000);
                                String timestampopt = longt.toString();
                                // The email is stored lowercased on this path, while insertlogin
                                // stores it exactly as given.
                                shared.setValue("userEmail", email.toLowerCase());
                                shared.setBoolean("skipLogin", true);
                                shared.setValue("admin_blocked", adminBlocked);
                                //update login activity
                                SharedPreferences sharedPref = getSharedPreferences("PIM", MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPref.edit();
                                editor.putString("login_activity", timestampopt);
                                editor.apply();
                                updateLogin(email, timestampopt);
                                progress_dialog.dismiss();
                                Intent i = new Intent(LoginActivity.this, MainActivity.class);
                                i.putExtra("login", "login");
                                // CLEAR_TOP removes any activities above an existing MainActivity
                                // instance. The finish call below drops the login screen in either
                                // case.
                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i);
                                finish();
                            } else {
                                // A non-empty login_activity blocks entry. Cancel leaves
                                // everything as it is. The neutral button sends an empty value for
                                // this email through updateLogin. Neither button continues to
                                // MainActivity, so the user must sign in again afterwards.
                                progress_dialog.dismiss();
                                AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                                builder.setIcon(R.drawable.ic_clear_red);
                                builder.setTitle(R.string.alert);
                                builder.setMessage(R.string.yes1);
                                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.setNeutralButton(R.string.so, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        updateLogin(email, "");
                                    }
                                });
                                AlertDialog alertDialog = builder.create();
                                alertDialog.show();
                            }

                        } else {


                            // New Google user: give the account a random password for the email login
                            String newrandom = SignupActivity.randomPassword(16);

                            // insertlogin is called right away, without waiting for this task, and
                            // sends the same random value to the server.
                            user.updatePassword(newrandom).addOnCompleteListener(new OnCompleteListener<Void>() {

                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                }
                            });

                            insertlogin(user.getEmail(), newrandom, user.getDisplayName(), "Google Android", "No", "No");

                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A transport failure only clears the spinner. The user remains signed in
                        // to Firebase but stays on this screen.
                        progress_dialog.dismiss();
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user", email);
                return params;
            }
        };

        // 10 seconds per attempt, with Volley's default retry count and backoff multiplier. A new
        // request queue is created for each call.
        int socketTimeout = 10000;
        RetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(retryPolicy);
        // Add the Request to the RequestQueue.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    /**
     * Creates the server account row for a first-time Google user. On any reply, it records the
     * login locally and on the server, opens MainActivity, and seeds the local profile, settings
     * and sample property. apple_id and mobile_number go into the form fields unchanged.
     */
    private void insertlogin(final String newemail, final String password, final String inspector_name_user, final String source, final String apple_id, String mobile_number) {

        progress_dialog.show();

        //subscribe to firebase
        String topic = newemail.replaceAll("[@.]", "");
        FirebaseMessaging.getInstance().subscribeToTopic("" + topic)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                    }
                });

        String urlString = "https://webapi.example/home.asmx/insertLogin1";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlString,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            String topic = newemail.replaceAll("[@.]", "");
                            FirebaseMessaging.getInstance().subscribeToTopic("" + topic)
                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                        }
                                    });
                        } catch (Exception e) {

                        }

                        // Any reply counts as success, because the body is never parsed. The new
                        // account is stored as admin, and admin_blocked is reset to "No" rather
                        // than carried over from adminBlocked.
                        shared.setValue("userEmail", newemail);
                        shared.setValue("admin", "admin");
                        shared.setBoolean("skipLogin", true);
                        shared.setValue("admin_blocked", "No");

                        Long longt = (System.currentTimeMillis() / 1000);
                        String timestampopt = longt.toString();
                        SharedPreferences sharedPref = getSharedPreferences("PIM", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putString("login_activity", timestampopt);
                        editor.apply();
                        // The timestamp is built the same way as in the login paths, so local
                        // preferences and the server receive the same seconds value.
                        updateLogin(newemail, timestampopt);

                        // MainActivity is started before the profile, settings and sample property
                        // are saved. finish comes only after all three calls have returned.
                        Intent i = new Intent( LoginActivity.this, MainActivity.class);
                        i.putExtra("inspector", inspector_name_user);
                        i.putExtra("login", "sign_up");
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        progress_dialog.dismiss();
                        insertUserProfile(inspector_name_user, newemail);
                        defaultSetting(newemail);
                        insertSampleRecord(newemail);
                        LoginActivity.this.finish();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progress_dialog.dismiss();
                        // No account row was stored: remove the sign-in account too, so a retry starts afresh
                        auth.getCurrentUser().delete();
                        alertDialog(getString(R.string.network_toast));
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The email fills both id and emailid, device_id is a fixed text, and the password
                // travels in the pin field.
                params.put("id", newemail);
                params.put("emailid", newemail);
                params.put("name", inspector_name_user);
                params.put("device_id", "IMEI_Number");
                params.put("user_block", "No");
                params.put("pin", "" + password);
                params.put("apple_id", apple_id);
                params.put("mobile", mobile_number);
                params.put("sign_up_source", source);
                return params;
            }
        };
        int socketTimeout = 10000;
        RetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(retryPolicy);
        // Add the Request to the RequestQueue.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    /**
     * Builds the local user profile for a new account. The company fields start blank and the
     * currency starts as USD.
     */
    private void insertUserProfile(String inspector, String newemail) {
        TelephonyManager tMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // If the device reports no network country, this is an empty string, and the profile's
        // country is stored empty.
        String countryCodeValue = tMgr.getNetworkCountryIso();


        Home_User info = new Home_User();
        info.setmId(newemail);
        info.setMaster_email(newemail);
        // Lowercasing with Locale.ROOT keeps the result independent of the device language. For
        // example, "US" always becomes "us".
        info.setCountry(countryCodeValue.toLowerCase(Locale.ROOT));
        info.setCompany_address("");
        info.setCompany_name("");
        info.setContact("");
        info.setInspector_name(inspector);
        info.setCompany_email("");
        info.setCompany_website("");
        info.setCurrency("USD");
        UserDB userDB = new UserDB(this);
        userDB.save(info);

    }

    /**
     * Saves one fixed demo property tied to the new email. This runs only from insertlogin, so it
     * happens on first Google sign-up, never on a returning login.
     */
    private void insertSampleRecord(String newemail) {
        Home_Property property = new Home_Property();
        property.setMaster_email(newemail);
        property.setProperty_address("Sample - 100 Example Street");
        property.setYear_Built("2016");
        property.setSquare_Footage("100");
        property.setTown("NEW YORK");
        property.setPostcode("10001");
        property.setCountry("United States");
        property.setArea_unit("Sq.Foot");
        property.setClient_name("John");
        property.setProperty_type("Single-Family Home");
        PropertyDB propertyDB = new PropertyDB(this);
        propertyDB.save(property);

    }

    /**
     * Writes the first settings row for a new account. Report numbering starts at 1000 with the
     * prefix PIM.
     */
    private void defaultSetting(String newemail) {
        //set the default setting in the app
        Home_Settings settingData = new Home_Settings();
        settingData.setmId(newemail);
        settingData.setReport_prefix("PIM");
        settingData.setReport_start_no("1000");
        settingData.setFooter_left("HomeInspecto App");
        settingData.setFooter_right("https://inspectionapp.example");
        settingData.setLogo("https://inspectionapp.example/pdf_android/logo/home_logo.png");
        settingData.setReport_layout("1");
        // The three condition labels, the unit, the report texts and the header come from string
        // resources. They are fixed in the language active at sign-up and do not change if the
        // device language changes later.
        settingData.setCondition1(getString(R.string.ok));
        settingData.setCondition2(getString(R.string.repair));
        settingData.setCondition3(getString(R.string.replace));
        settingData.setUnit(getString(R.string.sq_foot));
        String introduction = getString(R.string.introduction);
        String conclusion = getString(R.string.conclusion);
        settingData.setReport_introduction(introduction);
        settingData.setReport_conclusion(conclusion);
        settingData.setIntroduction_flag("1");
        settingData.setConclusion_flag("1");
        settingData.setReport_font("");
        settingData.setReport_header(getString(R.string.inspectio_report));
        SettingDB settingDB = new SettingDB(this);
        settingDB.insert(settingData);
    }

    /**
     * Validates in a fixed order: email format, empty password, then password length. It stops at
     * the first failure. A failing field gets a red icon, while a field that passed gets its
     * normal icon back before Firebase is called.
     */
    private void firebaseLogin() {
        String email = inputEmail.getText().toString();
        final String password = inputPassword.getText().toString();

        // validateEmail shows its own alert and moves focus, so this branch only repaints the
        // icon.
        if (!validateEmail(email)) {
            inputEmail.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_email_login_red, 0, 0, 0);
            return;
        } else {
            inputEmail.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_email_xml, 0, 0, 0);
        }
        if (TextUtils.isEmpty(password)) {
            alertDialog(getString(R.string.password_required));
            inputPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_psw_red, 0, 0, 0);
            inputPassword.requestFocus();
            return;
        }

        // Lengths under 6 are rejected: "12345" fails and "123456" passes. An empty password has
        // already been caught above, with its own message.
        if (password.length() < 6) {
            alertDialog(getString(R.string.passwordval));
            inputPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_psw_red, 0, 0, 0);
            inputPassword.requestFocus();
            return;
        } else {
            inputPassword.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_psw, 0, 0, 0);
        }
        // Hiding the keyboard needs a focused view. When getCurrentFocus returns null, the
        // exception is swallowed, so the login still goes ahead.
        try {
            InputMethodManager input_method = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            input_method.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {

        }
        progress_dialog.show();
        //authenticate user
        auth.signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {

                        // Every Firebase failure, such as a wrong password or an unknown email,
                        // gets the same check-your-email message.
                        if (!task.isSuccessful()) {
                            // there was an error
                            progress_dialog.dismiss();
                            final MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(LoginActivity.this);
                            alertDialog.setMessage(R.string.check_your_email);
                            alertDialog.setIcon(R.drawable.ic_failed_alert);
                            alertDialog.setTitle(R.string.failed);
                            alertDialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();

                                }

                            });
                            alertDialog.show();
                        } else {

                            // A successful Firebase sign-in is not enough by itself; the server
                            // row decides whether the app opens.
                            getLoginDetail(email);
                        }
                    }
                });
    }

    /**
     * Runs the same lookup and the same login_activity rule as getLoginDetailGoogle, with two
     * differences. It also triggers a sync of the local tables. A missing row never creates an
     * account.
     */
    private void getLoginDetail(final String email) {
        String urlString = "https://webapi.example/home.asmx/getLogin";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlString,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONArray jsonArray = null;
                        try {
                            // If the body is not a JSON array, jsonArray stays null, and the else
                            // branch below only clears the spinner.
                            jsonArray = new JSONArray(response);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (jsonArray != null && jsonArray.length() > 0) {
                            String login = "";
                            try {
                                JSONObject jObj = jsonArray.getJSONObject(0);
                                login = jObj.getString("login_activity");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (TextUtils.isEmpty(login)) {
                                // The sync starts before userEmail is stored in the shared values.
                                // syncAndUpdateData first writes skipLogin, userEmail and syncdata
                                // to the PIM preferences itself, using the email as typed.
                                syncAndUpdateData(email);
                                Long longt = (System.currentTimeMillis() / 1000);
                                String timestampopt = longt.toString();
                                SharedPreferences sharePref = getSharedPreferences("PIM", MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharePref.edit();
                                editor.putString("login_activity", timestampopt);
                                editor.apply();
                                shared.setValue("userEmail", email.toLowerCase());
                                shared.setBoolean("skipLogin", true);
                                shared.setValue("admin_blocked", adminBlocked);
                                updateLogin(email, timestampopt);
                                progress_dialog.dismiss();
                                Intent i = new Intent(LoginActivity.this, MainActivity.class);
                                // This path sets the extra to "sign_up", while the Google path
                                // sets "login". MainActivity receives whichever value the path
                                // set.
                                i.putExtra("login", "sign_up");
                                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(i);
                                LoginActivity.this.finish();
                            } else {
                                progress_dialog.dismiss();
                                AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                                builder.setIcon(R.drawable.ic_clear_red);
                                builder.setTitle(R.string.alert);
                                builder.setMessage(R.string.yes1);
                                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                // Same effect as on the Google path: the empty value is sent for
                                // this email, and the user stays on the login screen.
                                builder.setNeutralButton(R.string.so, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        updateLogin(email, "");
                                        dialog.dismiss();
                                    }
                                });
                                AlertDialog alertDialog = builder.create();
                                alertDialog.show();
                            }
                        } else {
                            // No account row (its sign-up never reached the server): don't leave the screen locked
                            progress_dialog.dismiss();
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
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user", email);
                return params;
            }
        };

        int socketTimeout = 10000;
        RetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(retryPolicy);
        // Add the Request to the RequestQueue.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    /**
     * Posts the timestamp as field f2 for the account id, without waiting. Both callbacks are
     * empty, so callers continue at once and no reply is read. Login paths pass the new seconds
     * value; the blocking dialog passes an empty string.
     */
    private void updateLogin(final String newemail, final String timestampopt) {

        String urlString = "https://webapi.example/home.asmx/updateLogin";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, urlString,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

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
                Map<String, String> params = new HashMap<>();
                params.put("id", newemail);
                params.put("f2", timestampopt);
                return params;
            }
        };

        int socketTimeout = 10000;
        RetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        stringRequest.setRetryPolicy(retryPolicy);
        // Add the Request to the RequestQueue.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(stringRequest);
    }

    /**
     * Marks the session in the PIM preferences, with syncdata set to true. Then it asks the user,
     * setting and property stores to sync, in that order.
     */
    private void syncAndUpdateData(String email) {
        SharedPreferences sharedPref = getSharedPreferences("PIM", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("skipLogin", true);
        editor.putString("userEmail", email);
        editor.putBoolean("syncdata", true);
        editor.apply();
        UserDB userDB = new UserDB(LoginActivity.this);
        userDB.userSync();
        SettingDB settingDB = new SettingDB(LoginActivity.this);
        settingDB.settingSync();
        PropertyDB propertyDB = new PropertyDB(LoginActivity.this);
        propertyDB.propertySync();
    }

    private void progressStuff() {
        progress_dialog = new ProgressDialog(this);
        progress_dialog.setMessage(getString(R.string.signin));
        // Not cancelable, so the spinner stays on screen until one of the callbacks above
        // dismisses it.
        progress_dialog.setCancelable(false);
        progress_dialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
    }

    private boolean validateEmail(String mail) {

        if (mail.trim().isEmpty()) {
            alertDialog(getString(R.string.email_required));
            inputEmail.requestFocus();
            return false;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(mail).matches()) {
            alertDialog(getString(R.string.email_invalid));
            inputEmail.requestFocus();
        }
        // The pattern is checked again here because the invalid branch above shows the alert but
        // does not return.
        return Patterns.EMAIL_ADDRESS.matcher(mail).matches();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 113 is handled. A denied first permission, or an empty result array,
        // shows the can_not_loging alert; a grant does nothing beyond the base call.
        if (requestCode == 113 && (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            alertDialog(getString(R.string.can_not_loging));
        }
    }

}
