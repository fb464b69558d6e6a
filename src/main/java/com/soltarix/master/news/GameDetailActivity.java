/*
 * Shows one game, passed in the launching Intent as the "game" extra, as two swipeable pages: a
 * description page and an article page built from the game's name. A two-button switch sits above
 * them. initView fills listViews, and the pager adapter wraps that same list, so page 0 is the
 * description and page 1 the article. Switch and pager stay in step both ways: a button click sets
 * the pager's current item, and the page-change listener reselects the matching button. The close
 * image ends the activity.
 */
package com.soltarix.master.news;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.soltarix.master.BaseFragmentActivity;
import com.soltarix.master.R;
import com.soltarix.master.news.model.SearchGameItem;
import com.soltarix.master.news.view.GameArticleView;
import com.soltarix.master.news.view.GameDescriptionView;
import com.soltarix.master.view.SearchChooseButton;
import com.soltarix.master.view.TopBarView;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏详情页面
 */
public class GameDetailActivity extends BaseFragmentActivity implements View.OnClickListener{
	
	/**
	 * Pages in display order, shared by reference with the adapter, so the add order in initView
	 * fixes the indices 0 and 1 that onClick and onPageSelected rely on.
	 */
	private List<View> listViews = new ArrayList<View>();
	private SearchGameItem item;
	
	private TopBarView mTopBarView;
	private ImageView leftBtn;
	private ViewPager mViewPager;
	private ViewPagerAdapter mPagerAdapter;
	private SearchChooseButton mSearchChooseBtn;
	private Button mSearchLeftButton,mSearchRightButton;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_detail_activity);
		
		initView();
	}
    
	/**
	 * 初始化视图
	 */
	private void initView(){
		// The SearchGameItem parcelable stored under "game" feeds both pages: the whole item goes
		// to the description view, its name to the article view.
		item = getIntent().getParcelableExtra("game");
		
		GameDescriptionView game = new GameDescriptionView(getContext());
		GameArticleView article = new GameArticleView(getContext(),item.getName());
		
		game.setSearchGameItem(item);
		
		// Description is added first, so it becomes page 0 and the article page 1.
		listViews.add(game);
		listViews.add(article);
		
		// Both views are already in listViews here, so the adapter's getCount reports two pages as
		// soon as the pager is given it.
		initTopBar();
		initViewPager();
		setSearchChooseButton();
		
		leftBtn = (ImageView) findViewById(R.id.finish_button);
		leftBtn.setOnClickListener(this); 
	}
	
	private void setSearchChooseButton(){
		mSearchChooseBtn = (SearchChooseButton) findViewById(R.id.seearchchoosebutton);
		mSearchLeftButton = mSearchChooseBtn.getLeftButton();
		mSearchRightButton = mSearchChooseBtn.getRightButton();
		mSearchChooseBtn.setLeftButtonTxt("游戏描述");
		mSearchChooseBtn.setRightButtonTxt("游戏文章");
		mSearchLeftButton.setOnClickListener(this);
		mSearchRightButton.setOnClickListener(this);
		mSearchChooseBtn.setLeftButtonSelect();				
	}

	/**
	 * 初始化标题
	 */
	private void initTopBar(){
		mTopBarView = getTopBarView();
		// The base activity's shared top bar is hidden; this layout's own finish_button closes the
		// screen instead.
		mTopBarView.setVisibility(View.GONE);
	}
	
	/**
	 * 初始化ViewPager
	 */
	private void initViewPager(){		
		mPagerAdapter = new ViewPagerAdapter(listViews);
		mViewPager = (ViewPager) findViewById(R.id.duplicate_view_pager);
		mViewPager.setAdapter(mPagerAdapter);
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		// Opens on the description page, matching the left button selected in
		// setSearchChooseButton.
		mViewPager.setCurrentItem(0);		    		    
	}

	@Override
	public void onClick(View v) {
		// Left selects page 0 and right page 1; the resulting page change makes onPageSelected
		// select the same button again, which leaves the state unchanged.
		if(v == mSearchLeftButton){
			mSearchChooseBtn.setLeftButtonSelect();
			mViewPager.setCurrentItem(0);
		}else if(v==mSearchRightButton){
			mSearchChooseBtn.setRightButtonSelect();
			mViewPager.setCurrentItem(1);
		}else if(v == leftBtn){
		    finish();
	    }
	}
	
	/**
	 * 切换viewpager listener
	 */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Any position other than 0 selects the right button; with two pages that is only page
			// 1.
			if(position == 0)
				mSearchChooseBtn.setLeftButtonSelect();	
			else
				mSearchChooseBtn.setRightButtonSelect();
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	}	
	
	private class ViewPagerAdapter extends PagerAdapter{
		
		private List<View> mListView;
		
		private ViewPagerAdapter(List<View> mListView) {
			this.mListView = mListView;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			// Removes this position's view from the pager's container; any exception from the cast
			// or removal is caught and dropped.
			try {
				((ViewGroup) container).removeView(mListView.get(position));
			} catch (Exception e) {
			}
		}

		@Override
		public void finishUpdate(View container) {
			
		}

		@Override
		public int getCount() {
			return mListView.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// The view is inserted at child index 0 and returned itself as the page key, so
			// isViewFromObject can match by identity.
			try {
				((ViewGroup) container).addView(mListView.get(position), 0);
				return mListView.get(position);
			} catch (Exception e) {
			}
			// Reached only when adding the view threw an exception.
			return null;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE marks every page as moved, so a notifyDataSetChanged call would make
			// the pager destroy and re-create all pages.
			return POSITION_NONE;
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
			
		}
		
		@Override
		public Parcelable saveState() {
			 // No adapter state is kept across saves, and restoreState ignores what it is given.
			 return null;  
		}
		
		@Override
		public void startUpdate(View container) {
			
		}
		
	}
}
