/*
 * Shows the areas of one template (group_id from the launching intent), each expandable to its
 * checklist items, and lets the user add areas. initListDataQuick reads areas from ChecklistDB2
 * and items from ChecklistDB3, sorts both numerically by sort_order, and installs a fresh
 * TreeAdapter. It runs on create, after saving an area, and whenever TreeAdapter calls
 * refreshAdapter after an item change. When the intent's source is "library", the add-area button
 * is hidden.
 */
package com.sylanex.homeinspection.checklist.inspection_form;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.sylanex.homeinspection.R;
import com.sylanex.homeinspection.checklist.ChecklistDB2;
import com.sylanex.homeinspection.checklist.ChecklistDB3;
import com.sylanex.homeinspection.util.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class TreeChecklist extends BaseActivity {

    private ExpandableListView expandableListView;
    // list of header titles
    List<Home_Checklist2> mSection;
    String userEmail;
    TreeAdapter expandableListViewAdapter;
    /**
     * Template id from the intent; it is used both to query areas and items and as the template_id
     * of new areas.
     */
    String group_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tree_list_main);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        SharedPreferences pref = getSharedPreferences("PIM", MODE_PRIVATE);
        userEmail = pref.getString("userEmail", null);
        // The intent must carry "source" as well, since it is compared with equals below and a
        // missing extra would fail.
        group_id = getIntent().getStringExtra("group_id");
        String title = getIntent().getStringExtra("group_name");
        final String source = getIntent().getStringExtra("source");
        actionBar.setTitle(title);
        expandableListView = findViewById(R.id.expandableListView);

        initListDataQuick();
        ExtendedFloatingActionButton fab = findViewById(R.id.fab);
        fab.setText(R.string.add_area);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                addNewSection();
            }
        });
        // Library templates cannot get new areas; TreeAdapter separately hides per-row edit
        // controls by master_email.
        if (source.equals("library")) {
            fab.setVisibility(View.GONE);

        }

    }

    /**
     * Rebuilds both collections from the database and replaces the adapter, so every caller sees
     * the current stored state.
     */
    private void initListDataQuick() {
        /*
         * Preparing list data
         */
        List<Home_Checklist2> listDataGroup = new ArrayList<>();
        HashMap<Home_Checklist2, List<Home_Checklist3>> listDataChild = new HashMap<>();

        int it = 0;

        ChecklistDB2 checklistDB2 = new ChecklistDB2(TreeChecklist.this);
        mSection = checklistDB2.getSection(group_id);
        Iterator<Home_Checklist2> itr = mSection.iterator();
        while (itr.hasNext()) {
            Home_Checklist2 section = itr.next();
            listDataGroup.add(section);
            List<Home_Checklist3> items = new ChecklistDB3(TreeChecklist.this).getChecklist(group_id, section.getmId());
            // Empty areas get a placeholder row that carries the "add item" button
            if (items.size() == 0) {
                // The placeholder copies the area's master_email so the adapter's library checks
                // apply to it, and its sort order "0" keeps it first.
                items.add(new Home_Checklist3("sample", getString(R.string.click_on_button_to_add_item), group_id, section.getmId(), section.getMaster_email(), "0"));
            }
            // Compares numerically, so "9" sorts before "10", which a plain string comparison
            // would put last; a non-numeric sort_order throws NumberFormatException.
            Collections.sort(items, new Comparator<Home_Checklist3>() {
                @Override
                public int compare(Home_Checklist3 lhs, Home_Checklist3 rhs) {
                    return Integer.parseInt(lhs.getSort_order())-Integer.parseInt(rhs.getSort_order());
                }
            });

            // The key is the section just added at index it, i.e. section; keys are objects, not
            // positions.
            listDataChild.put(listDataGroup.get(it), items);
            // Keeps pace with listDataGroup.add, so index it is always the section just added.
            it++;

        }

        // Groups are sorted only after all children are mapped; because the keys are objects,
        // reordering the list does not break the lookups.
        Collections.sort(listDataGroup, new Comparator<Home_Checklist2>() {
            @Override
            public int compare(Home_Checklist2 lhs, Home_Checklist2 rhs) {
                return Integer.parseInt(lhs.getSort_order())-Integer.parseInt(rhs.getSort_order());
            }
        });
        expandableListViewAdapter = new TreeAdapter(TreeChecklist.this, listDataGroup, listDataChild);
        expandableListView.setAdapter(expandableListViewAdapter);
        // When a template has exactly one area, it opens already expanded.
        if (mSection.size() == 1) {
            expandableListView.expandGroup(0);

        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int itemID = item.getItemId();
        // Only the home arrow finishes; every item reports as handled.
        if (itemID == android.R.id.home) {
            finish();
        }
        return true;

    }

    /**
     * Asks for a new area name; the placeholder positive listener only makes the button exist, and
     * show() is followed by replacing its click handler.
     */
    private void addNewSection() {

        AlertDialog.Builder builder = new MaterialAlertDialogBuilder(this);
        builder.setTitle(getString(R.string.area_name) + " " + getString(R.string.eg_interior_exterior_specific_rooms_etc));
        final EditText input = new EditText(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        input.setLayoutParams(lp);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        builder.setView(input);
        // Replaced after show() so an empty name keeps the dialog open
        builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                dialog.dismiss();
            }
        });
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);

        dialog.show();
        Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String caption = input.getText().toString().trim();
                if (caption.trim().isEmpty()) {
                    input.requestFocus();
                    input.setError(getString(R.string.required));
                } else {
                    // save reloads the list before the dialog closes; the keyboard is hidden
                    // whether or not the name was accepted.
                    save(caption);
                    dialog.dismiss();
                }
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

            }
        });
    }

    /**
     * Reruns initListDataQuick, so all areas and items are reloaded rather than just the one
     * group.
     */
    public void refreshAdapter(int index) {
        initListDataQuick();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Only redraws rows from the adapter's current data, for example after the speech
            // request started by TreeAdapter.
            expandableListViewAdapter.notifyDataSetChanged();
        } catch (Exception e) {

        }
    }

    /**
     * Inserts an area after those loaded by the last initListDataQuick, e.g. 3 loaded areas give
     * sort order "4", then reloads so it appears.
     */
    protected void save(String caption) {

        Home_Checklist2 checklist = new Home_Checklist2();
        checklist.setTemplate_id("" + group_id);
        checklist.setSection_name("" + caption);

        checklist.setSort_order((mSection.size() + 1) + "");
        new ChecklistDB2(TreeChecklist.this).insert(checklist);

        initListDataQuick();


    }

}
