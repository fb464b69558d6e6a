package com.soltarix.master.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.soltarix.master.R;
import com.soltarix.master.TestSupport;
import com.soltarix.master.news.model.SearchGameItem;
import com.soltarix.master.news.view.SendCommentDialog;
import com.soltarix.master.view.BottomViewDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ArticleDetailActivityTest {

    /**
     * Each call builds a new activity and settles until the article has loaded. The star checks
     * below rely on this to prove the state was stored, not only held by the old view.
     */
    static ArticleDetailActivity open(int articleId) {
        ArticleDetailActivity detail = TestSupport.open(ArticleDetailActivity.class,
                ArticleDetailActivity.createIntent(RuntimeEnvironment.getApplication(), articleId));
        TestSupport.settle();
        return detail;
    }

    static String toast() {
        // Reads the app's own toast layout through R.id.message. This throws if there is no toast,
        // or if the latest toast has no view.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void showsTheBodyAndKeepsTheStarAcrossVisits() {
        ArticleDetailActivity detail = open(301);
        WebView web = (WebView) detail.findViewById(R.id.webview);
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(web).getLastLoadDataWithBaseURL();
        // The body is loaded as data against the site's base URL, and the data includes the
        // screen's width in pixels.
        assertEquals("http://www.game-portal.example", page.baseUrl);
        assertTrue(page.data.startsWith("<p>2.0 版本的攻略都在这里。</p>"));
        assertTrue(page.data.contains("width=" + detail.getResources().getDisplayMetrics().widthPixels + ">"));

        CheckBox star = (CheckBox) detail.findViewById(R.id.star_btn);
        // The first click stars and the second unstars; each click shows its own toast text.
        star.performClick();
        assertEquals("收藏成功", toast());
        assertTrue(((CheckBox) open(301).findViewById(R.id.star_btn)).isChecked());
        star.performClick();
        assertEquals("取消收藏", toast());
        assertFalse(((CheckBox) open(301).findViewById(R.id.star_btn)).isChecked());
    }

    @Test
    public void sharesAndAsksForSignInBeforeTheCommentDialog() throws Exception {
        ArticleDetailActivity detail = open(301);
        detail.findViewById(R.id.share_btn).performClick();
        // Sharing starts a chooser, and the real send intent travels inside it as EXTRA_INTENT.
        Intent send = TestSupport.nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("2.0 版本攻略汇总", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://www.game-portal.example/article/301.html"));

        detail.findViewById(R.id.comment_edit).performClick();
        // While signed out, the comment field opens the sign-in prompt dialog; after signIn it
        // opens the comment dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof BottomViewDialog);
        TestSupport.signIn("player1", "secret1");
        detail.findViewById(R.id.comment_edit).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof SendCommentDialog);
    }

    @Test
    public void beforeItsArticleHasComeTheButtonsDoNothing() {
        // The network is off while the screen opens, so no article arrives. It is back on before
        // the clicks, so the buttons do nothing because no article is loaded, not because the
        // network is off.
        TestSupport.network(false);
        ArticleDetailActivity detail = open(301);
        TestSupport.network(true);
        for (int button : new int[] {R.id.star_btn, R.id.share_btn, R.id.right_btn}) {
            detail.findViewById(button).performClick();
        }
        assertFalse(((CheckBox) detail.findViewById(R.id.star_btn)).isChecked());
        assertNull(TestSupport.nextStarted());
    }

    @Test
    public void aGameLinkTappedTwiceLeavesNoLoadingDialog() {
        ArticleDetailActivity detail = open(301);
        WebView web = (WebView) detail.findViewById(R.id.webview);
        // Takes the first appgame link in the body with type=game. Group 1 is the link without its
        // quotes.
        Matcher link = Pattern.compile("href=\"(appgame://[^\"]+type=game[^\"]*)\"").matcher(shadowOf(web).getLastLoadDataWithBaseURL().data);
        assertTrue(link.find());
        // The link is tapped twice before anything settles, so two loads overlap. Afterwards,
        // every dialog that was shown must be closed.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1));
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1));
        TestSupport.settle();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void appgameLinksOpenTheirScreens() {
        ArticleDetailActivity detail = open(301);
        WebView web = (WebView) detail.findViewById(R.id.webview);
        Matcher link = Pattern.compile("href=\"(appgame://[^\"]+)\"").matcher(shadowOf(web).getLastLoadDataWithBaseURL().data);
        List<String> opened = new ArrayList<>();
        // Visits the body's appgame links in document order, settling after each tap and taking
        // the screen it started.
        while (link.find()) {
            assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1)));
            TestSupport.settle();
            Intent it = TestSupport.nextStarted();
            SearchGameItem game = it.getParcelableExtra("game");
            // A link carrying a "game" extra is recorded as name/firstTid/enName; any other link
            // as articleId/type/enName. A missing articleId reads as 0, as in the category, tag
            // and author entries.
            opened.add(it.getComponent().getShortClassName() + " " + (game != null
                    ? game.getName() + "/" + game.getFirstTid() + "/" + game.getEnName()
                    : it.getIntExtra("articleId", 0) + "/" + it.getStringExtra("type") + "/" + it.getStringExtra("enName")));
        }
        assertEquals(Arrays.asList(".news.ArticleDetailActivity 102/null/null",
                ".news.CommonArticleActivity 0/category/guide", ".news.CommonArticleActivity 0/tag/newbie",
                ".news.CommonArticleActivity 0/author/editor-li", ".news.GameDetailActivity 星海远征/角色扮演/网络游戏",
                ".news.GameDetailActivity 雾港来信/冒险/22"), opened);
    }
}
