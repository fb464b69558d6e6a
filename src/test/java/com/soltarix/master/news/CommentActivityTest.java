/*
 * Tests the comment screen for articles served by the test server: the order of hot comments and
 * threads with their replies, the tips view, where a new reply lands, paging and refresh, the hot
 * mark, and pull to refresh. comments opens the article screen, taps its top bar's right button
 * and opens the started CommentActivity. shown and contents read the list's AVObject rows in
 * adapter order.
 */
package com.soltarix.master.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.soltarix.master.R;
import com.soltarix.master.TestSupport;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {

    /**
     * The contents of article 101's rows in adapter order. They are compared again after pulls to
     * prove that no row is added twice.
     */
    private static final List<String> THREADS = Arrays.asList("期待新副本！", "新职业好看", "期待新副本！", "我也是", "一起组队",
            "副本难度如何？");

    /** The comments of an article, opened from its top bar. */
    static CommentActivity comments(int articleId) {
        // The top bar's right button starts the comment screen, whose intent nextStarted hands
        // over.
        ArticleDetailActivityTest.open(articleId).findViewById(R.id.right_btn).performClick();
        CommentActivity comments = TestSupport.open(CommentActivity.class, TestSupport.nextStarted());
        TestSupport.settle();
        return comments;
    }

    static List<AVObject> shown(CommentActivity comments) {
        ListView list = (ListView) comments.findViewById(R.id.listview);
        List<AVObject> shown = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Only AVObject items count, so header and footer rows are left out.
            if (list.getItemAtPosition(i) instanceof AVObject) {
                shown.add((AVObject) list.getItemAtPosition(i));
            }
        }
        return shown;
    }

    static List<String> contents(CommentActivity comments) {
        return shown(comments).stream().map(comment -> comment.getString("content")).collect(Collectors.toList());
    }

    /** Article 103: hot comments 1 and 2 (42 and 15 likes; 3 has 10), then twelve threads, the last two a second page. */
    private static final List<String> ALL_OF_103 = Arrays.asList("第1楼", "第2楼", "第1楼", "同意", "说得对", "第2楼", "+1",
            "第3楼", "第4楼", "第5楼", "第6楼", "第7楼", "第8楼", "第9楼", "第10楼", "第11楼", "补充一点", "第12楼");

    private static View row(CommentActivity comments, String text) {
        // Idles 100 ms so the list lays out its children. Only laid-out rows are searched, so a
        // row that is off screen ends in the AssertionError below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ListView list = (ListView) comments.findViewById(R.id.listview);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows without a content view are skipped.
            TextView content = (TextView) list.getChildAt(i).findViewById(R.id.content);
            if (content != null && content.getText().toString().equals(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    @Test
    public void hotCommentsThenThreadsWithTheirRepliesOrTips() {
        CommentActivity comments = comments(101);
        assertEquals(THREADS, contents(comments));
        View reply = row(comments, "回复 player1：我也是");
        assertEquals("路人甲", ((TextView) reply.findViewById(R.id.name)).getText().toString());
        // Article 101 has comments, so its tips view is gone; article 102's is visible.
        assertEquals(View.GONE, comments.findViewById(R.id.tips).getVisibility());
        assertEquals(View.VISIBLE, comments(102).findViewById(R.id.tips).getVisibility());
    }

    @Test
    public void aReplyIsSavedOneLevelBelowItsFatherAndShowsInItsThread() throws Exception {
        TestSupport.signIn("player1", "secret1");
        CommentActivity comments = comments(101);
        // Tapping a reply row opens the send dialog for that row, and send posts the new text.
        row(comments, "回复 player1：我也是").performClick();
        SendCommentDialogTest.send("同去");
        // The new reply is inserted inside its thread, right after the row it answers, at index 5.
        assertEquals(Arrays.asList("期待新副本！", "新职业好看", "期待新副本！", "我也是", "一起组队", "同去", "副本难度如何？"),
                contents(comments));
        AVObject reply = shown(comments).get(5);
        // The saved reply has level 3, father comment2 and tree id TREE-1.
        assertEquals(Arrays.asList(3, "comment2", "TREE-1"), Arrays.asList(reply.getInt("level"),
                reply.getAVObject("father").getObjectId(), reply.getString("commentTreeId")));
    }

    @Test
    public void theNextPageAddsOnlyItsThreadsAndPagingWorksAgainAfterARefresh() {
        CommentActivity comments = comments(103);
        ListView list = (ListView) comments.findViewById(R.id.listview);
        // The first page shows 15 of the 18 rows; one scroll adds the last three.
        assertEquals(ALL_OF_103.subList(0, 15), contents(comments));
        TestSupport.scrollToBottom(list, comments);
        assertEquals(ALL_OF_103, contents(comments));
        TestSupport.scrollToBottom(list, comments);
        // A further scroll finds nothing more and removes the footer.
        assertEquals(0, list.getFooterViewsCount());

        // A refresh goes back to the first 15 rows, and paging then reaches all 18 again.
        comments.onRefresh();
        TestSupport.settle();
        assertEquals(ALL_OF_103.subList(0, 15), contents(comments));
        TestSupport.scrollToBottom(list, comments);
        assertEquals(ALL_OF_103, contents(comments));
    }

    @Test
    public void onlyTheHotCommentsCarryTheHotMark() {
        CommentActivity comments = comments(103);
        ListView list = (ListView) comments.findViewById(R.id.listview);
        List<String> marked = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof AVObject) {
                // Inflating every row with a null convertView checks the hot mark on all rows,
                // including ones that were never laid out on screen.
                View row = list.getAdapter().getView(i, null, list);
                if (row.findViewById(R.id.icon).getVisibility() == View.VISIBLE) {
                    marked.add(((TextView) row.findViewById(R.id.content)).getText().toString());
                }
            }
        }
        assertEquals(Arrays.asList("第1楼", "第2楼"), marked);
    }

    @Test
    public void pullToRefreshShowsEachReplyOnceAndStopsWithoutNetwork() {
        CommentActivity comments = comments(101);
        ListView list = (ListView) comments.findViewById(R.id.listview);
        // A pull with the network on reloads without duplicating anything. A pull with it off must
        // stop the header and keep the rows as they were.
        TestSupport.pull(list);
        assertEquals(THREADS, contents(comments));
        TestSupport.network(false);
        TestSupport.pull(list);
        assertFalse(TestSupport.refreshing(list));
        assertEquals(THREADS, contents(comments));
    }
}
