package com.soltarix.master;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.soltarix.master.person.LoginActivity;
import com.soltarix.master.stub.StubServer;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Shared by the tests: lets the app's background work come back, follows started screens, signs in. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Runs the main looper while HTTP and cloud replies (posted from other threads) come back. */
    public static void settle() {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper run 100 ms of frames, so lists lay out. */
    private static void frames() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Scrolls to the last row (whose pictures come in meanwhile) and lets the list stop there, telling the screen. */
    public static void scrollToBottom(ListView list, AbsListView.OnScrollListener screen) {
        list.setSelection(list.getCount() - 1);
        frames();
        settle();
        frames();
        screen.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        frames();
        settle();
    }

    /** Scrolls the list back until its first row shows. */
    public static void toTop(ListView list) {
        for (int i = 0; i < 20 && list.getFirstVisiblePosition() > 0; i++) {
            list.scrollListBy(-list.getHeight());
        }
    }

    /** Brings the list's top into view, pulls it down past the header's height and lets go. */
    public static void pull(ListView list) {
        toTop(list);
        for (int y : new int[] {0, 2000}) {
            list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, y, 0));
        }
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 2000, 0));
        settle();
    }

    /** Whether the list's pull header still says that it is refreshing. */
    public static boolean refreshing(ListView list) {
        return ((TextView) list.findViewById(R.id.xlistview_header_hint_textview)).getText().toString()
                .equals(list.getContext().getString(R.string.xlistview_header_hint_loading));
    }

    /** Takes the device's network away, or gives it back. */
    public static void network(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(!connected ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The next screen the app started, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Opens the screen an intent names, as Android would. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Signs in through the app's own sign-in screen against the passport stand-in. */
    public static LoginActivity signIn(String user, String password) throws Exception {
        StubServer.start();
        LoginActivity login = open(LoginActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        ((EditText) login.findViewById(R.id.editTextUserName)).setText(user);
        ((EditText) login.findViewById(R.id.editTextPassWord)).setText(password);
        login.findViewById(R.id.button_login).performClick();
        settle();
        return login;
    }
}
