/*
 * Lists checklist templates and lets the user search, open, edit, delete, archive and add them;
 * the "source" extra chooses between the user's own rows ("custom") and the default group sorted
 * by sort order. onCreate wires the views and the search box, then setListView loads rows from
 * ChecklistDB1, builds a fresh ChecklistAdapter, and has setListViewListener attach the three row
 * callbacks to that adapter. Edits and deletes write to the database first and then patch or
 * reload the adapter, so every handler works on whatever adapter setListView built last. Rows
 * whose master email equals "JRSPIM", ignoring case, can be opened but not edited or deleted.
 */
package com.sylanex.homeinspection.checklist.inspection_form;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.sylanex.homeinspection.R;
import com.sylanex.homeinspection.checklist.ChecklistDB1;
import com.sylanex.homeinspection.inspection.new_inspection.NewInspectionActivity;
import com.sylanex.homeinspection.util.BaseActivity;
import com.sylanex.homeinspection.util.SharedValue;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChecklistActivity extends BaseActivity {

    private RecyclerView mlistView;
    /**
     * Replaced on every setListView call, so handlers read this field when they run rather than
     * keeping their own reference to an adapter.
     */
    private ChecklistAdapter FormAdapterCustom;
    TextView empty;
    /**
     * The list handed to the adapter. While no search is active it is also the adapter's displayed
     * list, so rows the adapter adds show up here too.
     */
    private List<Home_Checklist1> mlist;
    private SharedValue shared;
    /**
     * Read from SharedValue under "userEmail", with the text "null" when unset; it is stamped as
     * the master email on new templates.
     */
    private String userEmail;
    /**
     * "library" hides the add button and sets the library title, "custom" loads the user's
     * templates, and any other value loads the default group sorted by sort order.
     */
    String source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.checklist_activity);

        shared = new SharedValue(this);
        userEmail = shared.getValue("userEmail", "null");

        source = getIntent().getStringExtra("source");

        LinearLayout btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mlistView = findViewById(R.id.mlistView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mlistView.setLayoutManager(layoutManager);

        empty = findViewById(R.id.empty);
        ExtendedFloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addVehicleGroup();
            }
        });

        // Only "library" changes the screen here. Which rows load is decided in setListView, where
        // "library" falls under the default branch.
        if (source.equals("library")) {
            TextView title = findViewById(R.id.title);
            title.setText(R.string.library_checklist);
            fab.setVisibility(View.GONE);
        }
        final EditText search = findViewById(R.id.search);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A drop in length means characters were deleted; the shown list then points at
                // the full list again until the filter publishes. The filter always searches the
                // full list.
                if (count < before) {
                    FormAdapterCustom.resetData();
                }
                FormAdapterCustom.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Builds the adapter that the buttons and the search watcher use. The watcher reads the
        // field on each keystroke, so it can be attached before the adapter exists.
        setListView();
    }

    /**
     * Reloads from the database and replaces the adapter, so any search filter held by the old
     * adapter is dropped. The empty message follows the size of the loaded list, not of a search
     * result.
     */
    public void setListView() {
        ChecklistDB1 cDB1 = new ChecklistDB1(this);
        if (source.equals("custom")) {
            mlist = cDB1.getVehicleGroup();
        } else {
            mlist = cDB1.getDefaultGroup();

            // Sorts ascending by numeric sort order, so "2" comes before "10" (2 - 10 = -8),
            // unlike text order. Integer.parseInt throws NumberFormatException on a value that is
            // not a whole number. Custom rows keep the order the database returns.
            Collections.sort(mlist, new Comparator<Home_Checklist1>() {
                @Override
                public int compare(Home_Checklist1 lhs, Home_Checklist1 rhs) {
                    return Integer.parseInt(lhs.getSort_order()) - Integer.parseInt(rhs.getSort_order());
                }
            });
        }

        FormAdapterCustom = new ChecklistAdapter(this, mlist);
        mlistView.setAdapter(FormAdapterCustom);
        // The listeners belong to the adapter, so they must be attached again to each new one.
        setListViewListener();

        if (mlist.size() == 0) {
            empty.setVisibility(View.VISIBLE);
        } else {
            empty.setVisibility(View.GONE);
        }
    }

    private void setListViewListener() {
        // The position comes from the displayed list, so with a search active it still picks the
        // template of the tapped row.
        FormAdapterCustom.setInspectionClickListener(new ChecklistAdapter.InspectionClickListener() {
            @Override
            public void onClick(View view, int position) {
                String _id = FormAdapterCustom.getItem(position).getmId();
                Intent intent = new Intent(ChecklistActivity.this, NewInspectionActivity.class);
                intent.putExtra("origin", "checklist");
                intent.putExtra("checklist_id", _id);
                intent.putExtra("edit_report", "no");
                startActivityForResult(intent, 201);
            }
        });
        // Opens the template's tree view, passing the row's id, name and master email along with
        // this screen's source.
        FormAdapterCustom.setViewClickListener(new ChecklistAdapter.ViewClickListener() {
            @Override
            public void onClick(View view, int position) {
                String _id = FormAdapterCustom.getItem(position).getmId();
                String title = FormAdapterCustom.getItem(position).getTemplate_name();
                String master_email = FormAdapterCustom.getItem(position).getMaster_email();

                Intent intent = new Intent(ChecklistActivity.this, TreeChecklist.class);
                intent.putExtra("group_id", _id);
                intent.putExtra("group_name", title);
                intent.putExtra("checklistEmail", master_email);
                intent.putExtra("source", source);
                startActivity(intent);
            }
        });

        // Tapping the action icon opens the edit dialog. The adapter already hides that icon for
        // "JRSPIM" rows, and the check below stops any click on such a row that reaches here
        // anyway.
        FormAdapterCustom.setClickListener(new ChecklistAdapter.ItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                String _id = FormAdapterCustom.getItem(position).getmId();
                String title = FormAdapterCustom.getItem(position).getTemplate_name();
                String master_email = FormAdapterCustom.getItem(position).getMaster_email();

                if (master_email.equalsIgnoreCase("JRSPIM")) {
                    return;
                }

                updateChecklistTitle(FormAdapterCustom.getItem(position), position);
            }
        });

    }

    /**
     * Edits or deletes one row. vGroup is the row object itself and groupPosition is its place in
     * the displayed list, so a save changes the same object held in the full list and then redraws
     * only that row.
     */
    private void updateChecklistTitle(Home_Checklist1 vGroup, int groupPosition) {
        MaterialAlertDialogBuilder alert = new MaterialAlertDialogBuilder(this);
        alert.setTitle(getString(R.string.checklist_title));
        LayoutInflater inflater = getLayoutInflater();
        final View dialogLayout = inflater.inflate(R.layout.form_add_update, null);
        alert.setView(dialogLayout);
        final EditText et_title = dialogLayout.findViewById(R.id.ettitle);
        final EditText et_desc = dialogLayout.findViewById(R.id.description);
        et_title.setText(vGroup.getTemplate_name());
        et_desc.setText(vGroup.getDescription());

        alert.setNeutralButton(R.string.delete, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // This repeats the row click's guard for the delete button.
                if (vGroup.getMaster_email().equalsIgnoreCase("JRSPIM")) {
                    Toast.makeText(ChecklistActivity.this, R.string.can_not_delete_library, Toast.LENGTH_SHORT).show();
                    return;
                }
                MaterialAlertDialogBuilder aler = new MaterialAlertDialogBuilder(ChecklistActivity.this);
                aler.setTitle(R.string.delete);
                aler.setMessage(R.string.delete_confirm);
                aler.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        ChecklistDB1 vgDB = new ChecklistDB1(ChecklistActivity.this);
                        // The database row goes first. Then the adapter drops the row from both
                        // its displayed and full lists without reloading.
                        vgDB.delete(vGroup.getmId());
                        FormAdapterCustom.removeItem(groupPosition);
                    }
                });
                aler.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                aler.create().show();
            }
        });
        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        DialogInterface.OnClickListener updateListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String title = et_title.getText().toString().trim();
                // A blank title, or one made only of spaces, saves nothing and keeps the dialog
                // open with the error.
                if (title.trim().isEmpty()) {
                    et_title.requestFocus();
                    et_title.setError(getString(R.string.required));
                    return;
                }
                String desc = et_desc.getText().toString().trim();

                // The fields are set on the row object before update writes it, so the same object
                // carries the new text into both the database and the list.
                vGroup.setTemplate_name(title);
                vGroup.setDescription(desc);

                ChecklistDB1 vgDB = new ChecklistDB1(ChecklistActivity.this);
                vgDB.update(vGroup);

                FormAdapterCustom.updateItem(groupPosition, vGroup);
                dialog.dismiss();
            }
        };
        alert.setPositiveButton(R.string.update, updateListener);
        final AlertDialog updateDialog = alert.create();
        updateDialog.show();
        // The button's own click would close the dialog even on an error, so it runs the listener.
        updateDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> updateListener.onClick(updateDialog, DialogInterface.BUTTON_POSITIVE));

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The menu info must be an AdapterContextMenuInfo, or the cast throws ClassCastException.
        // Its position indexes the adapter's displayed list.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        final int position = info.position;
        // The name and email are captured now; the archive branch stores this name.
        final String group = FormAdapterCustom.getItem(position).getTemplate_name();
        final String master_email = FormAdapterCustom.getItem(position).getMaster_email();

        // The menu item's order picks the action: 2 deletes and 1 archives.
        if (item.getOrder() == 2) {
            if (master_email.equalsIgnoreCase("JRSPIM")) {
                // Returning false leaves the selection unhandled for "JRSPIM" rows, so no
                // confirmation opens.
                return false;
            }
            MaterialAlertDialogBuilder alert = new MaterialAlertDialogBuilder(this);
            alert.setTitle(R.string.delete);
            alert.setMessage(R.string.delete_confirm);
            alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    ChecklistDB1 vgDB = new ChecklistDB1(ChecklistActivity.this);
                    // The item is looked up again by position when OK is pressed.
                    vgDB.delete(FormAdapterCustom.getItem(position).getmId());

                    Toast.makeText(ChecklistActivity.this, R.string.deleted, Toast.LENGTH_SHORT).show();

                    // Reloads the whole list instead of removing one row, which also drops any
                    // search filter.
                    setListView();
                }
            });
            alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            // Only OK or Cancel can close this confirmation.
            alert.setCancelable(false);
            alert.create().show();

        } else if (item.getOrder() == 1) {
            final SharedValue sharedValue = new SharedValue(this);
            // Read once when the menu item is chosen, not when OK is pressed.
            final String hideChecklist = sharedValue.getValue("hide", "");
            MaterialAlertDialogBuilder alert = new MaterialAlertDialogBuilder(this);
            alert.setTitle(R.string.archive_forms);
            alert.setMessage(R.string.archive_conformation);
            alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Names are joined with "^": an empty value becomes "Roof", and a later
                    // "Basement" makes it "Roof^Basement", which ChecklistHome splits back apart.
                    if (hideChecklist.isEmpty()) {
                        sharedValue.setValue("hide", group);
                    } else {
                        sharedValue.setValue("hide", hideChecklist + "^" + group);
                    }
                    dialog.dismiss();
                    // Reloads rows from the database after the name is saved.
                    setListView();
                }
            });
            alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alert.show();
        } else if (item.getOrder() == 3) {
        }
        return true;
    }


    /**
     * Collects a title and description and inserts a new template owned by the current user.
     * Tapping outside does not close the dialog; it closes only on Cancel or on a save that has a
     * title.
     */
    private void addVehicleGroup() {
        final MaterialAlertDialogBuilder alert = new MaterialAlertDialogBuilder(this);
        LayoutInflater inflater = this.getLayoutInflater();
        alert.setTitle(R.string.templete_head);

        View dialogLayout = inflater.inflate(R.layout.form_add_update, null);
        alert.setView(dialogLayout);
        final EditText ettitle = dialogLayout.findViewById(R.id.ettitle);
        final EditText description = dialogLayout.findViewById(R.id.description);

        // Real handler is attached after show() so the dialog stays open on invalid input
        alert.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Keeps the keyboard hidden for this screen once the dialog goes.
                ChecklistActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });
        alert.setCancelable(false);
        final AlertDialog dialog = alert.create();

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(ettitle.getWindowToken(), 0);
        dialog.show();

        // The button exists only after show(), so its click handler can only be replaced here.
        Button positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = ettitle.getText().toString().trim();
                String desc = description.getText().toString().trim();

                if (!title.trim().isEmpty()) {

                    Home_Checklist1 vg = new Home_Checklist1();
                    vg.setMaster_email(userEmail);
                    vg.setTemplate_name(title);
                    vg.setDescription(desc);
                    // New rows sort after the current ones: with 4 rows loaded, the sort order is
                    // "5". mlist is the full loaded list, not a search result.
                    int position = mlist.size() + 1;
                    vg.setSort_order(position + "");

                    ChecklistDB1 vgDB = new ChecklistDB1(ChecklistActivity.this);
                    vgDB.insert(vg);

                    // The row is added to the current adapter first. setListView then reloads
                    // everything from the database and builds a new adapter.
                    FormAdapterCustom.addItem(vg);
                    setListView();
                    dialog.dismiss();
                } else {
                    ettitle.requestFocus();
                    ettitle.setError(getString(R.string.required));
                }
                // Runs on both paths, whether the save went through or the title was rejected.
                ChecklistActivity.this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        });
    }
}
