/*
 * Drives the CommentList activity through its own views and dialogs, and checks both the ListView
 * rows and what CommentDB stores for the signed-in email. The add flow opens the dialog from the
 * floating button, fills the text and presses save. Tapping a row reopens the same dialog filled
 * with that comment, with save hidden and update and delete offered. Delete asks in an AlertDialog
 * before removing anything. Empty text is refused with the required toast, both when adding and
 * when editing.
 */
package com.sylanex.homeinspection.comments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sylanex.homeinspection.R;
import com.sylanex.homeinspection.util.SharedValue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommentListTest {

    private CommentList activity;

    @Before
    public void signInAndOpen() {
        new SharedValue(RuntimeEnvironment.getApplication()).setValue("userEmail", "ann@home.example");
        activity = Robolectric.buildActivity(CommentList.class).setup().get();
    }

    /**
     * Idles the main looper so posted adapter updates land, then populates the shadow ListView so
     * child views exist for getChildAt and item clicks.
     */
    private ListView list() {
        shadowOf(Looper.getMainLooper()).idle();
        ListView listView = activity.findViewById(R.id.commentListView);
        shadowOf(listView).populateItems();
        return listView;
    }

    private String rowText(int position) {
        return ((TextView) list().getChildAt(position).findViewById(R.id.tv_comment)).getText().toString();
    }

    private List<Home_Comment> stored() {
        return new CommentDB(activity).getComments();
    }

    /**
     * Returns the dialog even when the save is refused, so tests can check whether it closed.
     */
    private Dialog add(String text) {
        activity.findViewById(R.id.commentfab).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_newComment)).setText(text);
        dialog.findViewById(R.id.btn_TermsSave).performClick();
        return dialog;
    }

    /**
     * Clicking a row must open a dialog for that comment; the latest dialog is taken to be that
     * one.
     */
    private Dialog openRow(int position) {
        shadowOf(list()).performItemClick(position);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void addedCommentIsListedAndStored() {
        // The empty view is shown while there are no comments, and is hidden once one is added.
        assertTrue(activity.findViewById(R.id.commentempty).isShown());

        Dialog dialog = add("Roof needs repair");

        assertFalse(dialog.isShowing());
        assertEquals(1, list().getCount());
        assertEquals("Roof needs repair", rowText(0));
        assertFalse(activity.findViewById(R.id.commentempty).isShown());
        assertEquals(1, stored().size());
        assertEquals("ann@home.example", stored().get(0).getMaster_email());
    }

    @Test
    public void emptyCommentIsRefused() {
        // Saving an empty comment shows the required toast; no row appears and nothing is stored.
        add("");

        assertEquals(activity.getString(R.string.required), ShadowToast.getTextOfLatestToast());
        assertEquals(0, list().getCount());
        assertEquals(0, stored().size());
    }

    @Test
    public void tappedCommentIsEditedInPlace() {
        add("Roof needs repair");

        Dialog dialog = openRow(0);
        // When editing, the save button is hidden so only update and delete act on the row, and
        // the field starts with the stored text.
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_TermsSave).getVisibility());
        EditText text = dialog.findViewById(R.id.et_newComment);
        assertEquals("Roof needs repair", text.getText().toString());
        text.setText("Roof repaired");
        // Update rewrites the same stored comment instead of adding one, so there is still a
        // single stored row.
        dialog.findViewById(R.id.btn_TermsUpdate).performClick();

        assertFalse(dialog.isShowing());
        assertEquals("Roof repaired", rowText(0));
        assertEquals(1, stored().size());
        assertEquals("Roof repaired", stored().get(0).getComment());
    }

    @Test
    public void emptyEditIsRefused() {
        add("Roof needs repair");

        Dialog dialog = openRow(0);
        ((EditText) dialog.findViewById(R.id.et_newComment)).setText("");
        dialog.findViewById(R.id.btn_TermsUpdate).performClick();

        assertEquals(activity.getString(R.string.required), ShadowToast.getTextOfLatestToast());
        assertEquals("Roof needs repair", stored().get(0).getComment());
    }

    @Test
    public void deleteAsksFirstAndRemovesOnYes() {
        add("Roof needs repair");
        add("Check the boiler");

        // Rows keep insertion order, so row 0 is "Roof needs repair". Negative in the confirmation
        // keeps both comments; positive removes row 0 and leaves "Check the boiler".
        openRow(0).findViewById(R.id.btn_TermsDelete).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(2, list().getCount());
        assertEquals(2, stored().size());

        openRow(0).findViewById(R.id.btn_TermsDelete).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(1, list().getCount());
        assertEquals("Check the boiler", rowText(0));
        assertEquals(1, stored().size());
        assertEquals("Check the boiler", stored().get(0).getComment());
    }
}
