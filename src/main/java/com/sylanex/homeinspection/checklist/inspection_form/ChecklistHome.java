/*
 * Entry screen for checklists. Two cards open ChecklistActivity with source "library" or "custom",
 * and the archive icon lists the names stored in the "hide" preference. Tapping a name in that
 * list removes it from the preference, which holds names joined by "^".
 */
package com.sylanex.homeinspection.checklist.inspection_form;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;

import com.google.android.gms.common.util.ArrayUtils;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.sylanex.homeinspection.R;
import com.sylanex.homeinspection.util.BaseActivity;
import com.sylanex.homeinspection.util.SharedValue;

import java.util.ArrayList;

public class ChecklistHome extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.checklist_home);

        LinearLayout btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ImageView imgArchive = findViewById(R.id.imgArchive);
        imgArchive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hiddenChecklist();
            }
        });

        CardView all = findViewById(R.id.all);
        CardView custom = findViewById(R.id.custom);

        all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChecklistHome.this, ChecklistActivity.class);
                intent.putExtra("source", "library");
                startActivityForResult(intent, 201);
            }
        });

        custom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChecklistHome.this, ChecklistActivity.class);
                intent.putExtra("source", "custom");
                startActivityForResult(intent, 201);
            }
        });
    }

    /**
     * Shows the archived names and lets the user remove them one at a time, rewriting the stored
     * value after each tap.
     */
    protected void hiddenChecklist() {
        MaterialAlertDialogBuilder alert = new MaterialAlertDialogBuilder(this);
        alert.setTitle(R.string.archive_template);

        SharedValue shared = new SharedValue(this);
        String hideChecklist = shared.getValue("hide", "");

        final ArrayList<String> list;
        // The empty check keeps split from turning "" into a single empty name.
        if (!hideChecklist.isEmpty()) {
            // The "^" is escaped because split takes a regular expression, where a bare "^"
            // anchors the start; "Roof^Basement" gives ["Roof", "Basement"].
            String[] hideArray = hideChecklist.split("\\^");
            list = ArrayUtils.toArrayList(hideArray);
        } else {
            list = new ArrayList<>();
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                this,
                android.R.layout.simple_list_item_single_choice,
                list);

        alert.setAdapter(adapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // which is the index of the tapped row in the adapter.
                String strName = adapter.getItem(which);
                adapter.remove(strName);
                list.remove(strName);
                SharedValue shared = new SharedValue(ChecklistHome.this);
                String hide = "";
                // Joins the remaining names with "^" and no trailing separator. Removing "Roof"
                // from ["Roof", "Basement"] stores "Basement", and removing the last name stores
                // "".
                for (int h = 0; h < list.size(); h++) {
                    if (h == 0) {
                        hide = list.get(h);
                    } else {
                        hide += "^" + list.get(h);
                    }
                }
                shared.setValue("hide", hide);
            }
        });
        alert.show();
    }
}
