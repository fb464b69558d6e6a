/*
 * Home screen that hosts five tab fragments under a TabBarView. On create it may launch the guide,
 * builds the layout, restores the last tab, runs the version check and registers the installation
 * for push. Tab changes arrive through onTabSelected and pass through setupTabContainer to
 * changeTabFragment, which swaps the fragment in R.id.container; the current index is then stored
 * in AppConfig so the next launch reopens that tab. Fragments are created on first use and kept in
 * fields, so switching back reuses the same instance.
 */
package com.soltarix.master;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.soltarix.master.exercise.ActivityFragment;
import com.soltarix.master.news.NewsFragment;
import com.soltarix.master.person.NewVersionUtil;
import com.soltarix.master.person.PersonFragment;
import com.soltarix.master.subscription.SubscriptionFragment;
import com.soltarix.master.utils.LogUtils;
import com.soltarix.master.video.VideoFragment;
import com.soltarix.master.view.TabBarView;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.PushService;
import com.avos.avoscloud.SaveCallback;

public class MainActivity extends BaseFragmentActivity implements View.OnClickListener,
        TabBarView.OnTabSelectedListener {

    private String TAG = MainActivity.class.getSimpleName();

    private TabBarView mTabBarView;
    /**
     * -1 matches no tab constant, so the first selection never hits the early return in
     * changeTabFragment.
     */
    private int mCurrentTabIndex = -1;

    private NewsFragment mNewsFragment;
    private VideoFragment mVideoFragment;
    private ActivityFragment mActivityFragment;
    private SubscriptionFragment mSubscriptionFragment;
    private PersonFragment mPersonFragment;
    private BaseFragment mCurrentFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Starting the guide does not end this method, so the main layout and tabs below are still
        // built.
        if (!AppConfig.isFristInstall()){
            startActivity(GuideActivity.createIntent(mContext));
        }

        setContentView(R.layout.main_activity);
        initView();
        resumeTab();


        NewVersionUtil.doNewVersion(this);

        // Pushes the user opens are routed to this activity.
        PushService.setDefaultPushCallback(this, MainActivity.class);

        // The callback ignores e and runs whether or not the first save succeeded; it drops the
        // "protected" channel subscription and saves the installation a second time so the change
        // is stored.
        AVInstallation.getCurrentInstallation().saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {

                PushService.unsubscribe(mContext, "protected");
                AVInstallation.getCurrentInstallation().saveInBackground();
            }
        });
    }

    private void initView() {
        mTabBarView = (TabBarView) findViewById(R.id.tab_bar);
        mTabBarView.setOnTabSelectedListener(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see it; resumeTab runs only from
        // onCreate, so a new tabIndex extra does not switch tabs here on its own.
        setIntent(intent);

    }

    @Override
    public void onClick(View v) {

    }


    @Override
    public void onTabSelected(int position) {
        LogUtils.d(TAG, "onTabSelected:" + position);
        setupTabContainer(position);
    }


    private void resumeTab() {
        // A "tabIndex" extra takes priority over the saved index: an extra of 2 selects index 2,
        // while no extra falls back to the stored value, which is 0 if nothing was saved.
        int index = getIntent().getIntExtra("tabIndex", -1);
        if (index == -1) {
            index = AppConfig.getCurrentTabIndex();
            mTabBarView.setCurrentSelected(index);
        }else{
            mTabBarView.setCurrentSelected(index);
        }
    }

    /**
     * An unknown position is only logged, yet the index is still saved; in that case it stores the
     * tab that was already current, or -1 before any tab has been shown.
     */
    private void setupTabContainer(int position) {
        switch (position) {
            case TabBarView.TAB_INDEX_NEWS:
                initNewsData();
                initNewsFragment();
                break;
            case TabBarView.TAB_INDEX_VIDEO:
                initVideoData();
                initVideoFragment();
                break;
            case TabBarView.TAB_INDEX_ACTIVITY:
                initActivityData();
                initActivityFragment();
                break;
            case TabBarView.TAB_INDEX_SUBSCRIPTION:
                initSubscriptionData();
                initSubscriptionFragment();
                break;
            case TabBarView.TAB_INDEX_PERSON:
                initPersonFragment();
                break;
            default:
                LogUtils.e("Main", "Unknow Tab Fragment");
                break;
        }
        saveCurrentTabIndex();
    }


    private void initActivityData() {

    }

    private void initNewsData() {

    }

    private void initNewsFragment() {
        changeTabFragment(TabBarView.TAB_INDEX_NEWS);
    }

    private void initVideoData() {

    }

    private void initVideoFragment() {
        changeTabFragment(TabBarView.TAB_INDEX_VIDEO);
    }

    private void initActivityFragment() {
        changeTabFragment(TabBarView.TAB_INDEX_ACTIVITY);
    }

    private void initSubscriptionData() {

    }

    private void initSubscriptionFragment() {
        changeTabFragment(TabBarView.TAB_INDEX_SUBSCRIPTION);
    }

    private void initPersonFragment() {
        changeTabFragment(TabBarView.TAB_INDEX_PERSON);
    }

    private void saveCurrentTabIndex() {
        AppConfig.saveCurrentTabIndex(mCurrentTabIndex);
    }

    private void changeTabFragment(int index) {
        // Reselecting the tab already shown does nothing, so the fragment is not replaced and
        // onTabChange is not called.
        if (mCurrentTabIndex == index) {
            return;
        } else {
            if (mCurrentFragment != null && mCurrentTabIndex != index) {
                // The outgoing fragment is told before it is replaced, while mCurrentFragment
                // still refers to it.
                mCurrentFragment.onTabChange();
            }

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            switch (index) {
                case TabBarView.TAB_INDEX_NEWS:
                    if (mNewsFragment == null) {
                        mNewsFragment = new NewsFragment();
                    }
                    mCurrentFragment = mNewsFragment;
                    break;
                case TabBarView.TAB_INDEX_VIDEO:
                    if (mVideoFragment == null) {
                        mVideoFragment = new VideoFragment();
                    }
                    mCurrentFragment = mVideoFragment;
                    break;
                case TabBarView.TAB_INDEX_ACTIVITY:
                    if (mActivityFragment == null) {
                        mActivityFragment = new ActivityFragment();
                    }
                    mCurrentFragment = mActivityFragment;
                    break;
                case TabBarView.TAB_INDEX_SUBSCRIPTION:
                    if (mSubscriptionFragment == null) {
                        mSubscriptionFragment = new SubscriptionFragment();
                    }
                    mCurrentFragment = mSubscriptionFragment;
                    break;
                case TabBarView.TAB_INDEX_PERSON:
                    if (mPersonFragment == null) {
                        mPersonFragment = new PersonFragment();
                    }
                    mCurrentFragment = mPersonFragment;
                    break;
            }
            // replace removes whatever the container holds, but the removed fragment stays in its
            // field and is added again on a later switch.
            fragmentTransaction.replace(R.id.container, mCurrentFragment);
            try {
                // commitAllowingStateLoss does not throw when the activity state has already been
                // saved, as a plain commit would; the catch only prints any other failure.
                fragmentTransaction.commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Updated only after the commit, so both the early-return check and
            // saveCurrentTabIndex see the newly shown tab.
            mCurrentTabIndex = index;
        }
    }


}
