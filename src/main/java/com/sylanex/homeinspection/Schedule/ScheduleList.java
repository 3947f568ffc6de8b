/*
 * Lists the user's schedules from ScheduleDB, filters them as the search text changes, and offers
 * dialogs to add, edit, delete or change status. After each write to ScheduleDB, loadList runs: it
 * queries again, builds a new adapter and reapplies the search text, so the adapter field is
 * replaced after every change. Row clicks and the search watcher read that field when they fire,
 * so they act on the current adapter.
 */
package com.sylanex.homeinspection.Schedule;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.sylanex.homeinspection.R;
import com.sylanex.homeinspection.util.SharedValue;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * The user's schedules: listed newest first, searched by client, address or date; the FAB adds
 * one, a tap on a row edits it, deletes it or sets its status.
 */
public class ScheduleList extends AppCompatActivity {

    private ScheduleDB scheduleDB;
    /**
     * loadList replaces this each time. The search watcher dereferences it, so it must be set
     * before the first keystroke.
     */
    private ScheduleAdapter adapter;
    private TextView empty;
    private EditText search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.schedule);

        scheduleDB = new ScheduleDB(this);
        ((RecyclerView) findViewById(R.id.list)).setLayoutManager(new LinearLayoutManager(this));
        empty = findViewById(R.id.empty);
        search = findViewById(R.id.search);
        // Runs after empty and search are bound, because loadList reads both. It also runs before
        // the watcher is added, because the watcher needs a non-null adapter.
        loadList();

        search.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The adapter points at the full list again until this query's result arrives.
                adapter.resetData();
                adapter.getFilter().filter(s);
            }

            public void afterTextChanged(Editable s) {
            }
        });
        // Passing null opens the dialog in add mode.
        findViewById(R.id.fab).setOnClickListener(v -> scheduleDialog(null));
    }

    /**
     * The empty view follows the unfiltered list, so a search with no matches shows no rows but
     * leaves it hidden.
     */
    private void loadList() {
        ArrayList<Home_Schedule> schedules = scheduleDB.getScheduleList();
        adapter = new ScheduleAdapter(this, schedules);
        adapter.setClickListener((view, position) -> actionDialog(adapter.getItem(position)));
        ((RecyclerView) findViewById(R.id.list)).setAdapter(adapter);
        empty.setVisibility(schedules.isEmpty() ? View.VISIBLE : View.GONE);
        // Reapplies the typed query after a save, delete or status change, so the rebuilt list
        // stays filtered. It is skipped when the box is blank.
        if (search.length() > 0) adapter.getFilter().filter(search.getText());
    }

    /**
     * Item 0 edits and item 1 changes the status. Any other index deletes, which asks for
     * confirmation first and reloads only on yes.
     */
    private void actionDialog(Home_Schedule schedule) {
        String[] actions = {getString(R.string.edit), getString(R.string.change_status), getString(R.string.delete)};
        new MaterialAlertDialogBuilder(this)
                .setTitle(schedule.getClient_name())
                .setItems(actions, (dialog, which) -> {
                    if (which == 0) {
                        scheduleDialog(schedule);
                    } else if (which == 1) {
                        statusDialog(schedule);
                    } else {
                        new MaterialAlertDialogBuilder(this)
                                .setMessage(R.string.delete_confirm)
                                .setPositiveButton(R.string.yes, (d, w) -> {
                                    scheduleDB.delete(schedule);
                                    loadList();
                                })
                                .setNegativeButton(R.string.no, null)
                                .show();
                    }
                })
                .show();
    }

    /**
     * Preselects the array entry equal to the schedule's status: a match with the third entry
     * gives checked 2, and with no match it stays -1 and nothing is ticked. If entries repeat, the
     * last match wins.
     */
    private void statusDialog(Home_Schedule schedule) {
        String[] statuses = getResources().getStringArray(R.array.schedule_status);
        int checked = -1;
        for (int i = 0; i < statuses.length; i++) {
            if (statuses[i].equals(schedule.getStatus())) checked = i;
        }
        new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.change_status)
                .setSingleChoiceItems(statuses, checked, (dialog, which) -> {
                    // Sets the status on the same object the adapter holds. SaveStatus then
                    // persists it, and loadList reads everything back.
                    schedule.setStatus(statuses[which]);
                    scheduleDB.SaveStatus(schedule);
                    dialog.dismiss();
                    loadList();
                })
                .show();
    }

    /** Adds a schedule when given null, else edits the given one. */
    private void scheduleDialog(Home_Schedule schedule) {
        View view = LayoutInflater.from(this).inflate(R.layout.schedule_add_update, null);
        EditText etClient = view.findViewById(R.id.et1);
        EditText etAddress = view.findViewById(R.id.et2);
        EditText etDate = view.findViewById(R.id.et3);
        EditText etTime = view.findViewById(R.id.et4);
        EditText etNote = view.findViewById(R.id.et5);
        if (schedule != null) {
            etClient.setText(schedule.getClient_name());
            etAddress.setText(schedule.getClient_address());
            etDate.setText(schedule.getDate());
            etTime.setText(schedule.getTime());
            etNote.setText(schedule.getNote());
        }
        // The app's date and time forms, as in the inspection and service order screens.
        Calendar c = Calendar.getInstance();
        etDate.setOnClickListener(v -> new DatePickerDialog(this, (picker, y, m, d) -> {
            c.set(y, m, d);
            // Locale.ENGLISH keeps the month abbreviation and the AM/PM marker in English whatever
            // the device language.
            etDate.setText(new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).format(c.getTime()));
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show());
        etTime.setOnClickListener(v -> new TimePickerDialog(this, (picker, h, min) -> {
            c.set(Calendar.HOUR_OF_DAY, h);
            c.set(Calendar.MINUTE, min);
            etTime.setText(new SimpleDateFormat("hh:mm a", Locale.ENGLISH).format(c.getTime()));
        }, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), false).show());

        // Save gets a null listener here and its own listener after show. A listener given to the
        // builder would close the dialog even when validation fails.
        AlertDialog dialog = new MaterialAlertDialogBuilder(this)
                .setTitle(schedule == null ? R.string.add_schedule : R.string.edit)
                .setView(view)
                .setPositiveButton(R.string.save, null)
                .setNegativeButton(R.string.cancel, null)
                .show();
        // getButton returns the button only once the dialog is shown, so this must follow show.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            // Client name and date are required, and a failure marks the field and keeps the
            // dialog open. Address, time and note may be empty.
            if (TextUtils.isEmpty(etClient.getText().toString().trim())) {
                etClient.setError(getString(R.string.required));
                return;
            }
            if (TextUtils.isEmpty(etDate.getText().toString().trim())) {
                etDate.setError(getString(R.string.required));
                return;
            }
            // Edit mode changes the schedule object from the list in place before update.
            Home_Schedule item = schedule == null ? new Home_Schedule() : schedule;
            item.setClient_name(etClient.getText().toString().trim());
            item.setClient_address(etAddress.getText().toString().trim());
            item.setDate(etDate.getText().toString().trim());
            item.setTime(etTime.getText().toString().trim());
            item.setNote(etNote.getText().toString().trim());
            if (schedule == null) {
                // A new schedule takes the stored userEmail, with null passed as the default, and
                // the first entry of schedule_status.
                item.setMaster_email(new SharedValue(this).getValue("userEmail", null));
                item.setStatus(getResources().getStringArray(R.array.schedule_status)[0]);
                scheduleDB.save(item);
            } else {
                scheduleDB.update(item);
            }
            dialog.dismiss();
            loadList();
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
