/*
 * Tests the search results screen: tab labels that carry article and game counts, article paging
 * by scrolling to the end, rows that open an article or the game detail, searching again from the
 * same screen, recovery after a failed search or refresh, and a load-more footer that opens
 * nothing. open is package-visible and also serves GameDetailActivityTest; the other helpers read
 * a tab's label, the article list, its article count, and scroll it to the end.
 */
package com.soltarix.master.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.soltarix.master.R;
import com.soltarix.master.TestSupport;
import com.soltarix.master.data.MySearchDbManager;
import com.soltarix.master.news.model.Article;
import com.soltarix.master.news.model.SearchGameItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchResultActivityTest {

    /**
     * The keyword travels as the "keyword" extra; settling lets the first search answer before
     * callers assert.
     */
    static SearchResultActivity open(String keyword) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class);
        SearchResultActivity results = TestSupport.open(SearchResultActivity.class, intent.putExtra("keyword", keyword));
        TestSupport.settle();
        return results;
    }

    /**
     * Types into the screen's own box and taps search, so the same activity runs the new search.
     */
    private static void searchAgain(SearchResultActivity results, String keyword) {
        ((EditText) results.findViewById(R.id.edit_text_keyword)).setText(keyword);
        results.findViewById(R.id.search_btn).performClick();
        TestSupport.settle();
    }

    private static String tab(SearchResultActivity results, int id) {
        return ((Button) results.findViewById(id)).getText().toString();
    }

    private static ListView articles(SearchResultActivity results) {
        return (ListView) results.findViewById(R.id.list_view_hot_key);
    }

    private static int articleCount(SearchResultActivity results) {
        // Counts the wrapped adapter, so the load-more footer and any header rows are left out.
        return ((HeaderViewListAdapter) articles(results).getAdapter()).getWrappedAdapter().getCount();
    }

    /**
     * Selects the last row, then calls the activity's own onScrollStateChanged with
     * SCROLL_STATE_IDLE, as if a scroll had just stopped at the end.
     */
    private static void scrollToEnd(SearchResultActivity results) {
        ListView list = articles(results);
        list.setSelection(list.getCount() - 1);
        TestSupport.settle();
        results.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        TestSupport.settle();
    }

    @Test
    public void articlesAndGamesForTheKeywordOpenTheirPages() {
        SearchResultActivity results = open("极光旅团");
        // Opening the results has already saved the keyword as the first of the saved searches.
        assertEquals("极光旅团", MySearchDbManager.getSearchHotItemList().get(0).getGameName());
        assertEquals("文章(22)", tab(results, R.id.button_left));
        assertEquals("游戏(2)", tab(results, R.id.button_right));
        // The first page brings 20 of the 22 articles the tab counts; scrolling to the end fetches
        // the other 2, so 20 + 2 = 22.
        assertEquals(20, articleCount(results));
        scrollToEnd(results);
        assertEquals(22, articleCount(results));
        // Position 1 holds the 22nd-issue article, so the newest issue comes first.
        articles(results).performItemClick(null, 1, 0);
        Article article = TestSupport.nextStarted().getParcelableExtra("bean");
        assertEquals("极光旅团周报 第22期", article.getTitle());

        results.findViewById(R.id.button_right).performClick();
        TestSupport.settle();
        ListView games = (ListView) results.findViewById(R.id.list_view_game);
        // The adapter holds more items than the tab's count of 2: the checks reach index 4, and
        // item 2 carries type 1.
        assertEquals("极光旅团：序章", ((SearchGameItem) games.getAdapter().getItem(1)).getName());
        assertEquals(1, ((SearchGameItem) games.getAdapter().getItem(2)).getType());
        assertEquals("潮汐猎人", ((SearchGameItem) games.getAdapter().getItem(4)).getName());
        games.getChildAt(0).findViewById(R.id.relaydata).performClick();
        Intent game = TestSupport.nextStarted();
        assertEquals(GameDetailActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("极光旅团", ((SearchGameItem) game.getParcelableExtra("game")).getName());

        // A second search must replace both counts and both lists; games is the same ListView, so
        // its adapter shows the new items.
        searchAgain(results, "潮汐猎人");
        assertEquals("文章(1)", tab(results, R.id.button_left));
        assertEquals("游戏(1)", tab(results, R.id.button_right));
        assertEquals(1, articleCount(results));
        assertEquals("潮汐猎人", ((SearchGameItem) games.getAdapter().getItem(0)).getName());
        assertEquals(1, ((SearchGameItem) games.getAdapter().getItem(1)).getType());
    }

    @Test
    public void aSearchThatFailedDoesNotBlockTheNextOne() {
        TestSupport.network(false);
        SearchResultActivity results = open("雾港来信");
        // After a failed search the tab shows no count at all.
        assertEquals("游戏", tab(results, R.id.button_right));

        TestSupport.network(true);
        searchAgain(results, "潮汐猎人");
        assertEquals("游戏(1)", tab(results, R.id.button_right));
        // With the network back, the next search fills both tabs, so the failure left no state
        // that blocks it.
        assertEquals(1, articleCount(results));
    }

    @Test
    public void aNewKeywordPagesAgainAfterAShortResult() {
        // A first result of a single article must not stop paging for the next keyword, which must
        // still reach all 22.
        SearchResultActivity results = open("潮汐猎人");
        searchAgain(results, "极光旅团");
        scrollToEnd(results);
        assertEquals(22, articleCount(results));
    }

    @Test
    public void aRefreshWithoutNetworkStopsAndPagingGoesOnAfterIt() {
        SearchResultActivity results = open("极光旅团");
        TestSupport.network(false);
        TestSupport.pull(articles(results));
        assertFalse(TestSupport.refreshing(articles(results)));
        TestSupport.network(true);
        // Paging still works after the failed refresh; the second scroll, made when all are
        // loaded, must add nothing beyond 22.
        scrollToEnd(results);
        scrollToEnd(results);
        assertEquals(22, articleCount(results));
    }

    @Test
    public void tappingTheLoadMoreFooterOpensNothing() {
        SearchResultActivity results = open("潮汐猎人");
        ListView list = articles(results);
        // The last child at the last position is the load-more footer; clicking it must start no
        // activity.
        list.performItemClick(list.getChildAt(list.getChildCount() - 1), list.getCount() - 1, 0);
        assertNull(TestSupport.nextStarted());
    }
}
