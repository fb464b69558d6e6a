/*
 * Opens WebViewActivity from createIntent with a URL and title. It checks that the WebView loaded
 * that URL, the title bar shows the title, and the left button finishes the screen.
 */
package com.soltarix.master.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.soltarix.master.R;
import com.soltarix.master.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void showsThePageUnderItsTitleWithABackButton() {
        String url = "http://bbs.gamesite.example/guide/";
        WebViewActivity page = TestSupport.open(WebViewActivity.class,
                WebViewActivity.createIntent(RuntimeEnvironment.getApplication(), url, "星海攻略站"));
        // getLastLoadedUrl reports what loadUrl last received, so this shows the intent's url
        // reached the WebView unchanged.
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals("星海攻略站", ((TextView) page.findViewById(R.id.top_title)).getText().toString());
        page.findViewById(R.id.left_btn).performClick();
        assertTrue(page.isFinishing());
    }
}
