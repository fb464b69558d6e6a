package com.soltarix.master.news;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltarix.master.BaseFragment;
import com.soltarix.master.R;
import com.soltarix.master.view.TopBarView;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The news tab: a strip of channels (the backend's ArticleType rows, the home channel "首页",
 * tid 1, first) over a ViewPager with one ArticleFragment per channel, and a search button
 * that opens SearchActivity. The shared top bar is hidden; the strip takes its place.
 */
public class NewsFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

	private static final int HOME_TID = 1;

	/** Channels of the last successful load, shared by later instances: tids and names. */
	private static List<Integer> sTids;
	private static List<String> sNames;

	private HorizontalScrollView mColumnScrollView;
	private LinearLayout mColumnContent;
	private ViewPager mViewPager;
	private List<Integer> mTids = new ArrayList<Integer>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TopBarView topBarView = getTopBarView();
		if (topBarView != null) {
			topBarView.setVisibility(View.GONE);
		}
		View view = inflater.inflate(R.layout.news_fragment, container, false);
		mColumnScrollView = (HorizontalScrollView) view.findViewById(R.id.mColumnHorizontalScrollView);
		mColumnContent = (LinearLayout) view.findViewById(R.id.mRadioGroup_content);
		mViewPager = (ViewPager) view.findViewById(R.id.mViewPager);
		mViewPager.setOnPageChangeListener(this);
		// The pages belong to a new child FragmentManager each time the view is made, so the
		// pager's saved page state must not be handed back to them.
		mViewPager.setSaveEnabled(false);
		view.findViewById(R.id.button_serach).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), SearchActivity.class));
			}
		});
		if (sTids != null) {
			setChannels(sTids, sNames);
		} else {
			queryChannels();
		}
		return view;
	}

	private void queryChannels() {
		AVQuery<AVObject> query = new AVQuery<AVObject>("ArticleType");
		query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
		query.orderByAscending("tid");
		query.findInBackground(new FindCallback<AVObject>() {
			@Override
			public void done(List<AVObject> avObjects, AVException e) {
				List<Integer> tids = new ArrayList<Integer>();
				List<String> names = new ArrayList<String>();
				tids.add(HOME_TID);
				names.add("首页");
				if (e == null) {
					for (AVObject type : avObjects) {
						int tid = type.getInt("tid");
						if (tid == HOME_TID) {
							if (type.getString("name") != null) {
								names.set(0, type.getString("name"));
							}
						} else {
							tids.add(tid);
							names.add(type.getString("name"));
						}
					}
					sTids = tids;
					sNames = names;
				} else {
					// Without the channel list only the home channel is shown; the next visit
					// to the tab asks again.
					showToast("网络有点问题");
				}
				if (mViewPager != null && getView() != null) {
					setChannels(tids, names);
				}
			}
		});
	}

	private void setChannels(List<Integer> tids, List<String> names) {
		mTids = tids;
		mColumnContent.removeAllViews();
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
				getResources().getDisplayMetrics());
		for (int i = 0; i < names.size(); i++) {
			TextView column = new TextView(getActivity());
			column.setText(names.get(i));
			column.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			column.setGravity(Gravity.CENTER);
			column.setPadding(padding, 0, padding, 0);
			final int index = i;
			column.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(index);
				}
			});
			mColumnContent.addView(column, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
		}
		mViewPager.setAdapter(new ChannelPagerAdapter());
		selectColumn(0);
	}

	/** Marks the column of the shown channel and scrolls the strip to it. */
	private void selectColumn(int position) {
		for (int i = 0; i < mColumnContent.getChildCount(); i++) {
			TextView column = (TextView) mColumnContent.getChildAt(i);
			column.setTextColor(getResources().getColor(i == position
					? R.color.top_category_scroll_view_text_selected_day
					: R.color.top_category_scroll_view_text_normal_day));
		}
		View selected = mColumnContent.getChildAt(position);
		if (selected != null) {
			mColumnScrollView.smoothScrollTo(selected.getLeft()
					- (mColumnScrollView.getWidth() - selected.getWidth()) / 2, 0);
		}
	}

	@Override
	public void onPageSelected(int position) {
		selectColumn(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mViewPager = null;
	}

	/**
	 * MainActivity removes this fragment when another tab is chosen and adds the same instance
	 * again later. The support library keeps the destroyed child FragmentManager across that, and
	 * the channel pages would then fail with "Activity has been destroyed"; dropping it makes the
	 * next getChildFragmentManager() start a new one.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		try {
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class ChannelPagerAdapter extends FragmentStatePagerAdapter {

		ChannelPagerAdapter() {
			super(getChildFragmentManager());
		}

		@Override
		public Fragment getItem(int position) {
			ArticleFragment fragment = new ArticleFragment();
			Bundle args = new Bundle();
			args.putInt("id", mTids.get(position));
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getCount() {
			return mTids.size();
		}
	}
}
