/*
 * Follows a game from the search results to its detail screen, then checks the header text, the
 * rounded picture, the screenshot pager, the download button, the tab buttons over the page pager,
 * and the game's article list with a refresh made without network. cornerRadius reads, through
 * reflection, the radius the image loader drew with, and text reads a TextView of the screen.
 */
package com.soltarix.master.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.soltarix.master.R;
import com.soltarix.master.TestSupport;
import com.soltarix.master.news.model.Article;
import com.soltarix.master.news.view.GameArticleView;
import com.soltarix.master.stub.StubServer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameDetailActivityTest {

    /** The corner radius that the image loader rounded the picture of this view with. */
    private static float cornerRadius(ImageView view) throws Exception {
        // The picture arrives asynchronously, so this settles up to 20 times until the drawable is
        // a RoundedDrawable; if it never is, getFloat below throws rather than returning a radius.
        for (int i = 0; i < 20 && !(view.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable); i++) {
            TestSupport.settle();
        }
        // setAccessible lets the field be read whatever its declared visibility.
        Field radius = RoundedBitmapDisplayer.RoundedDrawable.class.getDeclaredField("cornerRadius");
        radius.setAccessible(true);
        return radius.getFloat(view.getDrawable());
    }

    private static String text(android.app.Activity root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void descriptionAndArticlesOfAGameFoundBySearch() throws Exception {
        StubServer.start(); // serves the pictures
        SearchResultActivity results = SearchResultActivityTest.open("极光旅团");
        // The right button turns the results to their games tab, whose list is read next.
        results.findViewById(R.id.button_right).performClick();
        TestSupport.settle();
        ListView games = (ListView) results.findViewById(R.id.list_view_game);
        games.getChildAt(0).findViewById(R.id.relaydata).performClick();
        // The detail screen is built from the intent the game row just started.
        GameDetailActivity game = TestSupport.open(GameDetailActivity.class, TestSupport.nextStarted());
        TestSupport.settle();

        assertEquals("极光旅团", text(game, R.id.gameName));
        assertEquals("角色扮演", text(game, R.id.gametype));
        assertEquals("网络游戏", text(game, R.id.gamesize));
        assertEquals("在极地冒险的多人角色扮演游戏。", text(game, R.id.gameintro));
        assertEquals(25f, cornerRadius((ImageView) game.findViewById(R.id.image_appdescrib_title)), 0f);
        View shots = ((View) game.findViewById(R.id.line).getParent()).findViewById(R.id.duplicate_view_pager);
        assertEquals(2, ((ViewPager) shots).getAdapter().getCount());
        ((ViewGroup) game.findViewById(R.id.linear_hscroll_download_button)).getChildAt(0).performClick();
        Intent download = TestSupport.nextStarted();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://www.game-portal.example/download/aurora-main.apk", download.getDataString());

        ViewPager pages = (ViewPager) game.findViewById(R.id.duplicate_view_pager);
        game.findViewById(R.id.button_right).performClick();
        // The right button turns the page pager to page 1; turning it back to 0 must paint the
        // left button's text opaque white, ARGB 0xffffffff.
        assertEquals(1, pages.getCurrentItem());
        pages.setCurrentItem(0);
        assertEquals(0xffffffff, ((Button) game.findViewById(R.id.button_left)).getCurrentTextColor());

        TestSupport.settle();
        // The pager's child order need not follow page positions, so the article page is picked by
        // its class.
        View articlePage = pages.getChildAt(0) instanceof GameArticleView ? pages.getChildAt(0) : pages.getChildAt(1);
        ListView articles = (ListView) articlePage.findViewById(R.id.list_view_hot_key);
        // The wrapped adapter's count leaves out header and footer rows, so 22 is the number of
        // articles alone.
        assertEquals(22, ((HeaderViewListAdapter) articles.getAdapter()).getWrappedAdapter().getCount());
        // Position 2 counts the list's header rows, so it lands on the 21st-issue article rather
        // than the first row.
        articles.performItemClick(null, 2, 0);
        Article article = TestSupport.nextStarted().getParcelableExtra("bean");
        assertEquals("极光旅团周报 第21期", article.getTitle());

        // A pull made without network must not leave the list spinning.
        TestSupport.network(false);
        TestSupport.pull(articles);
        assertFalse(TestSupport.refreshing(articles));
    }
}
