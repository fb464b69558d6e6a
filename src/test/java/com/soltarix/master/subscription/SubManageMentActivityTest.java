/*
 * Signs in, reaches SubManageMentActivity through the subscription tab's right button, and clicks
 * its three headers in turn. After each click it checks the listed rows, and that only the chosen
 * header is white on its pressed background while the others are red on their normal one.
 */
package com.soltarix.master.subscription;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.soltarix.master.AppConfig;
import com.soltarix.master.R;
import com.soltarix.master.TestSupport;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SubManageMentActivityTest {

    /**
     * TABS, IMAGES and ROWS share one index, 0 to 2; IMAGES[t][0] is header t's normal background
     * and IMAGES[t][1] its pressed one.
     */
    private static final int[] TABS = {R.id.text1, R.id.text2, R.id.text3};
    private static final int[][] IMAGES = {{R.drawable.my_subs_nor_icon, R.drawable.my_subs_press_icon},
            {R.drawable.topics_nor_icon, R.drawable.topics_press_icon},
            {R.drawable.station_nor_icon, R.drawable.station_press_icon}};
    private static final List<List<String>> ROWS = List.of(List.of("副本攻略 退订", "星海远征攻略站 退订"),
            List.of("副本攻略 退订", "游戏评测 订阅"), List.of("雪原物语攻略站 订阅", "灯塔攻略站 订阅", "星海远征攻略站 退订"));

    @Test
    public void eachTabListsItsSubscriptionsUnderAWhiteHeader() throws Exception {
        AppConfig.getCacheId().clear();
        TestSupport.signIn("player1", "secret1");
        SubscriptionFragmentTest.openTab().findViewById(R.id.right_btn).performClick();
        SubManageMentActivity manage = TestSupport.open(SubManageMentActivity.class, TestSupport.nextStarted());
        for (int tab = 0; tab < 3; tab++) {
            manage.findViewById(TABS[tab]).performClick();
            TestSupport.settle();
            ListView list = (ListView) manage.findViewById(R.id.my_subscription_listview);
            assertEquals(ROWS.get(tab), SubscriptionFragmentTest.rows(list));
            for (int other = 0; other < 3; other++) {
                TextView header = (TextView) manage.findViewById(TABS[other]);
                // For tab 1, header 1 must be white on topics_press_icon, while headers 0 and 2
                // are red on their nor icons.
                int colour = manage.getResources().getColor(other == tab ? R.color.white : R.color.red);
                assertEquals(colour, header.getCurrentTextColor());
                assertEquals(IMAGES[other][other == tab ? 1 : 0], shadowOf(header.getBackground()).getCreatedFromResId());
            }
        }
    }
}
