/*
 * Checks the events tab's web page: the URL it loads, how its links are routed either to an
 * ActivityActivity page screen or out as a view intent, and how the page's sign-in and sign-out
 * calls reach the app's login flow and the cookie store. Each test opens MainActivity, switches to
 * the tab through openEventsTab, and reads the loaded URL and the view client back from the
 * WebView's shadow.
 */
package com.soltarix.master.exercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.soltarix.master.MainActivity;
import com.soltarix.master.R;
import com.soltarix.master.TestSupport;
import com.soltarix.master.person.LoginActivity;
import com.soltarix.master.utils.PreferencesUtil;
import com.avos.avoscloud.AVUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivityFragmentTest {

    /**
     * The cookies the tests inspect are the ones stored for this URL.
     */
    private static final String URL = ActivityFragment.URL_ACTIVITY;

    private ActivityFragment events;
    private WebView web;

    private void openEventsTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_activity_container).performClick();
        TestSupport.settle();
        // Clears the starts made while the tab opened, so started() sees only screens started by
        // the test's own actions.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        events = (ActivityFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        web = (WebView) events.getView().findViewById(R.id.webview);
    }

    private static Intent started(Class<?> screen) {
        Intent intent = TestSupport.nextStarted();
        // Fails the test with a NullPointerException when no screen was started at all.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static String cookies() {
        // String.valueOf turns a null cookie string into "null", so the contains checks run even
        // when no cookie is set.
        return String.valueOf(CookieManager.getInstance().getCookie(URL));
    }

    @Test
    public void eventsTabLoadsThePageAndOpensItsLinksInAWebPageScreen() {
        openEventsTab();
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getUserAgentString().endsWith("[systemName:Android OS]"));

        String link = URL + "detail.php?id=7";
        // Returning true means the tab does not load the link itself; it starts a page screen for
        // it instead.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
        ActivityActivity page = TestSupport.open(ActivityActivity.class, started(ActivityActivity.class));
        WebView pageWeb = (WebView) page.findViewById(R.id.webview);
        assertEquals(link, shadowOf(pageWeb).getLastLoadedUrl());
        // Links from the tab's own site get the "android" script interface. An off-site link
        // opened from the tab gets none, as checked below.
        assertNotNull(shadowOf(pageWeb).getJavascriptInterface("android"));
        String elsewhere = "http://news.elsewhere.example/story";
        assertTrue(shadowOf(pageWeb).getWebViewClient().shouldOverrideUrlLoading(pageWeb, elsewhere));
        // An off-site link inside the page screen leaves as an intent whose data is the link.
        assertEquals(elsewhere, TestSupport.nextStarted().getDataString());

        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, elsewhere));
        ActivityActivity other = TestSupport.open(ActivityActivity.class, started(ActivityActivity.class));
        assertNull(shadowOf((WebView) other.findViewById(R.id.webview)).getJavascriptInterface("android"));
        assertEquals("活动", ((TextView) page.findViewById(R.id.top_title)).getText().toString());
        // The top bar's left button finishes the page screen.
        page.findViewById(R.id.left_btn).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void pageSignsInThroughTheAppAndSignsItOut() throws Exception {
        openEventsTab();
        web.loadUrl("about:blank"); // where the page's script runs by now
        events.login();
        started(LoginActivity.class);
        TestSupport.signIn("player1", "secret1");
        // A successful sign-in stores a login-name cookie for the page's URL and makes the tab
        // load the URL again.
        assertTrue(cookies().contains("activity_login_name=player1"));
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());

        web.loadUrl("about:blank");
        // Signing out clears the login preference, the current cloud user and the cookies naming
        // the user, and reloads the URL.
        events.loginOut();
        TestSupport.settle();
        assertFalse(PreferencesUtil.getIsLoginedByPreferences());
        assertNull(AVUser.getCurrentUser());
        assertFalse(cookies().contains("player1"));
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void failedSignInSetsNoLoginCookiesAndToastsWhy() throws Exception {
        openEventsTab();
        events.login();
        TestSupport.signIn("player1", "wrong");
        // A wrong password sets no passport cookie. Every toast it shows must carry a view, since
        // a toast without one fails the check below.
        assertFalse(cookies().contains("passport="));
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().isEmpty());
        for (Toast toast : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
            assertNotNull("a toast BaseToast could not fill", toast.getView());
        }
    }
}
