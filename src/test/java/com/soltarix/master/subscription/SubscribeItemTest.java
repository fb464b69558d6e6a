/*
 * Tests the subscribe and unsubscribe buttons on the topics tab of SubManageMentActivity.
 * openTopics keeps both main and the intent that started the screen, so the last test can pass the
 * screen's result back to main. stored reads the user's UserSubscribe row to check what each tap
 * wrote. AppConfig's cached ids are cleared before each test so earlier subscriptions do not show
 * as already subscribed.
 */
package com.soltarix.master.subscription;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.soltarix.master.AppConfig;
import com.soltarix.master.MainActivity;
import com.soltarix.master.R;
import com.soltarix.master.TestSupport;
import com.soltarix.master.person.LoginActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SubscribeItemTest {

    private MainActivity main;
    /**
     * Kept so receiveResult can match the management screen's result to the request that main
     * made.
     */
    private Intent manageIntent;

    /** The management screen as the tab's "+" opens it, on its topics tab. */
    private SubManageMentActivity openTopics() {
        main = SubscriptionFragmentTest.openTab();
        main.findViewById(R.id.right_btn).performClick();
        manageIntent = TestSupport.nextStarted();
        SubManageMentActivity manage = TestSupport.open(SubManageMentActivity.class, manageIntent);
        manage.findViewById(R.id.text2).performClick();
        TestSupport.settle();
        return manage;
    }

    private static void tap(ListView list, int row, int button) {
        // row is an index among laid-out children, not an adapter position.
        list.getChildAt(row).findViewById(button).performClick();
        TestSupport.settle();
    }

    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
    }

    /** The Subscribe ids in the signed-in user's UserSubscribe row, as stored. */
    private static List<String> stored() {
        final List<String> ids = new ArrayList<>();
        AVQuery<AVObject> query = new AVQuery<>("UserSubscribe");
        query.whereEqualTo("user", AVUser.getCurrentUser());
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> rows, AVException e) {
                // Each row's subscribes field is a list of pointers, and their object ids are
                // collected in stored order, so the order of subscribing is visible.
                for (AVObject row : rows) {
                    for (Object pointer : (List<?>) row.get("subscribes")) {
                        ids.add(((AVObject) pointer).getObjectId());
                    }
                }
            }
        });
        // findInBackground delivers its callback on the main looper, so idling the looper runs
        // done before ids is returned; otherwise the list would still be empty.
        shadowOf(Looper.getMainLooper()).idle();
        return ids;
    }

    @Before
    public void forgetSubscriptions() {
        AppConfig.getCacheId().clear();
    }

    @Test
    public void signedOutTheButtonAsksToSignIn() {
        ListView list = (ListView) openTopics().findViewById(R.id.my_subscription_listview);
        assertEquals(List.of("副本攻略 订阅", "游戏评测 订阅"), SubscriptionFragmentTest.rows(list));

        // Signed out, every row offers subscribe, and tapping one shows a sign-in sheet instead of
        // subscribing.
        tap(list, 1, R.id.subscribe_btn);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertEquals("登录才能订阅", ((TextView) sheet.findViewById(R.id.top_user_text)).getText().toString());
        sheet.findViewById(R.id.button_1).performClick();
        assertEquals(LoginActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());
    }

    @Test
    public void subscribingAndUnsubscribingEditTheUsersRowAndTheTabShowsIt() throws Exception {
        TestSupport.signIn("player2", "secret2");
        SubManageMentActivity manage = openTopics();
        ListView list = (ListView) manage.findViewById(R.id.my_subscription_listview);

        tap(list, 1, R.id.subscribe_btn);
        assertEquals("订阅成功!", toast());
        assertEquals(List.of("副本攻略 订阅", "游戏评测 退订"), SubscriptionFragmentTest.rows(list));
        // Each tap writes through to the user's row. Subscribing sub2 and then sub1 appends them
        // in that order, and unsubscribing sub2 leaves only sub1.
        assertEquals(List.of("sub2"), stored());
        tap(list, 0, R.id.subscribe_btn);
        assertEquals(List.of("sub2", "sub1"), stored());
        tap(list, 1, R.id.subscribe_cancel_btn);
        assertEquals("退订成功!", toast());
        assertEquals(List.of("副本攻略 退订", "游戏评测 订阅"), SubscriptionFragmentTest.rows(list));
        assertEquals(List.of("sub1"), stored());

        // Without network the unsubscribe fails, shows the failure toast, and the rows keep their
        // previous buttons.
        TestSupport.network(false);
        tap(list, 0, R.id.subscribe_cancel_btn);
        assertEquals("退订失败!", toast());
        assertEquals(List.of("副本攻略 退订", "游戏评测 订阅"), SubscriptionFragmentTest.rows(list));
        TestSupport.network(true);

        manage.findViewById(R.id.left_btn).performClick();
        // The screen's result code goes back to main with the original intent; after that the tab
        // lists only what is still subscribed.
        shadowOf(main).receiveResult(manageIntent, shadowOf(manage).getResultCode(), null);
        TestSupport.settle();
        ListView tab = (ListView) main.findViewById(R.id.my_subscription_listview);
        assertEquals(List.of("副本攻略"), SubscriptionFragmentTest.rows(tab));
    }
}
