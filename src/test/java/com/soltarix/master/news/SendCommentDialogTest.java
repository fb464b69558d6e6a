/*
 * Signs in, opens the comments of article 102 and drives the send dialog: empty text keeps it
 * open, while non-empty text closes it, shows a success toast, lists the comment, hides the tips
 * view, and saves an AVObject with the article id, level 1, the current user as author and no
 * father. send types into and sends from whichever dialog was shown last.
 */
package com.soltarix.master.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVUser;
import com.soltarix.master.R;
import com.soltarix.master.TestSupport;
import com.soltarix.master.news.view.SendCommentDialog;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SendCommentDialogTest {

    /** Types into the shown comment dialog and sends. */
    static SendCommentDialog send(String text) {
        // The cast fails if the latest dialog is of another class.
        SendCommentDialog dialog = (SendCommentDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.comment_edit2)).setText(text);
        dialog.findViewById(R.id.send_btn).performClick();
        TestSupport.settle();
        return dialog;
    }

    @Test
    public void sendsNonEmptyTextAsTheUsersCommentAndTheListShowsIt() throws Exception {
        TestSupport.signIn("player1", "secret1");
        CommentActivity comments = CommentActivityTest.comments(102);
        comments.findViewById(R.id.comment_edit).performClick();
        // The first send leaves the dialog open, so the second one uses the same dialog.
        assertTrue(send("").isShowing());
        assertFalse(send("沙发").isShowing());
        assertEquals("评论成功", ArticleDetailActivityTest.toast());

        assertEquals(Arrays.asList("沙发"), CommentActivityTest.contents(comments));
        assertEquals(View.GONE, comments.findViewById(R.id.tips).getVisibility());
        AVObject saved = CommentActivityTest.shown(comments).get(0);
        // The three saved fields are compared as one list, so a failure shows all of them
        // together.
        assertEquals(Arrays.asList(102, 1, AVUser.getCurrentUser().getObjectId()), Arrays.asList(saved.getInt("articleId"),
                saved.getInt("level"), saved.getAVObject("from").getObjectId()));
        // A null father marks a comment that answers no other comment.
        assertNull(saved.getAVObject("father"));
    }
}
