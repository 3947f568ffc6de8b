/*
 * Lets the user write three texts for one checklist answer and stores them in the draft. With type
 * "update" the fields start from value1..3; otherwise they start empty. Save writes all three
 * through DraftDB under the inspection_id and answer id, returns RESULT_OK and closes. The home
 * arrow closes without saving or setting a result, so the caller sees RESULT_CANCELED.
 */
package com.sylanex.homeinspection.inspection.new_inspection;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.sylanex.homeinspection.R;
import com.sylanex.homeinspection.comments.CommentAdapter;
import com.sylanex.homeinspection.comments.CommentDB;
import com.sylanex.homeinspection.inspection.draft_inspection.DraftDB;

/**
 * Edits the describe, observation and note texts of one checklist answer (extras id,
 * inspection_id, checklist, type and, for "update", value1..3). Each field can take a saved
 * comment from the comment list.
 */
public class Note_Activity extends AppCompatActivity {

    private EditText etDescribe, etObservation, etNote;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.note_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("checklist"));

        etDescribe = findViewById(R.id.et_describe);
        etObservation = findViewById(R.id.et_observation);
        etNote = findViewById(R.id.et_note);
        if ("update".equals(getIntent().getStringExtra("type"))) {
            etDescribe.setText(getIntent().getStringExtra("value1"));
            etObservation.setText(getIntent().getStringExtra("value2"));
            etNote.setText(getIntent().getStringExtra("value3"));
        }
        findViewById(R.id.cmt_describe).setOnClickListener(v -> pickComment(etDescribe));
        findViewById(R.id.cmt_observation).setOnClickListener(v -> pickComment(etObservation));
        findViewById(R.id.cmt_note).setOnClickListener(v -> pickComment(etNote));
        findViewById(R.id.btn_Save).setOnClickListener(v -> {
            new DraftDB(this).updateInspectionNote(getIntent().getStringExtra("inspection_id"),
                    getIntent().getStringExtra("id"), text(etDescribe), text(etObservation), text(etNote));
            // RESULT_OK tells the caller that the answer's texts were written, so it can reload
            // its row.
            setResult(RESULT_OK);
            finish();
        });
    }

    /**
     * A blank field is saved as null: the checklist row previews the first of describe,
     * observation and note that is not null.
     */
    private static String text(EditText field) {
        // Trimming first means a field holding only spaces also counts as blank and is stored as
        // null.
        String text = field.getText().toString().trim();
        return text.isEmpty() ? null : text;
    }

    /** Appends the chosen saved comment to the field. */
    private void pickComment(EditText field) {
        // The dialog lists the saved comments through this adapter; which is the tapped position
        // in it.
        CommentAdapter adapter = new CommentDB(this).getCommentListadap();
        new MaterialAlertDialogBuilder(this)
                .setTitle(R.string.select_comment)
                .setAdapter(adapter, (dialog, which) -> {
                    String text = field.getText().toString().trim();
                    // An empty field takes the comment alone; otherwise it goes after a space,
                    // e.g. "Cracked" and "Seal joints" give "Cracked Seal joints".
                    field.setText(text.isEmpty() ? adapter.getItem(which).getComment() : text + " " + adapter.getItem(which).getComment());
                    // Moves the cursor to the end so further typing follows the inserted text.
                    field.setSelection(field.length());
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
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
