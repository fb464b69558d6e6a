/*
 * Subscription management screen whose three tab labels swap one of three content views into a
 * single container. onCreate runs initView first, which creates the views and finds the container.
 * It then runs initTextView, which needs both of these to show the first tab. Every tab click
 * recolors the labels (selected white with a pressed background, others red), empties the
 * container, asks the chosen view to reload its data and adds it. Leaving through the top-bar
 * button or the back key sets result UPDATE_CODE.
 */
package com.soltarix.master.subscription;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltarix.master.BaseFragmentActivity;
import com.soltarix.master.R;
import com.soltarix.master.subscription.view.MySubscriptionView;
import com.soltarix.master.subscription.view.RaidersStationView;
import com.soltarix.master.subscription.view.TopicsView;
import com.soltarix.master.view.TopBarView;

//订阅管理
public class SubManageMentActivity extends BaseFragmentActivity {
	private TopBarView mTopBarView;
	private TextView t1;
	private TextView t2;
	private TextView t3;
	private LinearLayout mLinearView;
	private int currIndex = 0;
	private MySubscriptionView mySubsView;
	private TopicsView mTopicsView;
	private RaidersStationView mRaiStationView;

	/**
	 * Top-bar back handler; it reports UPDATE_CODE before closing, matching onKeyDown.
	 */
	View.OnClickListener addCancel = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			setResult(SubscriptionFragment.UPDATE_CODE);
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.management_subscription_activity);
		initView();
		initTextView();
	}

	private void initView() {
		initTopBar();
		mLinearView = (LinearLayout) findViewById(R.id.management_view_pager);
		// The three views are built once and reused; switching tabs detaches and reattaches the
		// same instance rather than creating a new one.
		mySubsView = new MySubscriptionView(mContext);
		mTopicsView = new TopicsView(mContext);
		mRaiStationView = new RaidersStationView(mContext);

	}

	private void initTextView() {
		t1 = (TextView) findViewById(R.id.text1);
		t2 = (TextView) findViewById(R.id.text2);
		t3 = (TextView) findViewById(R.id.text3);

		t1.setTextColor(mContext.getResources().getColor(R.color.white));
		t2.setTextColor(mContext.getResources().getColor(R.color.red));
		t3.setTextColor(mContext.getResources().getColor(R.color.red));

		t1.setBackgroundResource(R.drawable.my_subs_press_icon);
		t2.setBackgroundResource(R.drawable.topics_nor_icon);
		t3.setBackgroundResource(R.drawable.station_nor_icon);

		t1.setOnClickListener(new MyOnClickListener(0));
		t2.setOnClickListener(new MyOnClickListener(1));
		t3.setOnClickListener(new MyOnClickListener(2));

		// Starts on the first tab, mirroring the index 0 branch of MyOnClickListener.
		mLinearView.removeAllViews();
		mySubsView.doRequestAvosData();
		mLinearView.addView(mySubsView);
	}

	private void initTopBar() {
		mTopBarView = getTopBarView();
		mTopBarView.setVisibility(View.VISIBLE);
		mTopBarView.setMode(1);
		mTopBarView.setTitle("订阅管理");
		mTopBarView.setBackButton(R.drawable.back_icon_state, addCancel);
	}

	/**
	 * 头标点击监听
	 */
	public class MyOnClickListener implements View.OnClickListener {
		/**
		 * Fixed at construction: 0 shows mySubsView, 1 shows mTopicsView and 2 shows
		 * mRaiStationView; any other value does nothing on click.
		 */
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			if (index == 0) {
				t1.setTextColor(mContext.getResources().getColor(R.color.white));
				t2.setTextColor(mContext.getResources().getColor(R.color.red));
				t3.setTextColor(mContext.getResources().getColor(R.color.red));
				t1.setBackgroundResource(R.drawable.my_subs_press_icon);
				t2.setBackgroundResource(R.drawable.topics_nor_icon);
				t3.setBackgroundResource(R.drawable.station_nor_icon);

				// Clearing first keeps only one view in the container and detaches the previous
				// one, so a view shown earlier can be added again without still having a parent.
				mLinearView.removeAllViews();
				// Data is requested again on every selection, even when this tab was already
				// showing.
				mySubsView.doRequestAvosData();
				mLinearView.addView(mySubsView);
			} else if (index == 1) {
				t1.setTextColor(mContext.getResources().getColor(R.color.red));
				t2.setTextColor(mContext.getResources().getColor(R.color.white));
				t3.setTextColor(mContext.getResources().getColor(R.color.red));
				t1.setBackgroundResource(R.drawable.my_subs_nor_icon);
				t2.setBackgroundResource(R.drawable.topics_press_icon);
				t3.setBackgroundResource(R.drawable.station_nor_icon);
				mLinearView.removeAllViews();
				mTopicsView.doRequestAvosData();
				mLinearView.addView(mTopicsView);

			} else if (index == 2) {
				t1.setTextColor(mContext.getResources().getColor(R.color.red));
				t2.setTextColor(mContext.getResources().getColor(R.color.red));
				t3.setTextColor(mContext.getResources().getColor(R.color.white));
				t1.setBackgroundResource(R.drawable.my_subs_nor_icon);
				t2.setBackgroundResource(R.drawable.topics_nor_icon);
				t3.setBackgroundResource(R.drawable.station_press_icon);
				mLinearView.removeAllViews();
				mRaiStationView.doRequestAvosData();
				mLinearView.addView(mRaiStationView);
			}

		}

	}
	/**
	 * A plain launch intent with no extras.
	 */
	public static Intent createIntent(Context context) {
		return new Intent(context,SubManageMentActivity.class);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Same exit as addCancel, but it fires only on the first back-key event, not on
		// auto-repeat.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			setResult(SubscriptionFragment.UPDATE_CODE);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
