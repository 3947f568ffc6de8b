/*
 * Runs a manual cloud sync. When the network check passes, the button disables itself, shows a
 * progress dialog that cannot be cancelled, and calls each local store's sync method in a fixed
 * order. A 20-second countdown shows the time left. When it ends, it closes the dialog and saves
 * the current time under "updateddate" in the "PIM" preferences, which onCreate reads to show the
 * last sync. Leaving the screen cancels a countdown that is still running.
 */
package com.sylanex.homeinspection.account;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.sylanex.homeinspection.R;
import com.sylanex.homeinspection.Schedule.ScheduleDB;
import com.sylanex.homeinspection.checklist.ChecklistDB1;
import com.sylanex.homeinspection.checklist.ChecklistDB2;
import com.sylanex.homeinspection.checklist.ChecklistDB3;
import com.sylanex.homeinspection.comments.CommentDB;
import com.sylanex.homeinspection.inspection.DashboardDB;
import com.sylanex.homeinspection.property.PropertyDB;
import com.sylanex.homeinspection.service_order.ServiceOrderDB;
import com.sylanex.homeinspection.service_order.service_task.SOTaskDB;
import com.sylanex.homeinspection.settings.SettingDB;
import com.sylanex.homeinspection.user_profile.UserDB;
import com.sylanex.homeinspection.util.NetworkCheck;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class SyncData extends AppCompatActivity {
    Button circularButton1;
    ProgressDialog ringProgressDialog;
    TextView timeelapse,updated;
    /**
     * Stays null until data() starts a countdown; onDestroy uses that to tell whether a sync has
     * begun.
     */
    CountDownTimer countDownTimer;
    /**
     * Pads minutes and seconds to two digits each, so 7 seconds shows as "00:07".
     */
    private final String FORMAT = "%02d:%02d";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sync_data);

        ActionBar actionBar1 = getSupportActionBar();
        actionBar1.setDisplayHomeAsUpEnabled(true);
        actionBar1.setHomeButtonEnabled(true);
        actionBar1.setTitle(R.string.sync_data);

        SharedPreferences sub = getSharedPreferences("subscription", Context.MODE_PRIVATE);

        SharedPreferences sp = getSharedPreferences("PIM", Context.MODE_PRIVATE);
        // The empty default marks a device that has never finished a sync on this screen.
        String last_synced=sp.getString("updateddate","");



        circularButton1 = findViewById(R.id.circularButton1);
        timeelapse = findViewById(R.id.timeelapse);
        updated = findViewById(R.id.updated);

        circularButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetworkCheck networkCheck=new NetworkCheck(SyncData.this);
                if(networkCheck.isNetworkAvailable()) {
                    // Disabled at once so a second tap cannot start another sync and a second
                    // dialog while this one runs.
                    circularButton1.setEnabled(false);
                    ringProgressDialog = ProgressDialog.show(SyncData.this, getResources().getString(R.string.pleaseWait), getString(R.string.cloudsync), true);
                    // Because it cannot be cancelled, the dialog stays up until the countdown's
                    // onFinish closes it.
                    ringProgressDialog.setCancelable(false);
                    ringProgressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.my_progress_indeterminate));
                    ringProgressDialog.show();
                    data();
                }
                else
                {
                    // Without a network, only an alert appears; the button stays enabled and no
                    // sync starts.
                    AlertDialog.Builder builder = new AlertDialog.Builder(SyncData.this);
                    builder.setMessage(R.string.sono);
                    builder.setTitle(R.string.nic);
                    builder.setIcon(R.drawable.ic_failed_alert);
                    builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();
                }
            }
        });
        if (last_synced.isEmpty()) {
            updated.setText(R.string.NotSynced);
        } else {
            updated.setText(getString(R.string.UpdatedAt) + last_synced);
        }

    }
    /**
     * Calls each store's sync one after another, then starts a fixed 20-second countdown. The
     * countdown reads no sync result, so completion is shown when the time runs out.
     */
    public void data(){
        UserDB userDB=new UserDB(this);
        userDB.userSync();
        SettingDB settingDB=new SettingDB(this);
        settingDB.settingSync();
        PropertyDB propertyDB=new PropertyDB(this);
        propertyDB.propertySync();
        DashboardDB dashboardDB=new DashboardDB(this);
        dashboardDB.dashboardSync();
        ServiceOrderDB soDB=new ServiceOrderDB(this);
        soDB.soSync();
        SOTaskDB soTaskDB=new SOTaskDB(this);
        soTaskDB.taskSync();
        CommentDB commentDB=new CommentDB(this);
        commentDB.commentSync();
        ScheduleDB scheduleDB=new ScheduleDB(this);
        scheduleDB.Sync();
        ChecklistDB1 checklistDB1=new ChecklistDB1(this);
        checklistDB1.checklistDBsync1();
        ChecklistDB2 checklistDB2=new ChecklistDB2(this);
        checklistDB2.checklistDBsync2();
        ChecklistDB3 checklistDB3=new ChecklistDB3(this);
        checklistDB3.checklistDBsync3();


        timeelapse.setVisibility(View.VISIBLE);
        int seconds = 20;
        // The total is 20 × 1000 = 20000 ms, with onTick about once per 1000 ms.
        countDownTimer = new CountDownTimer(seconds * 1000, 1000) {
            @Override
            public void onTick(long l) {
                // Shows minutes left over after whole hours and seconds left over after whole
                // minutes. For l = 19000 that gives 0 − 0 = 0 and 19 − 0 = 19, shown as "00:19".
                timeelapse.setText(getString(R.string.TimeRemaining) + String.format(FORMAT,
                        TimeUnit.MILLISECONDS.toMinutes(l) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(l)),
                        TimeUnit.MILLISECONDS.toSeconds(l) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(l))));
            }

            @Override
            public void onFinish() {
                circularButton1.setEnabled(false);
                ringProgressDialog.dismiss();
                timeelapse.setVisibility(View.GONE);
                Date date=new Date();
                SharedPreferences sp=getSharedPreferences("PIM", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor=sp.edit();
                // The date is stored as Date.toString() text, and onCreate shows that text as is
                // on the next visit.
                editor.putString("updateddate",date+"");
                editor.apply();
                updated.setText(getString(R.string.UpdatedAt1)+date);
            }
        }.start();
    }
    /**
     * A countdown still running when the screen goes is cancelled, and its dialog closed with it.
     */
    @Override
    protected void onDestroy() {
        // countDownTimer is set only in data(), which runs after the dialog is created, so the
        // dialog is non-null whenever this branch runs.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            ringProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow is handled; other menu items go to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
