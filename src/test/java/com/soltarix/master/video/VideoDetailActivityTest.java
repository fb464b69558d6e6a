package com.soltarix.master.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import com.soltarix.master.MainActivity;
import com.soltarix.master.R;
import com.soltarix.master.TestSupport;
import com.soltarix.master.news.model.Article;
import com.soltarix.master.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoDetailActivityTest {

    @Test
    public void showsTheBodyAndHandsAVideoLinkToAPlayer() throws Exception {
        StubServer.start();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.nextStarted(); // the first launch's guide
        main.findViewById(R.id.tab_evaluation_container).performClick();
        TestSupport.settle();
        // The item at position 1 must be an article whose body contains the link checked below.
        Article video = (Article) ((ListView) main.findViewById(R.id.list_view)).getItemAtPosition(1);

        VideoDetailActivity page = TestSupport.open(VideoDetailActivity.class,
                VideoDetailActivity.createIntent(main, video));
        WebView web = (WebView) page.findViewById(R.id.webview);
        String link = "http://player.youku.com/embed/XMjAxMQ";
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains(link));

        WebViewClient client = shadowOf(web).getWebViewClient();
        // Returning true means the WebView does not load the link itself; instead the page starts
        // an intent to play it.
        assertTrue(client.shouldOverrideUrlLoading(web, link));
        Intent player = TestSupport.nextStarted();
        assertEquals(Intent.ACTION_VIEW, player.getAction());
        assertEquals("video/*", player.getType());
        assertEquals(link, player.getDataString());
        client.onPageFinished(web, link);
        assertEquals(View.GONE, page.findViewById(R.id.loading).getVisibility());
    }
}
