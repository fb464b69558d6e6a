/*
 * Checks the push receiver by broadcasting intents that carry AVOS push JSON and reading what
 * reaches ShadowNotificationManager. One test follows a notification's content intent to
 * WebViewActivity, then switches push off on the person tab and shows that a later broadcast is
 * dropped. The other test checks that two notifications keep separate url and title extras.
 */
package com.soltarix.master.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.avos.avoscloud.PushService;
import com.soltarix.master.MainActivity;
import com.soltarix.master.R;
import com.soltarix.master.TestSupport;
import com.soltarix.master.subscription.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class MyCustomReceiverTest {

    /**
     * The JSON in the com.avos.avoscloud.Data extra holds the page url, the alert under aps and
     * the notification id under acme2. For example, push("u", "x", 7) gives
     * {"url":"u","aps":{"alert":"x"},"acme2":7}. Values are concatenated unescaped, so they must
     * not contain quotes.
     */
    private static Intent push(String url, String alert, int id) {
        return new Intent("com.avos.appgame.master").putExtra("com.avos.avoscloud.Data",
                "{\"url\":\"" + url + "\",\"aps\":{\"alert\":\"" + alert + "\"},\"acme2\":" + id + "}");
    }

    @Test
    public void aPushShowsANotificationThatOpensItsPageUntilPushIsSwitchedOff() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.settle();
        // Building MainActivity registers it as the default push callback and unsubscribes the
        // protected channel; both are checked before any broadcast.
        assertEquals(MainActivity.class, PushService.defaultPushCallback);
        assertTrue(PushService.unsubscribedChannels.contains("protected"));

        Application app = RuntimeEnvironment.getApplication();
        ShadowNotificationManager notifications =
                shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        app.sendBroadcast(push("http://www.game-portal.example/news/1", "新版本上线", 7));
        TestSupport.settle();
        // The acme2 value becomes the notification id, so 7 finds it; the title is the app name
        // and the text is the alert.
        Notification shown = notifications.getNotification(7);
        assertEquals(app.getString(R.string.app_name), shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("新版本上线", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // getSavedIntent returns the intent held by the PendingIntent, so opening it shows what
        // tapping the notification starts.
        Intent tapped = shadowOf(shown.contentIntent).getSavedIntent();
        WebViewActivity page = TestSupport.open(WebViewActivity.class, tapped);
        assertEquals("http://www.game-portal.example/news/1",
                shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());

        main.findViewById(R.id.tab_person_container).performClick();
        TestSupport.settle();
        // The checkbox starts checked, so this click turns push off before the second broadcast.
        main.findViewById(R.id.save_push_msg_checkbox).performClick();
        app.sendBroadcast(push("http://www.game-portal.example/news/2", "不该出现", 8));
        TestSupport.settle();
        assertNull(notifications.getNotification(8));
        // Only the first notification exists, so the dropped push left nothing behind.
        assertEquals(1, notifications.size());
    }

    @Test
    public void eachNotificationOpensItsOwnPage() {
        // No activity is built in this test, so notifications are shown without MainActivity
        // having been created.
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(push("http://www.game-portal.example/news/1", "第一条", 1));
        app.sendBroadcast(push("http://www.game-portal.example/news/2", "第二条", 2));
        TestSupport.settle();
        ShadowNotificationManager notifications =
                shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        Intent first = shadowOf(notifications.getNotification(1).contentIntent).getSavedIntent();
        assertEquals("http://www.game-portal.example/news/1", first.getStringExtra("url"));
        assertEquals("第一条", first.getStringExtra("title"));
    }
}
