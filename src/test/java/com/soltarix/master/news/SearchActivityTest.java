/*
 * Walks the search screen: hot keywords loaded on open, a tapped keyword starting the results with
 * that keyword, the toast for an empty box, a search from the keyboard's search key, and the "my
 * searches" list that records the search and is cleared from its last row. toastText reads the
 * message of the latest toast's custom view and is shared with other tests.
 */
package com.soltarix.master.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.soltarix.master.R;
import com.soltarix.master.TestSupport;
import com.soltarix.master.data.MySearchDbManager;
import com.soltarix.master.news.model.SearchHotItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    static String toastText() {
        // Needs a toast whose custom view holds R.id.message; with no toast shown, getLatestToast
        // gives null and this throws.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void hotKeywordsAndMySearchesOpenTheResults() {
        SearchActivity search = TestSupport.open(SearchActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class));
        TestSupport.settle();
        ListView hot = (ListView) search.findViewById(R.id.list_view_hot_key);
        assertEquals("极光旅团", ((SearchHotItem) hot.getAdapter().getItem(0)).getGameName());
        assertEquals(3, hot.getAdapter().getCount());
        // The second hot row's tappable part must start the results with its own keyword.
        hot.getChildAt(1).findViewById(R.id.relay_search).performClick();
        assertEquals("潮汐猎人", TestSupport.nextStarted().getStringExtra("keyword"));

        search.findViewById(R.id.search_btn).performClick();
        assertEquals("请输入关键字", toastText());
        // The empty box shows the toast and starts nothing.
        assertNull(TestSupport.nextStarted());

        EditText box = (EditText) search.findViewById(R.id.edit_text_keyword);
        box.setText("雾港来信");
        // IME_ACTION_SEARCH stands for the keyboard's search key, which must search like the
        // button.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent results = TestSupport.nextStarted();
        assertEquals(SearchResultActivity.class.getName(), results.getComponent().getClassName());
        // The results screen is opened for real because opening it is what records the keyword
        // into the saved searches, which the next tab shows.
        TestSupport.open(SearchResultActivity.class, results);
        TestSupport.settle();

        search.findViewById(R.id.button_right).performClick();
        TestSupport.settle();
        ListView mine = (ListView) search.findViewById(R.id.list_view_my_search);
        assertEquals(View.VISIBLE, mine.getVisibility());
        assertEquals("雾港来信", ((SearchHotItem) mine.getAdapter().getItem(0)).getGameName());
        // Tapping the last row clears the saved searches: the stored list becomes empty and the
        // list view keeps a single row.
        mine.getChildAt(mine.getCount() - 1).performClick();
        assertEquals(1, mine.getCount());
        assertTrue(MySearchDbManager.getSearchHotItemList().isEmpty());
    }
}
