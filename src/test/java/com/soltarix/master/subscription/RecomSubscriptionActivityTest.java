/*
 * Marks sub3 as subscribed in AppConfig's cached ids, then opens RecomSubscriptionActivity and
 * checks the order of its rows and that only the cached one offers unsubscribe. Its back button
 * must finish the screen with SubscriptionFragment.UPDATE_CODE.
 */
package com.soltarix.master.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.soltarix.master.AppConfig;
import com.soltarix.master.R;
import com.soltarix.master.TestSupport;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecomSubscriptionActivityTest {

    @Test
    public void listsTheHotSubscriptionsHighestPriorityFirst() {
        // The cached ids are static, so they are cleared first; ids left by another test would
        // otherwise change which rows offer unsubscribe.
        AppConfig.getCacheId().clear();
        AppConfig.getCacheId().add("sub3");
        RecomSubscriptionActivity hot = TestSupport.open(RecomSubscriptionActivity.class,
                RecomSubscriptionActivity.createIntent(RuntimeEnvironment.getApplication()));
        TestSupport.settle();
        ListView list = (ListView) hot.findViewById(R.id.recom_subscription_listview);
        assertEquals(List.of("星海远征攻略站 退订", "游戏评测 订阅", "副本攻略 订阅"), SubscriptionFragmentTest.rows(list));

        hot.findViewById(R.id.left_btn).performClick();
        assertTrue(hot.isFinishing());
        assertEquals(SubscriptionFragment.UPDATE_CODE, shadowOf(hot).getResultCode());
    }
}
