/*
 * A banner carousel built from scroll_photo_view. A ViewPager shows one image per banner, with a
 * title and a row of dots below it. addImageView replaces the banner list, rebuilds the dots and
 * selects the first page. onPageSelected keeps the title and the dot colours in step with the
 * pager. BannerAdapter reads the same mBanners list, and because getItemPosition returns
 * POSITION_NONE, every notifyDataSetChanged recreates all pages.
 */
package com.soltarix.master.news.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltarix.master.AppConfig;
import com.soltarix.master.R;
import com.soltarix.master.news.ArticleDetailActivity;
import com.avos.avoscloud.AVObject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Carousel of Banner objects at the top of the home channel: one page per banner showing its
 * imageURL, its title under it and a dot per page. Tapping a page opens the banner's article
 * (articleId). With no banners the carousel takes no room.
 */
public class BannerScrollView extends LinearLayout implements ViewPager.OnPageChangeListener {

	private View mContainer;
	private ViewPager mPager;
	private TextView mTitle;
	private LinearLayout mDots;
	/**
	 * This list is shared by this view and BannerAdapter, and each replacement swaps in a new
	 * list.
	 */
	private List<AVObject> mBanners = new ArrayList<AVObject>();
	private BannerAdapter mAdapter = new BannerAdapter();

	public BannerScrollView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.scroll_photo_view, this);
		mContainer = findViewById(R.id.adv_pager_view);
		mPager = (ViewPager) findViewById(R.id.adv_pager);
		mTitle = (TextView) findViewById(R.id.title);
		mDots = (LinearLayout) findViewById(R.id.viewGroup);
		mPager.setAdapter(mAdapter);
		mPager.setOnPageChangeListener(this);
		// The carousel starts hidden and appears only after addImageView receives at least one
		// banner.
		mContainer.setVisibility(View.GONE);
	}

	/**
	 * Replaces the pages with these banners; null or empty hides the carousel.
	 */
	public void addImageView(List<AVObject> banners) {
		// A copy, so the caller's list can change without the pager's count going out of step with
		// its pages.
		mBanners = banners == null ? new ArrayList<AVObject>() : new ArrayList<AVObject>(banners);
		mAdapter.notifyDataSetChanged();
		mDots.removeAllViews();
		// A dot is 7dp on each side; at density 2.0 that is 14px, with a left margin of 7px.
		int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7,
				getResources().getDisplayMetrics());
		for (int i = 0; i < mBanners.size(); i++) {
			View dot = new View(getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.leftMargin = size / 2;
			mDots.addView(dot, params);
		}
		mContainer.setVisibility(mBanners.isEmpty() ? View.GONE : View.VISIBLE);
		if (!mBanners.isEmpty()) {
			// onPageSelected is called directly because the pager reports no change when it is
			// already on page 0, which would leave the title and dots unset.
			mPager.setCurrentItem(0, false);
			onPageSelected(0);
		}
	}

	@Override
	public void onPageSelected(int position) {
		mTitle.setText(mBanners.get(position).getString("title"));
		for (int i = 0; i < mDots.getChildCount(); i++) {
			// The current page's dot is opaque white, and every other dot is grey.
			mDots.getChildAt(i).setBackgroundColor(i == position ? 0xffffffff : 0xff888888);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	private class BannerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mBanners.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			final AVObject banner = mBanners.get(position);
			ImageView image = new ImageView(getContext());
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ImageLoader.getInstance().displayImage(banner.getString("imageURL"), image,
					AppConfig.getDisplayImageOptions());
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int articleId = banner.getInt("articleId");
					// An articleId of 0, including a banner with no such field, makes the tap do
					// nothing.
					if (articleId != 0) {
						getContext().startActivity(
								ArticleDetailActivity.createIntent(getContext(), articleId));
					}
				}
			});
			container.addView(image);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		/** Pages are rebuilt whenever the banners are replaced. */
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager destroy and rebuild every page on
			// notifyDataSetChanged, so replaced banners never show old images.
			return POSITION_NONE;
		}
	}
}
