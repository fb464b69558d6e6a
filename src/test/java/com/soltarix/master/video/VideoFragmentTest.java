/*
 * Drives the video tab of MainActivity against StubServer under Robolectric and checks what the
 * list shows. Each test calls openTab first, which fills the activity and list fields that the
 * other helpers read. The tests cover the first page of rows, play-count text, pull-to-refresh,
 * paging on scroll, opening an article, and the loading image.
 */
package com.soltarix.master.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.soltarix.master.MainActivity;
import com.soltarix.master.R;
import com.soltarix.master.TestSupport;
import com.soltarix.master.news.ArticleDetailActivity;
import com.soltarix.master.news.model.Article;
import com.soltarix.master.stub.StubServer;
import com.soltarix.master.view.XListView;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoFragmentTest {

    private MainActivity activity;
    private XListView list;

    private void openTab() throws Exception {
        StubServer.start();
        // setup() runs the activity through create, start and resume, so its views exist before
        // the tab is clicked.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.nextStarted(); // the first launch's guide
        activity.findViewById(R.id.tab_evaluation_container).performClick();
        TestSupport.settle();
        list = (XListView) activity.findViewById(R.id.list_view);
    }

    /**
     * Looked up on each call, not stored, because the fragment in R.id.container only becomes a
     * VideoFragment after the tab click.
     */
    private VideoFragment tab() {
        return (VideoFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private void scrollToBottom() {
        TestSupport.scrollToBottom(list, tab());
    }

    /**
     * Counts only data rows. For example, 11 adapter items with one header and no footer give 10.
     */
    private int rows() {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void videosShowNewestFirstTenAPageRefreshAndOpenTheArticle() throws Exception {
        openTab();
        assertEquals(10, rows());
        // The header takes adapter position 0, so position 1 is the first video and position 3 is
        // the third.
        View first = list.getAdapter().getView(1, null, list);
        assertEquals("视频：跨服战场实况", text(first, R.id.video_desc));
        assertEquals("8.6万次", text(first, R.id.message_play));
        assertTrue(text(first, R.id.video_time).endsWith("前"));
        assertEquals("9999次", text(list.getAdapter().getView(3, null, list), R.id.message_play));

        // A refresh reloads the first page, so the count stays at 10 rather than growing.
        TestSupport.pull(list);
        assertEquals(10, rows());
        assertTrue(text(list, R.id.xlistview_header_time).length() > 0);

        scrollToBottom();
        assertEquals(12, rows());
        // With the header at position 0, position 12 is the last of the 12 rows after the second
        // page.
        assertEquals("视频：新职业技能演示", ((Article) list.getItemAtPosition(12)).getTitle());

        // The item click must start ArticleDetailActivity with the clicked article parcelled under
        // "bean".
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent opened = TestSupport.nextStarted();
        assertEquals(ArticleDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("视频：跨服战场实况", ((Article) opened.getExtras().getParcelable("bean")).getTitle());
    }

    @Test
    public void playCountsShowTheSameWhereTheLocaleWritesADecimalComma() throws Exception {
        Locale locale = Locale.getDefault();
        // Under the German locale a decimal is written with a comma, yet the text must still read
        // with a dot.
        Locale.setDefault(Locale.GERMANY);
        try {
            openTab();
            assertEquals("8.6万次", text(list.getAdapter().getView(1, null, list), R.id.message_play));
        } finally {
            // Restores the default locale even if an assertion fails, so later tests in the same
            // JVM are unaffected.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void theLoadingImageHidesOnceTheVideosShow() throws Exception {
        openTab();
        assertEquals(View.GONE, activity.findViewById(R.id.detail_loading).getVisibility());
    }

    @Test
    public void anEmptyLastPageEndsThePagingUntilARefresh() throws Exception {
        openTab();
        // The first scroll adds the second page and keeps the footer. The second scroll gets an
        // empty page, which removes the footer and adds no rows.
        scrollToBottom();
        assertEquals(1, list.getFooterViewsCount());
        scrollToBottom();
        assertEquals(0, list.getFooterViewsCount());
        assertEquals(12, rows());

        // Calling onRefresh directly brings back the first 10 rows and the footer, so paging works
        // again.
        tab().onRefresh();
        TestSupport.settle();
        assertEquals(10, rows());
        assertEquals(1, list.getFooterViewsCount());
        scrollToBottom();
        assertEquals(12, rows());
    }
}
