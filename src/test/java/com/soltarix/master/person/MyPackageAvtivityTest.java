/*
 * Tests the web page screen that the person tab's forum and gift-code rows open. The forum case
 * checks the title and address, that links under URL_TALK stay in the WebView while others go to
 * the browser, and that login starts LoginActivity and, after sign-in, sets a cookie and reloads.
 * The gift case checks that copyCode's dialog copies to the clipboard and that loginOut drops the
 * user from the cookies and reloads. fromThePage runs such calls off the main thread, as the
 * page's script would.
 */
package com.soltarix.master.person;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.soltarix.master.MainActivity;
import com.soltarix.master.R;
import com.soltarix.master.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyPackageAvtivityTest {

    /** Taps a row of the person tab and opens the page it starts. */
    private static MyPackageAvtivity openFromPersonTab(int row) {
        // Builds MainActivity through its full setup and switches to the person tab before any row
        // is tapped.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_person_container).performClick();
        TestSupport.settle();
        // Clears the queue of started activities, so the next read returns the row's intent and
        // not anything started at launch.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        main.findViewById(row).performClick();
        Intent intent = TestSupport.nextStarted();
        assertEquals(MyPackageAvtivity.class.getName(), intent.getComponent().getClassName());
        return TestSupport.open(MyPackageAvtivity.class, intent);
    }

    private static String title(MyPackageAvtivity page) {
        return ((TextView) page.findViewById(R.id.top_title)).getText().toString();
    }

    /** Runs a call of the page's script: the bridge takes it on a thread of its own. */
    private static void fromThePage(Runnable call) throws InterruptedException {
        // The call runs and finishes on its own thread; idling the main looper afterwards runs
        // whatever it posted to the main thread, such as a dialog or a reload.
        Thread bridge = new Thread(call);
        bridge.start();
        bridge.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void forumPageSignsInThroughTheApp() throws Exception {
        MyPackageAvtivity forum = openFromPersonTab(R.id.person_center_talk);
        WebView web = (WebView) forum.findViewById(R.id.webview);
        assertEquals("玩家论坛", title(forum));
        assertEquals(MyPackageAvtivity.URL_TALK, shadowOf(web).getLastLoadedUrl());
        // False means the WebView loads the address itself, so forum links under URL_TALK stay in
        // the page.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, MyPackageAvtivity.URL_TALK + "thread/9"));
        // Another host, even with the same path, is handed to the browser as an ACTION_VIEW intent
        // carrying the address.
        for (String other : new String[] {"http://bbs.gamesite.example/thread/9", "https://elsewhere.example/"}) {
            assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, other));
            Intent outside = TestSupport.nextStarted();
            assertEquals(Intent.ACTION_VIEW, outside.getAction());
            assertEquals(other, outside.getDataString());
        }

        web.loadUrl("about:blank"); // where the page's script runs by now
        // Calls login on the test thread and expects it to start LoginActivity.
        forum.login();
        assertEquals(LoginActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
        TestSupport.signIn("player1", "secret1");
        // String.valueOf turns a missing cookie into "null", so the check fails instead of
        // throwing.
        assertTrue(String.valueOf(CookieManager.getInstance().getCookie(MyPackageAvtivity.URL_TALK))
                .contains("activity_login_name=player1"));
        // After sign-in the forum page is loaded again from URL_TALK.
        assertEquals(MyPackageAvtivity.URL_TALK, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void giftCodePageCopiesACodeAndSignsThePageOut() throws Exception {
        TestSupport.signIn("player1", "secret1");
        MyPackageAvtivity gifts = openFromPersonTab(R.id.person_center_package);
        WebView web = (WebView) gifts.findViewById(R.id.webview);
        assertEquals("我的礼包", title(gifts));
        assertEquals(MyPackageAvtivity.URL_ACTIVITY, shadowOf(web).getLastLoadedUrl());

        // The dialog from copyCode appears only once the main looper has idled.
        fromThePage(() -> gifts.copyCode("GIFT-2024"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("活动礼包码", text(dialog.getWindow().getDecorView(), R.id.title));
        assertEquals("GIFT-2024", text(dialog.getWindow().getDecorView(), R.id.hints));
        // The positive button copies the code to the clipboard, shows a toast and dismisses the
        // dialog.
        dialog.findViewById(R.id.dialog_btn_positive).performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("GIFT-2024", clipboard.getText().toString());
        assertEquals("复制成功", text(ShadowToast.getLatestToast().getView(), R.id.message));
        assertFalse(dialog.isShowing());

        web.loadUrl("about:blank");
        fromThePage(gifts::loginOut);
        // After loginOut no cookie for URL_ACTIVITY still carries the user's name; String.valueOf
        // again guards a missing cookie.
        assertFalse(String.valueOf(CookieManager.getInstance().getCookie(MyPackageAvtivity.URL_ACTIVITY))
                .contains("player1"));
        assertEquals(MyPackageAvtivity.URL_ACTIVITY, shadowOf(web).getLastLoadedUrl());
    }
}
