/*
 * Tests the news channels' article lists inside MainActivity against the test server: the home
 * channel's banners and paging, the end of the feed, and a channel without network. Each test
 * starts the server and MainActivity and settles, then reaches a channel's ArticleFragment through
 * NewsFragmentTest.page. Scrolling goes through TestSupport.scrollToBottom with the fragment as
 * the scroll listener, and that idle-state call is what asks for the next page.
 */
package com.soltarix.master.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.soltarix.master.MainActivity;
import com.soltarix.master.R;
import com.soltarix.master.TestSupport;
import com.soltarix.master.news.model.Article;
import com.soltarix.master.stub.StubServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArticleFragmentTest {

    private MainActivity main;

    @Before
    public void start() throws Exception {
        StubServer.start();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.settle();
    }

    /** The articleIds of the list's rows. */
    static List<Integer> ids(ListView list) {
        // Only Article items are collected, so header rows and the footer never show up among the
        // ids.
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof Article) {
                ids.add(((Article) list.getItemAtPosition(i)).getId());
            }
        }
        return ids;
    }

    private static ListView list(ArticleFragment page) {
        return (ListView) page.getView().findViewById(R.id.listview);
    }

    private static void scrollToBottom(ArticleFragment page) {
        TestSupport.scrollToBottom(list(page), page);
    }

    /** The home channel after a pull to refresh. */
    private ArticleFragment home() {
        // Page 0 is the home channel, refreshed here so the list starts from its first page.
        ArticleFragment home = NewsFragmentTest.page(main, 0);
        home.onRefresh();
        TestSupport.settle();
        return home;
    }

    @Test
    public void homeShowsBannersSortedArticlesAndTheFeedsNextPage() {
        ArticleFragment home = home();
        ListView list = list(home);
        assertEquals("专题：2.0 版本一篇看全", ((TextView) list.findViewById(R.id.title)).getText().toString());
        ViewPager banners = (ViewPager) list.findViewById(R.id.adv_pager);
        // Two banners; tapping the first opens article 301.
        assertEquals(2, banners.getAdapter().getCount());
        banners.getChildAt(0).performClick();
        assertEquals(301, TestSupport.nextStarted().getIntExtra("articleId", 0));

        assertEquals(Arrays.asList(101, 102, 103, 104, 105), ids(list));
        scrollToBottom(home);
        // One scroll to the bottom adds ten rows: 106 to 108, then 302 to 308.
        assertEquals(Arrays.asList(101, 102, 103, 104, 105, 106, 107, 108, 302, 303, 304, 305, 306, 307, 308), ids(list));
        // The position skips the header views, so header count plus 1 is the second article row,
        // id 102. Its Article travels as the "bean" extra.
        list.performItemClick(list, list.getHeaderViewsCount() + 1, 0);
        assertEquals(102, ((Article) TestSupport.nextStarted().getExtras().getParcelable("bean")).getId());
    }

    /**
     * The end of the feed is answered on the HTTP worker thread, where Android lets no view be touched; a pull
     * to refresh restarts the list, which then pages again.
     */
    @Test
    public void reachingTheEndOfTheFeedRemovesTheFooterWithoutACrashUntilARefresh() {
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler android = Thread.getDefaultUncaughtExceptionHandler();
        // Crashes on any thread are collected instead of killing the run. The handler is restored
        // in finally so later tests get the old one back.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            ArticleFragment home = home();
            scrollToBottom(home);
            scrollToBottom(home);
            // Two scrolls give 16 rows with the footer still present; the third scroll hits the
            // end, which removes the footer.
            assertEquals(16, ids(list(home)).size());
            assertEquals(1, list(home).getFooterViewsCount());
            scrollToBottom(home);
            assertEquals(0, list(home).getFooterViewsCount());
            assertEquals(new ArrayList<Throwable>(), crashes);

            // A refresh drops back to the first 5 rows, and paging then works again, giving 15
            // rows after one scroll.
            home.onRefresh();
            TestSupport.settle();
            assertEquals(5, ids(list(home)).size());
            scrollToBottom(home);
            assertEquals(15, ids(list(home)).size());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(android);
        }
    }

    @Test
    public void channelShowsItsArticlesNewestFirstAndWithoutNetworkStopsItsRefreshAndAsksForNetwork() {
        ArticleFragment guide = NewsFragmentTest.page(main, 2);
        assertEquals(Arrays.asList(301, 102, 104, 107, 303), ids(list(guide)));
        TestSupport.network(false);
        TestSupport.pull(list(guide));
        // With the network gone, the pull must not leave the header in its loading state.
        // Scrolling to the bottom instead shows the no-network toast.
        assertFalse(TestSupport.refreshing(list(guide)));
        scrollToBottom(guide);
        assertEquals("请检查网络!", ArticleDetailActivityTest.toast());
    }
}
