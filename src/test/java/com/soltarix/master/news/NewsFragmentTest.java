/*
 * Checks the news tab's channel strip: its labels in order, each tab turning the pager to an
 * ArticleFragment whose "id" argument is that channel's tid, and the search button starting
 * SearchActivity. page is package-visible, so other tests can reach a channel's fragment the same
 * way.
 */
package com.soltarix.master.news;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltarix.master.MainActivity;
import com.soltarix.master.R;
import com.soltarix.master.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsFragmentTest {

    /** The page of the news tab's pager that shows channel position i (it turns the pager there). */
    static ArticleFragment page(MainActivity main, int i) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.mViewPager);
        ((ViewGroup) main.findViewById(R.id.mRadioGroup_content)).getChildAt(i).performClick();
        TestSupport.settle();
        assertEquals(i, pager.getCurrentItem());
        // FragmentStatePagerAdapter.instantiateItem hands back the fragment it already holds for a
        // position, so this returns the page on screen, not a new one.
        return (ArticleFragment) ((FragmentStatePagerAdapter) pager.getAdapter()).instantiateItem(pager, i);
    }

    @Test
    public void channelsStripHomeFirstThenTypesEachWithItsPageAndSearch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.settle();
        ViewGroup strip = (ViewGroup) main.findViewById(R.id.mRadioGroup_content);
        String[] names = {"首页", "新闻", "攻略", "评测", "视频"};
        // tids runs parallel to names; the video channel's id is 4691, not 5.
        int[] tids = {1, 2, 3, 4, 4691};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], ((TextView) strip.getChildAt(i)).getText().toString());
            Fragment page = page(main, i);
            assertEquals(tids[i], page.getArguments().getInt("id"));
        }
        main.findViewById(R.id.button_serach).performClick();
        assertEquals(SearchActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
    }
}
