/*
 * Base activity that wraps each screen's layout under a shared TopBarView, reports pause and
 * resume to both AVAnalytics and CocoData, and applies fixed animations to every activity start
 * and finish. It also offers toast and progress-dialog helpers that post their work to the UI
 * thread, so subclasses may call them from background callbacks. mContext, assigned in onCreate,
 * is the context those helpers display against.
 */
package com.soltarix.master;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.soltarix.master.view.BaseToast;
import com.soltarix.master.view.ProgressDialog;
import com.soltarix.master.view.TopBarView;
import com.avos.avoscloud.AVAnalytics;
import com.cyledor.android.stats.CocoData;

public abstract class BaseFragmentActivity extends FragmentActivity {

    /**
     * Refers to this activity; it is set in onCreate, so the toast and dialog helpers must not run
     * before then.
     */
    protected Context mContext;

    private LinearLayout mMainLayout;
    private TopBarView mTopBarView;
    protected ProgressDialog mProgressDialog;
    private LinearLayout mContainer;
    private View mContentView;
    private LayoutInflater mInflater;

    @Override
    protected void onPause() {
        super.onPause();
        AVAnalytics.onPause(this);
        CocoData.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AVAnalytics.onResume(this);
        CocoData.onResume(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature has to be requested before any content is set, so this runs ahead
        // of super.onCreate and before a subclass calls setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        mContext = this;
    }

    @Override
    public void setContentView(int layoutResID) {

        // Builds a vertical layout with the top bar first and the given layout filling the rest.
        mMainLayout = new LinearLayout(this);
        mMainLayout.setOrientation(LinearLayout.VERTICAL);
        mInflater = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mTopBarView = new TopBarView(this);
        WindowManager.LayoutParams topBarParams = new WindowManager.LayoutParams();
        topBarParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        topBarParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        mMainLayout.addView(mTopBarView, topBarParams);

        // Inflated without a parent, so the layout's own root layout params are dropped and
        // replaced by the MATCH_PARENT params below.
        mContentView = mInflater.inflate(layoutResID, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        mMainLayout.addView(mContentView, params);

        // Calls the View overload rather than this int overload, so there is no recursion; views
        // inside the inflated layout can still be found with findViewById.
        setContentView(mMainLayout);
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Null until setContentView(int) has run, because the bar is created there.
     */
    public TopBarView getTopBarView() {
        return mTopBarView;
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.activity_start_in, R.anim.activity_start_out);

    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        overridePendingTransition(R.anim.activity_start_in, R.anim.activity_start_out);

    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_finish_in, R.anim.activity_finish_out);

    }

    public void showToast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BaseToast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void showProgressDialog(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // An earlier dialog still showing is closed first, or nothing could close it.
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                // The new dialog replaces the reference, so closeProgressDialog only dismisses the
                // most recent one.
                mProgressDialog = new ProgressDialog(mContext, msg);
                mProgressDialog.show();
            }
        });
    }

    public void closeProgressDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Does nothing when no dialog was shown or it is already closed; the reference is
                // kept, so repeated calls are harmless.
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
