/*
 * Robolectric tests of the article list screen, opened by a type and an English name: an author
 * list whose rows open the tapped article, a category list whose refresh stops without network and
 * whose paging ends on an empty next page, and tag lists whose loading image goes away once
 * answered. Every test builds the screen through open, which uses createIntent and settles before
 * any assertion.
 */
package com.soltarix.master.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.soltarix.master.R;
import com.soltarix.master.TestSupport;
import com.soltarix.master.news.model.Article;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonArticleActivityTest {

    /**
     * Settles before returning, so callers read the screen after its first load rather than while
     * it is still pending.
     */
    private static CommonArticleActivity open(String type, String enName) {
        CommonArticleActivity list = TestSupport.open(CommonArticleActivity.class,
                CommonArticleActivity.createIntent(RuntimeEnvironment.getApplication(), type, enName));
        TestSupport.settle();
        return list;
    }

    @Test
    public void authorsArticlesNewestFirstAndARowOpensItsArticle() {
        CommonArticleActivity screen = open("author", "editor-li");
        assertEquals("文章列表", ((TextView) screen.findViewById(R.id.top_title)).getText().toString());
        ListView list = (ListView) screen.findViewById(R.id.listview);
        // Exactly two ids, in this order; ArticleFragmentTest.ids turns the list's rows into
        // article ids.
        assertEquals(Arrays.asList(301, 304), ArticleFragmentTest.ids(list));
        // Adding getHeaderViewsCount() skips the header rows, so the +1 names the second article,
        // 304, which the extras must carry.
        list.performItemClick(list, list.getHeaderViewsCount() + 1, 0);
        Article opened = TestSupport.nextStarted().getExtras().getParcelable("bean");
        assertEquals(304, opened.getId());
    }

    @Test
    public void aRefreshWithoutNetworkStopsAndAnEmptyNextPageEndsThePaging() {
        CommonArticleActivity screen = open("category", "video");
        ListView list = (ListView) screen.findViewById(R.id.listview);
        TestSupport.network(false);
        TestSupport.pull(list);
        assertFalse(TestSupport.refreshing(list));
        // The network comes back before paging, so the next-page request can go out; with ids
        // still 12 afterwards, that page brought no rows.
        TestSupport.network(true);

        // One load-more footer before the scroll and none after: the empty page removes the
        // footer, which ends the paging.
        assertEquals(1, list.getFooterViewsCount());
        TestSupport.scrollToBottom(list, screen);
        assertEquals(0, list.getFooterViewsCount());
        assertEquals(12, ArticleFragmentTest.ids(list).size());
    }

    @Test
    public void loadingImageGoesOnceTheListIsAnswered() {
        // Both a known tag and one with no match must hide the image; enName is the assertion
        // message, so a failure names its case.
        for (String enName : new String[] {"newbie", "no-such-tag"}) {
            CommonArticleActivity screen = open("tag", enName);
            assertEquals(enName, View.GONE, screen.findViewById(R.id.detail_loading).getVisibility());
        }
    }
}
