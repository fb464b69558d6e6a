package com.soltarix.master;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.soltarix.master.view.BaseToast;
import com.soltarix.master.view.TopBarView;

/**
 * Base of the tab fragments. They share the top bar of the activity that hosts them, and their
 * helpers may be called from any thread, also after the fragment was detached.
 */
public class BaseFragment extends Fragment {

    /**
     * The host activity's bar, or null when the fragment is not in a BaseFragmentActivity.
     */
    public TopBarView getTopBarView() {
        Activity activity = getActivity();
        if (activity instanceof BaseFragmentActivity) {
            return ((BaseFragmentActivity) activity).getTopBarView();
        }
        return null;
    }

    public void showToast(final String msg) {
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BaseToast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Dropped when the fragment has no activity any more.
     */
    public void runOnUiThread(Runnable runnable) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }

    /**
     * Called by MainActivity on the tab that is being left.
     */
    public void onTabChange() {
    }
}
