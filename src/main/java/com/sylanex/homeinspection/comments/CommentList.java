/*
 * Lists the user's comments and lets the user add, edit and delete them in dialogs built from one
 * shared layout, with optional speech input. Each operation makes a new CommentDB, which sets up
 * the sync client again, writes to the local store and starts a background sync. getCommentList
 * then rereads the local store and refills the adapter, so the screen shows local changes before
 * the server has them. The add and edit dialogs assign the same editor and button fields, so those
 * fields point at the dialog opened last.
 */
package com.sylanex.homeinspection.comments;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.sylanex.homeinspection.R;

import java.util.ArrayList;
import java.util.Locale;

public class CommentList extends AppCompatActivity implements AdapterView.OnItemClickListener {
    CommentAdapter commentAdapter;
    ListView commentListView;
    TextView vTitle;
    /**
     * Editor of whichever dialog was opened last. saveDialogBox and updateDialogBox reassign it,
     * and save, update, cancel and the speech result read it.
     */
    EditText et_newTerms;
    Button btn_TermsSave, btn_TermsUpdate, btn_TermsDelete, btn_TermsCancel;
    AlertDialog saveDialog, updateDialog;
    ImageView im_speecht;
    /**
     * User email from the PIM preferences, written into every updated comment.
     */
    String userEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_list);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        SharedPreferences settings = getSharedPreferences("PIM", MODE_PRIVATE);
        userEmail = settings.getString("userEmail", null);

        commentListView = findViewById(R.id.commentListView);

        // Rows use comment_row, which must contain tv_commentNo and tv_comment, because both the
        // adapter and onItemClick look them up.
        commentAdapter = new CommentAdapter(this, R.layout.comment_row);

        commentListView.setAdapter(commentAdapter);

        // Loads the stored comments right away. The CommentDB setup and the local read both block,
        // on the main thread.
        getCommentList();


        ExtendedFloatingActionButton addCommentfab = findViewById(R.id.commentfab);
        addCommentfab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                saveDialogBox();
            }
        });

        commentListView.setOnItemClickListener(this);
        registerForContextMenu(commentListView);

    }
    /**
     * Reads the comments through a new CommentDB and replaces the adapter's contents with them.
     */
    protected void getCommentList() {

        CommentDB ctd = new CommentDB(CommentList.this);
        ArrayList<Home_Comment> results=ctd.getComments();

        // With no comments, the empty text is shown and set as the list's empty view, so the list
        // displays it while the adapter is empty. Otherwise it is hidden.
        if(results.size() == 0){
            TextView empty = findViewById(R.id.commentempty);
            empty.setVisibility(View.VISIBLE);
            commentListView.setEmptyView(empty);

        }else {
            TextView emptyText = findViewById(R.id.commentempty);
            emptyText.setVisibility(View.GONE);
        }

        // Clearing before addAll keeps rows from doubling on each reload.
        commentAdapter.clear();
        commentAdapter.addAll(results);
}

    public void saveDialogBox() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // updateDialogBox inflates this same layout and changes which buttons show. Here no
        // visibility is changed.
        View view = getLayoutInflater().inflate(R.layout.add_update_comment, null);
        builder.setView(view);

        vTitle = view.findViewById(R.id.vTitle);
        et_newTerms = view.findViewById(R.id.et_newComment);

        btn_TermsSave = view.findViewById(R.id.btn_TermsSave);
        btn_TermsUpdate = view.findViewById(R.id.btn_TermsUpdate);
        btn_TermsDelete = view.findViewById(R.id.btn_TermsDelete);
        btn_TermsCancel = view.findViewById(R.id.btn_TermsCancel);

        im_speecht = view.findViewById(R.id.im_speechcom);
        im_speecht.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Request code 111 is the one onActivityResult checks for.
                startSpeechToText(111);
            }
        });


        btn_TermsSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // save shows a toast and writes nothing when the text is empty, but the dialog is
                // dismissed in both cases.
                save();
                saveDialog.dismiss();
            }
        });
        btn_TermsCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });


        saveDialog = builder.create();
        saveDialog.show();

    }
    protected void save() {

        String commentTxt = et_newTerms.getText().toString();
        // Empty text is rejected with a toast. Text of only spaces is not empty, so it passes this
        // check.
        if (commentTxt.isEmpty()) {
            Toast.makeText(CommentList.this, CommentList.this.getString(R.string.required), Toast.LENGTH_SHORT).show();
        } else {

            CommentDB ctd = new CommentDB(CommentList.this);
            // Inserts locally and starts the background sync. The reload then shows the new row
            // from the local store.
            ctd.save(commentTxt);
            getCommentList();

        }
    }

    //speech to text
    private void startSpeechToText(int requestCode) {
        // Free-form recognition in the device's default language. If no app handles the intent, a
        // toast is shown instead.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT,
                CommentList.this.getString(R.string.speaksome));
        try {
            startActivityForResult(intent, requestCode);

        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), R.string.sorryspeak,
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 111:
                // A cancelled or failed recognition leaves the editor text untouched.
                if (resultCode == RESULT_OK && data != null) {
                    ArrayList<String> result = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    // Only the first result, the recognizer's best match, is used, appended with
                    // no separator: "Roof" plus "leaks" gives "Roofleaks".
                    String TEXT = result.get(0);
                    String text_et = et_newTerms.getText().toString();
                    et_newTerms.setText(text_et + TEXT);

                }
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The number and text are read from the tapped row's views, while the id comes from the
        // adapter item at the same position.
        TextView et_commentNo = view.findViewById(R.id.tv_commentNo);
        TextView et_comment = view.findViewById(R.id.tv_comment);


        String No = et_commentNo.getText().toString();
        String comment = et_comment.getText().toString();
        String id1 = commentAdapter.getItem(position).getmId();

        updateDialogBox(id1, No, comment, position);


    }

    /**
     * Reuses the add layout for editing: update and delete are shown, save is hidden, the title
     * changes and the editor is prefilled.
     */
    public void updateDialogBox(final String id, String no, String comment, final int position) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.add_update_comment, null);
        builder.setView(view);

        vTitle = view.findViewById(R.id.vTitle);
        et_newTerms = view.findViewById(R.id.et_newComment);

        btn_TermsSave = view.findViewById(R.id.btn_TermsSave);
        btn_TermsUpdate = view.findViewById(R.id.btn_TermsUpdate);
        btn_TermsDelete = view.findViewById(R.id.btn_TermsDelete);
        btn_TermsCancel = view.findViewById(R.id.btn_TermsCancel);

        btn_TermsUpdate.setVisibility(View.VISIBLE);
        btn_TermsDelete.setVisibility(View.VISIBLE);
        btn_TermsSave.setVisibility(View.GONE);


        //speechdialog
        im_speecht = view.findViewById(R.id.im_speechcom);
        im_speecht.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                startSpeechToText(111);
            }
        });

        vTitle.setText(R.string.updatenote);
        et_newTerms.setText(comment);
        final int length = comment.length();
        // Puts the cursor after the last character, for example at 11 for an 11-character comment.
        et_newTerms.setSelection(length);

        btn_TermsUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // update rejects empty text with a toast, yet the dialog is cancelled either way.
                update(id, no, position);
                updateDialog.cancel();
            }
        });

        btn_TermsDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The edit dialog closes before the confirmation appears, so choosing no also
                // drops any edit made.
                updateDialog.dismiss();

                new MaterialAlertDialogBuilder(CommentList.this)
                        .setTitle(R.string.alert)
                        .setMessage(R.string.delete_confirm)
                        .setIcon(R.drawable.ic_failed_alert)
                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                    // The object passed to delete carries only the id.
                                    Home_Comment cmtTable = new Home_Comment();
                                    cmtTable.setmId(id);

                                    // The row is removed from the adapter by the position captured
                                    // when the dialog opened. The list is then re-read, which shows
                                    // the empty text once no comment is left.
                                    Home_Comment arr_value = commentAdapter.getItem(position);
                                    commentAdapter.remove(arr_value);
                                    CommentDB ctd = new CommentDB(CommentList.this);
                                    ctd.delete(cmtTable);
                                    getCommentList();

                            }
                        })
                        .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Do nothing.
                            }
                        })
                        .show();
            }
        });

        btn_TermsCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelUpdate();
            }
        });



        updateDialog = builder.create();
        // Let the dialog take focus and show the soft keyboard
        updateDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        updateDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        updateDialog.show();

    }

    /**
     * cancel and cancelUpdate empty the editor, then close the add dialog or the edit dialog
     * respectively.
     */
    protected void cancel() {
        et_newTerms.setText("");
        saveDialog.cancel();
    }

    protected void cancelUpdate() {
        et_newTerms.setText("");
        updateDialog.cancel();
    }

    /**
     * Builds a full replacement with the same id, the stored user email and the edited text.
     * CommentDB.update writes it locally and syncs, then the list is reloaded.
     */
    protected void update(final String id, String no, int position) {
        String commentTxt = et_newTerms.getText().toString();

        if (commentTxt.isEmpty()) {
            Toast.makeText(CommentList.this, CommentList.this.getString(R.string.required), Toast.LENGTH_SHORT).show();

        } else {

            Home_Comment cmtTable = new Home_Comment();
            cmtTable.setmId(id);
            cmtTable.setMaster_email("" + userEmail);
            cmtTable.setComment("" + commentTxt);

            CommentDB ctd = new CommentDB(CommentList.this);
            ctd.update(cmtTable);
            getCommentList();

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home arrow finishes the activity and also runs the back handling. Returning true
            // marks the item as handled.
            case android.R.id.home:
                finish();
                onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }


}
