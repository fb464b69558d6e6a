/*
 * Holds shared helpers for the subscription tests plus one test of the tab itself. openTab builds
 * MainActivity, switches to the subscription tab and pops the first launch's guide intent; rows
 * turns the laid-out rows into strings, and tapRow clicks one. The test signs in and checks three
 * things. A topic row opens SubsArticleActivity with its content type, id and title. A site row
 * opens WebViewActivity with its URL. The header controls open the management and recommendation
 * screens.
 */
package com.soltarix.master.subscription;

import static org.junit.Assert.assertEquals;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.soltarix.master.AppConfig;
import com.soltarix.master.MainActivity;
import com.soltarix.master.R;
import com.soltarix.master.TestSupport;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionFragmentTest {

    /** The subscription tab of a freshly started app. */
    static MainActivity openTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_subscription_container).performClick();
        TestSupport.settle();
        TestSupport.nextStarted(); // the first launch's guide
        return main;
    }

    /** Each row shown: its title, then the button it offers ("订阅", "退订") if any. */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // Only laid-out children are read, so rows scrolled out of view are left out.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            String text = ((TextView) row.findViewById(R.id.subscribe_title)).getText().toString();
            for (int id : new int[] {R.id.subscribe_btn, R.id.subscribe_cancel_btn}) {
                // A row showing neither button yields its bare title, as on the tab itself. A row
                // showing one button yields the title, a space, then that button's label.
                if (row.findViewById(id).getVisibility() == View.VISIBLE) {
                    text += " " + ((TextView) row.findViewById(id)).getText();
                }
            }
            rows.add(text);
        }
        return rows;
    }

    static void tapRow(ListView list, int position) {
        // position serves as both child index and adapter position, which agree only while the
        // first visible position is 0.
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
    }

    @Before
    public void forgetSubscriptions() {
        AppConfig.getCacheId().clear();
    }

    @Test
    public void signedInTheTabListsTheSubscriptionsAndOpensEach() throws Exception {
        TestSupport.signIn("player1", "secret1");
        MainActivity main = openTab();
        ListView list = (ListView) main.findViewById(R.id.my_subscription_listview);
        // Signed in as player1, the tab lists two subscriptions, and neither row shows a button.
        assertEquals(List.of("副本攻略", "星海远征攻略站"), rows(list));

        tapRow(list, 0);
        Intent topic = TestSupport.nextStarted();
        assertEquals(SubsArticleActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals(3, topic.getIntExtra("contentType", 0));
        assertEquals(501, topic.getIntExtra("id", 0));
        assertEquals("副本攻略", topic.getStringExtra("title"));
        tapRow(list, 1);
        Intent site = TestSupport.nextStarted();
        assertEquals(WebViewActivity.class.getName(), site.getComponent().getClassName());
        assertEquals("http://bbs.example/site/starsea", site.getStringExtra("url"));

        main.findViewById(R.id.right_btn).performClick();
        assertEquals(SubManageMentActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
        main.findViewById(R.id.recom_subscription_layout).performClick();
        assertEquals(RecomSubscriptionActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
    }
}
