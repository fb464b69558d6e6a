/*
 * Robolectric tests of the main screen. A first launch starts the guide, and after the guide is
 * finished from its third page, a new launch starts nothing. Each bottom tab shows its own
 * fragment in the container, and a new MainActivity reopens on the tab chosen last. shown() idles
 * the main looper before looking up the fragment.
 */
package com.soltarix.master;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.soltarix.master.exercise.ActivityFragment;
import com.soltarix.master.news.NewsFragment;
import com.soltarix.master.person.PersonFragment;
import com.soltarix.master.subscription.SubscriptionFragment;
import com.soltarix.master.video.VideoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * TABS and FRAGMENTS are parallel arrays: the tab at index i must show the fragment at index
     * i, so the two must be edited together.
     */
    private static final int[] TABS = {R.id.tab_news_container, R.id.tab_evaluation_container,
            R.id.tab_activity_container, R.id.tab_subscription_container, R.id.tab_person_container};
    private static final Class<?>[] FRAGMENTS = {NewsFragment.class, VideoFragment.class,
            ActivityFragment.class, SubscriptionFragment.class, PersonFragment.class};

    private static Fragment shown(MainActivity activity) {
        // Fragment transactions are committed through the main looper; idling it first lets the
        // lookup see the latest one.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void firstLaunchShowsTheGuideUntilItIsFinished() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // With fresh preferences, MainActivity starts the guide as its next activity.
        Intent guideIntent = TestSupport.nextStarted();
        assertEquals(GuideActivity.class.getName(), guideIntent.getComponent().getClassName());

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, guideIntent).setup().get();
        ((ViewPager) guide.findViewById(R.id.viewpager)).setCurrentItem(2);
        // Go is tapped on the guide's third page (item 2); finishing there must be remembered,
        // because the second launch below must start no activity.
        guide.findViewById(R.id.go).performClick();
        assertTrue(guide.isFinishing());

        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(TestSupport.nextStarted());
    }

    @Test
    public void eachTabShowsItsScreenAndTheLastOneReopens() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shown(activity) instanceof NewsFragment);
        // Walks the tabs from last to first, so every tab, news included, is clicked while another
        // tab's fragment is showing.
        for (int i = TABS.length - 1; i >= 0; i--) {
            activity.findViewById(TABS[i]).performClick();
            Fragment fragment = shown(activity);
            assertEquals(FRAGMENTS[i], fragment.getClass());
            assertTrue(fragment.isVisible());
        }
        // Subscription is chosen last, so the reopened activity must restore it instead of showing
        // the default news tab.
        activity.findViewById(R.id.tab_subscription_container).performClick();

        MainActivity reopened = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(shown(reopened) instanceof SubscriptionFragment);
    }
}
