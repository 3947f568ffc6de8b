/*
 * Tests CommentDB's local comment store against the "userEmail" session value. Comments saved for
 * one user are listed only for that user. Update and delete find a comment by its id, and a sync
 * push with no server fails. Each step makes a fresh CommentDB, yet data carries over, so
 * instances share one store.
 */
package com.sylanex.homeinspection.comments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.microsoft.windowsazure.mobileservices.table.sync.synchandler.MobileServiceSyncHandlerException;
import com.sylanex.homeinspection.util.SharedValue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.ExecutionException;

@RunWith(RobolectricTestRunner.class)
public class CommentDBTest {

    private Context context;

    @Before
    public void signIn() {
        context = RuntimeEnvironment.getApplication();
        new SharedValue(context).setValue("userEmail", "ann@home.example");
    }

    @Test
    public void commentsAreSavedEditedAndDeleted() {
        // Two saves give two rows; the test then edits the first and deletes the second.
        new CommentDB(context).save("Roof needs repair");
        new CommentDB(context).save("Gutters blocked");

        List<Home_Comment> comments = new CommentDB(context).getComments();
        assertEquals(2, comments.size());

        // As CommentList edits one: a new item with the id, email and new text.
        Home_Comment first = comments.get(0);
        // A fresh object with only the id, email and new text is enough for update to replace the
        // stored comment.
        Home_Comment edited = new Home_Comment();
        edited.setmId(first.getmId());
        edited.setMaster_email("ann@home.example");
        edited.setComment("Roof replaced");
        new CommentDB(context).update(edited);

        // Delete is given an object carrying only the id.
        Home_Comment gone = new Home_Comment();
        gone.setmId(comments.get(1).getmId());
        new CommentDB(context).delete(gone);

        comments = new CommentDB(context).getComments();
        assertEquals(1, comments.size());
        assertEquals("Roof replaced", comments.get(0).getComment());
        // The list adapter counts the same rows as getComments.
        assertEquals(1, new CommentDB(context).getCommentListadap().getCount());
    }

    @Test
    public void anotherUserSeesNoComments() {
        new CommentDB(context).save("Roof needs repair");
        // Switching the session email hides the first user's comment, so getComments filters by
        // email.
        new SharedValue(context).setValue("userEmail", "bob@home.example");
        assertTrue(new CommentDB(context).getComments().isEmpty());
    }

    @Test
    public void aPushThatCannotReachTheServerFails() throws InterruptedException {
        CommentDB db = new CommentDB(context);
        db.save("Roof needs repair");
        try {
            // The push runs asynchronously, so its failure reaches get() as an ExecutionException
            // whose cause is the sync handler's exception.
            db.mClient.getSyncContext().push().get();
            fail("the push succeeded with no server");
        } catch (ExecutionException e) {
            assertTrue(e.getCause() instanceof MobileServiceSyncHandlerException);
        }
    }
}
