/*
 * Exercises SubsArticleActivity's XListView. open builds the screen for a content type and id, and
 * the helpers count and read articles while skipping header and footer rows. Paging is driven by
 * scrolling to the last row and reporting the idle scroll state to the activity; refresh goes
 * through TestSupport.pull, with the network switched off to show that a refresh then stops.
 */
package com.soltarix.master.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.soltarix.master.R;
import com.soltarix.master.TestSupport;
import com.soltarix.master.news.ArticleDetailActivity;
import com.soltarix.master.news.model.Article;
import com.soltarix.master.view.LoadDataView;
import com.soltarix.master.view.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SubsArticleActivityTest {

    private SubsArticleActivity screen;
    private XListView list;

    private void open(int contentType, int id) {
        screen = TestSupport.open(SubsArticleActivity.class,
                SubsArticleActivity.createIntent(RuntimeEnvironment.getApplication(), contentType, id, "副本攻略"));
        TestSupport.settle();
        list = (XListView) screen.findViewById(R.id.listview);
    }

    private int articles() {
        // The adapter count includes headers and footers, so both are subtracted to leave only
        // article rows.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private String title(int index) {
        // Article index 0 sits at adapter position getHeaderViewsCount(), so the index is shifted
        // by that count.
        return ((Article) list.getAdapter().getItem(index + list.getHeaderViewsCount())).getTitle();
    }

    /** Scrolls to the last row and lets the list come to rest there. */
    private void scrollToEnd() {
        list.setSelection(list.getCount() - 1);
        TestSupport.settle();
        // The screen pages from its scroll listener, so once the list rests on the last row the
        // idle state is reported to it directly.
        screen.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        TestSupport.settle();
    }

    /** Taps the row at this position (headers and footers counted), which must show. */
    private View tap(int position) {
        // getChildAt counts from the first visible row, so the position is shifted by
        // getFirstVisiblePosition; a row that is off screen gives null.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        return row;
    }

    @Test
    public void aTopicsArticlesComeNewestFirstAPageAtATimeAndOpen() {
        open(3, 501);
        assertEquals(View.GONE, screen.findViewById(R.id.detail_loading).getVisibility());
        assertEquals("副本攻略", ((TextView) screen.findViewById(R.id.top_title)).getText().toString());
        // Topic 501 has 22 articles, newest first. The first page shows 20 and one more page
        // brings the last 2, with issue 1 at index 21.
        assertEquals(20, articles());
        assertEquals("副本攻略第22期", title(0));
        scrollToEnd();
        assertEquals(22, articles());
        assertEquals("副本攻略第1期", title(21));

        // The last position is the LoadDataView footer, and tapping it starts nothing.
        assertEquals(LoadDataView.class, tap(list.getCount() - 1).getClass());
        assertNull(TestSupport.nextStarted());
        TestSupport.toTop(list);
        // Position 1 counts header rows; the row there must open ArticleDetailActivity with
        // article 722.
        tap(1);
        Intent detail = TestSupport.nextStarted();
        assertEquals(ArticleDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(722, ((Article) detail.getParcelableExtra("bean")).getId());

        open(1, 4);
        assertEquals(2, articles());
        assertEquals("评测：手感出色的独立动作游戏《灯塔》", title(0));
    }

    @Test
    public void aRefreshWithoutNetworkStops() {
        // Each pair is a content type and id. The network is restored at the end of each round so
        // the next open loads normally.
        for (int[] topic : new int[][] {{3, 501}, {1, 4}}) {
            open(topic[0], topic[1]);
            TestSupport.network(false);
            TestSupport.pull(list);
            assertFalse(TestSupport.refreshing(list));
            TestSupport.network(true);
        }
    }

    @Test
    public void pullToRefreshReloadsAndPagesAgainAfterTheEnd() {
        open(3, 501);
        scrollToEnd();
        // Scrolling to the end again once all 22 are loaded adds nothing.
        scrollToEnd();
        assertEquals(22, articles());

        TestSupport.pull(list);
        // A refresh drops back to the first page of 20, and paging must still work afterwards.
        assertEquals(20, articles());
        scrollToEnd();
        assertEquals(22, articles());
    }
}
