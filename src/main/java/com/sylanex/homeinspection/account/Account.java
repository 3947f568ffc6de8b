/*
 * Runs the account screen. It shows the signed-in email from stored values and makes each row open
 * another screen: profile, sync, about, store rating, plan or contact. Logout runs behind a
 * confirmation dialog. It signs out of Firebase and Google, drops the push topics built from the
 * email and user id, and posts the email to a login-update endpoint. It then resets stored and
 * static plan state and restarts at the splash screen in a fresh task. A help bottom sheet offers
 * live chat or the contact screen.
 */
package com.sylanex.homeinspection.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessaging;
import com.sylanex.homeinspection.R;
import com.sylanex.homeinspection.login.SplashActivity;
import com.sylanex.homeinspection.subscription.CurrentPlan;
import com.sylanex.homeinspection.subscription.FlexiPlan;
import com.sylanex.homeinspection.user_profile.ViewUserProfile;
import com.sylanex.homeinspection.util.SharedValue;
import com.zoho.livechat.android.ZohoLiveChat;

import java.util.HashMap;
import java.util.Map;

public class Account extends AppCompatActivity {
    private Button logout;
    private TextView tv_edit;
    /**
     * Created in init and used only by the logout handler, together with mAuth, so that both the
     * Google and the Firebase sessions end on logout.
     */
    private GoogleSignInClient mGoogleSignInClient;
    private FirebaseAuth mAuth;
    private LinearLayout syncDataLayout, aboutLayout, rateAppLayout, currentPlanLayout, contactUsLayout, planChoiceLayout, emptyLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_activity);
        ActionBar actionBar1 = getSupportActionBar();
        actionBar1.setDisplayHomeAsUpEnabled(true);
        actionBar1.setHomeButtonEnabled(true);
        // Zero elevation removes the shadow under the action bar so it sits flush with the layout.
        getSupportActionBar().setElevation(0);
        actionBar1.setTitle(R.string.account);
        // init has to run after setContentView, because every findViewById in it looks up views in
        // this layout and would return null before it.
        init();
    }

    private void init() {
        SharedValue sharedValue = new SharedValue(this);
        syncDataLayout=findViewById(R.id.ll1);
        aboutLayout=findViewById(R.id.ll2);
        rateAppLayout=findViewById(R.id.ll3);
        currentPlanLayout=findViewById(R.id.ll4);
        contactUsLayout=findViewById(R.id.ll5);
        planChoiceLayout=findViewById(R.id.ll6);
        emptyLayout =findViewById(R.id.ll7);
        TextView u_email = findViewById(R.id.user_email);
        // The empty default leaves the email view blank when no email has been stored.
        u_email.setText(sharedValue.getValue("userEmail",""));
        tv_edit = findViewById(R.id.tv_edit);
        logout = findViewById(R.id.logout);
        // These options ask for an ID token for the web client id and for the email; the client
        // built from them serves here only to sign the Google account out.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail().build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        mAuth = FirebaseAuth.getInstance();

        tv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent tv_editIntent = new Intent(getApplicationContext(), ViewUserProfile.class);
                startActivity(tv_editIntent);
            }
        });
        syncDataLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(Account.this,SyncData.class);
                startActivity(intent);
            }
        });
        aboutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent1=new Intent(Account.this,About.class);
                startActivity(intent1);
            }
        });

        rateAppLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.sylanex.homeinspection"));
                startActivity(intent);
            }
        });
        currentPlanLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Account.this, CurrentPlan.class);
                startActivity(intent);
            }
        });
        contactUsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(Account.this, ContactUs.class);
                startActivity(intent);
            }
        });
        planChoiceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The default "New" sends a user with no stored status to FlexiPlan. The match
                // ignores case, so "NEW" goes there too, and any other value opens CurrentPlan.
                SharedValue sp = new SharedValue(Account.this);
                String status =sp.getValue("status","New");
                if(status.equalsIgnoreCase("New")) {
                    Intent intent = new Intent(Account.this, FlexiPlan.class);
                    startActivity(intent);
                }
                else
                {
                    Intent intent1 = new Intent(Account.this, CurrentPlan.class);
                    startActivity(intent1);
                }
            }
        });
        emptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MaterialAlertDialogBuilder alertDialogBuilder = new MaterialAlertDialogBuilder(Account.this);
                alertDialogBuilder.setTitle(R.string.logout);
                alertDialogBuilder.setMessage(R.string.logout_confirmation);
                alertDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The dialog closes first, then the sign-out steps run in order on the
                        // same click.
                        dialogInterface.dismiss();
                        mAuth.signOut();
                        mGoogleSignInClient.signOut();
                        SharedValue sp=new SharedValue(Account.this);
                        // Email and user id are read here, before the stored values are cleared
                        // below, because both topic names and the update request depend on them.
                        String email=sp.getValue("userEmail","");
                        String userId=sp.getValue("userID","");
                        // Every '@' and '.' is removed, so "x.y@z" becomes "xyz". The user id gets
                        // the same rule, and the second topic is the two results joined, so "xyz"
                        // and "u1" give "xyzu1".
                        String emailTopic=email.replaceAll("[@.]","");
                        String userIdTopic=userId.replaceAll("[@.]","");

                        // Stop push notifications for this user's topics
                        FirebaseMessaging.getInstance().unsubscribeFromTopic(""+emailTopic).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                            }
                        });
                        // Both completion listeners are empty, so the result of either unsubscribe
                        // is not checked and logout continues at once.
                        FirebaseMessaging.getInstance().unsubscribeFromTopic(emailTopic+userIdTopic).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                            }
                        });
                        // The email passed here is the value captured above, so clearing the
                        // stored values in the next lines does not change what the request posts.
                        updateLogin(email,"");
                        sp.setValue("userEmail",null);
                        sp.setValue("userID",null);
                        sp.clear();
                        // These plan fields are static and outlive this activity. Setting them to
                        // the text "null" and "0.00" keeps the previous user's plan from showing
                        // after the next sign-in in the same process.
                        CurrentPlan.customerID = "null";
                        CurrentPlan.subscriptionID = "null";
                        CurrentPlan.planID = "null";
                        CurrentPlan.user_count = "null";
                        CurrentPlan.plan_name = "null";
                        CurrentPlan.unit_amount = "0.00";
                        CurrentPlan.paid_amount = "0.00";
                        Intent intent = new Intent(Account.this, SplashActivity.class);
                        // CLEAR_TASK combined with NEW_TASK removes every activity in the task, so
                        // Back from the splash screen cannot return to the signed-out account
                        // screens.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                });
                // Cancel only closes the dialog; no sign-in state or stored value changes.
                alertDialogBuilder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                alertDialogBuilder.show();
            }
        });
    }
    /**
     * Sends one POST with form fields id (the email) and f2 (empty). Both listeners are empty, so
     * the reply and any error are neither read nor reported.
     */
    private void updateLogin(final String email, final String status){
        String URL="https://service.example/home.asmx/updateLogin";
        StringRequest stringRequestLogin = new StringRequest(Request.Method.POST,URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("id",email);
                params.put("f2","");
                return params;
            }
        };
        // Each attempt waits up to 10000 ms, with Volley's default retry count and backoff
        // multiplier.
        stringRequestLogin.setRetryPolicy(new DefaultRetryPolicy(10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // A new queue is made for each call. The finished listener stops it once this single
        // request ends, on success or failure, so its worker threads do not keep running.
        RequestQueue requestQueue = Volley.newRequestQueue(Account.this);
        requestQueue.addRequestFinishedListener(request -> requestQueue.stop());
        requestQueue.add(stringRequestLogin);
    }
    /**
     * Builds a help sheet that opens fully expanded, with the live chat and contact rows active
     * and the row with id btn3 hidden.
     */
    private void openBottomSheetHelp() {
        View bottomSheetView = getLayoutInflater().inflate(R.layout.bottom_sheet_help, null);
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(Account.this);
        bottomSheetDialog.setContentView(bottomSheetView);
        // The behavior belongs to the container that setContentView wraps the sheet view in, so
        // this getParent lookup only works after setContentView.
        BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from((View) bottomSheetView.getParent());
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        // A peek height of 1000 px applies once the sheet is collapsed from its expanded start.
        bottomSheetBehavior.setPeekHeight(1000);
        bottomSheetDialog.show();

        LinearLayout btnLivechat = bottomSheetView.findViewById(R.id.btn1);
        LinearLayout btnInst = bottomSheetView.findViewById(R.id.btn3);
        LinearLayout btnUsers = bottomSheetView.findViewById(R.id.btn4);
        LinearLayout btnContactUs= bottomSheetView.findViewById(R.id.btn5);

        btnInst.setVisibility(View.GONE);

        btnLivechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the sheet, then shows the live chat window and sets its conversation view
                // visible.
                bottomSheetDialog.dismiss();
                ZohoLiveChat.Chat.show();
                ZohoLiveChat.Conversation.setVisibility(true);
            }
        });

        btnContactUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
                Intent intent=new Intent(Account.this,ContactUs.class);
                startActivity(intent);
            }
        });
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the action bar's up arrow is handled here; every other item goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
