/*
 * Five-tab bar inflated from tab_bar_view. A tap on any tab clears the selected state of all five,
 * selects the tapped one and reports its index constant to the listener. setCurrentSelected
 * selects a tab from code through performClick, so a programmatic selection goes through the same
 * onClick path and also notifies the listener. The tab fields are bound in onFinishInflate, so the
 * bar is meant to be built from XML through its one AttributeSet constructor.
 */
package com.soltarix.master.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.soltarix.master.R;

public class TabBarView extends LinearLayout implements View.OnClickListener {

    /**
     * Indices reported to the listener; TAB_INDEX_VIDEO is the one tied to the evaluation
     * container.
     */
    public static final int TAB_INDEX_NEWS = 0;
    public static final int TAB_INDEX_VIDEO = 1;
    public static final int TAB_INDEX_ACTIVITY = 2;
    public static final int TAB_INDEX_SUBSCRIPTION = 3;
    public static final int TAB_INDEX_PERSON = 4;

    private ViewGroup mContainerView;
    private Context mContext;

    private RelativeLayout mNewsTab;
    private RelativeLayout mEvaluationTab;
    private RelativeLayout mActivityTab;
    private RelativeLayout mSubscriptionTab;
    private RelativeLayout mPersonTab;

    private OnTabSelectedListener mListener;

    public TabBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setWillNotDraw(false);
        initialize();
    }

    private void initialize() {
        LayoutInflater.from(getContext()).inflate(R.layout.tab_bar_view, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Tab fields are bound only here, after XML inflation ends; until then they are null, and
        // onClick or setCurrentSelected would throw NullPointerException.
        initView();
    }

    private void initView() {
        mContainerView = (ViewGroup) findViewById(R.id.container);
        mNewsTab = (RelativeLayout) findViewById(R.id.tab_news_container);
        mNewsTab.setOnClickListener(this);
        mEvaluationTab = (RelativeLayout) findViewById(R.id.tab_evaluation_container);
        mEvaluationTab.setOnClickListener(this);
        mActivityTab = (RelativeLayout) findViewById(R.id.tab_activity_container);
        mActivityTab.setOnClickListener(this);
        mSubscriptionTab = (RelativeLayout) findViewById(R.id.tab_subscription_container);
        mSubscriptionTab.setOnClickListener(this);
        mPersonTab = (RelativeLayout) findViewById(R.id.tab_person_container);
        mPersonTab.setOnClickListener(this);
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // Clearing all five before selecting v keeps exactly one tab in the selected state.
        mNewsTab.setSelected(false);
        mEvaluationTab.setSelected(false);
        mActivityTab.setSelected(false);
        mSubscriptionTab.setSelected(false);
        mPersonTab.setSelected(false);
        v.setSelected(true);
        // Any id not matched below is reported as TAB_INDEX_NEWS.
        int index = TAB_INDEX_NEWS;
        switch (v.getId()) {
            case R.id.tab_news_container:
                index = TAB_INDEX_NEWS;
                break;
            case R.id.tab_evaluation_container:
                index = TAB_INDEX_VIDEO;
                break;
            case R.id.tab_activity_container:
                index = TAB_INDEX_ACTIVITY;
                break;
            case R.id.tab_subscription_container:
                index = TAB_INDEX_SUBSCRIPTION;
                break;
            case R.id.tab_person_container:
                index = TAB_INDEX_PERSON;
                break;
            default:
                break;
        }
        if (mListener != null) {
            mListener.onTabSelected(index);
        }
    }

    /**
     * 设置默认到位置
     */
    public void setCurrentSelected(int index) {
        // Example: setCurrentSelected(1) clicks the evaluation container, so onClick selects it
        // and the listener receives 1. A disabled tab is skipped and the current selection stays.
        // An index outside 0 to 4 does nothing.
        switch (index) {
            case TAB_INDEX_NEWS:
                if (mNewsTab.isEnabled()) {
                    mNewsTab.performClick();
                }
                break;
            case TAB_INDEX_VIDEO:
                if (mEvaluationTab.isEnabled()) {
                    mEvaluationTab.performClick();
                }
                break;
            case TAB_INDEX_ACTIVITY:
                if (mActivityTab.isEnabled()) {
                    mActivityTab.performClick();
                }
                break;
            case TAB_INDEX_SUBSCRIPTION:
                if (mSubscriptionTab.isEnabled()) {
                    mSubscriptionTab.performClick();
                }
                break;
            case TAB_INDEX_PERSON:
                if (mPersonTab.isEnabled()) {
                    mPersonTab.performClick();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Called on every click, including the simulated clicks from setCurrentSelected, with one of
     * the TAB_INDEX constants.
     */
    public interface OnTabSelectedListener {
        void onTabSelected(int index);
    }

}
