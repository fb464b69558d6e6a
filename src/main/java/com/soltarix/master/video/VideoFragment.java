/*
 * Lists video articles from the cloud backend in a pull-to-refresh XListView and opens the tapped
 * one in ArticleDetailActivity. RequestAvosData fetches the newest ten. Scrolling to the bottom
 * while idle runs queryMoreData, using the current list size as the offset, to fetch the next ten.
 * Both callbacks end in fillVideoData, which turns each AVObject into an Article, appends it to
 * the shared mArticleList and posts the list, footer and loading updates to the UI thread.
 * allRefresh makes the next fill replace the list, isLoadingMore blocks overlapping page loads,
 * and noMoreData stops paging once a page comes back empty.
 */
package com.soltarix.master.video;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.soltarix.master.BaseFragment;
import com.soltarix.master.R;
import com.soltarix.master.news.ArticleDetailActivity;
import com.soltarix.master.news.model.Article;
import com.soltarix.master.news.model.ArticleList;
import com.soltarix.master.utils.ApplicationUtils;
import com.soltarix.master.utils.LogUtils;
import com.soltarix.master.video.adapter.VideoAdapter;
import com.soltarix.master.view.BaseToast;
import com.soltarix.master.view.LoadDataView;
import com.soltarix.master.view.TopBarView;
import com.soltarix.master.view.XListView;
import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;

import java.util.List;

public class VideoFragment extends BaseFragment implements AdapterView.OnItemClickListener, XListView.IXListViewListener,AbsListView.OnScrollListener{

	private static final String TAG = VideoFragment.class.getSimpleName();
	private TopBarView mTopBarView;
	private LayoutInflater mInflater;
    private View mView;
	/**
	 * Shared backing list; both query callbacks write to it, and the adapter is handed it after
	 * each fill.
	 */
	private ArticleList mArticleList = new ArticleList();
	private XListView mListView;
	private VideoAdapter mAdapter;
	private LoadDataView mLoadMoreView;
	private ImageView detail_loading;
	/**
	 * Set while a page request is in flight, so repeated idle scrolls at the bottom don't start a
	 * second one; it is cleared on success in fillVideoData or on failure.
	 */
	private boolean isLoadingMore = false;
	private boolean noMoreData = false;
    /**
     * When true, the first-page query skips the cache and fillVideoData clears the list before
     * adding; it is set by onRefresh and cleared only by loadMoreData.
     */
    private boolean allRefresh;

	public void onPause(){
		super.onPause();
		AVAnalytics.onFragmentEnd("video-fragment");
	}
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
        mView = inflater.inflate(R.layout.video_fragment, container, false);
        initView();
        return mView;
    }
	
	private void initView(){
		initTopBar();
		mListView = (XListView) mView.findViewById(R.id.list_view);
		mListView.setFastScrollEnabled(false);
		mAdapter = new VideoAdapter(getActivity());
		mListView.setAdapter(mAdapter);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(this);
		// Binds the still-empty list so the adapter has a data set before any query returns.
		mAdapter.changeDataSet(mArticleList);
		detail_loading = (ImageView) mView.findViewById(R.id.detail_loading);
		RequestAvosData();
		// The list is normally still empty here because the query answers asynchronously, so the
		// footer is usually added later from fillVideoData.
		addFootViewIfNeed();
	}
	public void onResume(){
		super.onResume();
		AnimationDrawable animationDrawable = (AnimationDrawable) detail_loading.getDrawable();
		animationDrawable.start();

	     AVAnalytics.onFragmentStart("video-fragment"); 

		
	}

	/**
	 * Articles are selected by a nested query on their category's ArticleType tid, newest pubDate
	 * first, ten at a time. With CACHE_THEN_NETWORK, done can run twice, once for cached and once
	 * for network results, so the clear before each fill makes the second answer replace the
	 * first. The returned list is the shared one as it stands now, before any answer arrives.
	 */
	private ArticleList RequestAvosData(){
		AVQuery<AVObject> innerQuery = AVQuery.getQuery("ArticleType");
		innerQuery.whereEqualTo("tid", 4691);
		AVQuery<AVObject> query = new AVQuery<AVObject>("Article");
		query.orderByDescending("pubDate");
		query.whereMatchesQuery("category", innerQuery);
		query.limit(10);
		if(allRefresh){
			query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ONLY);
		}
		else{
			query.setCachePolicy(AVQuery.CachePolicy.CACHE_THEN_NETWORK);
		}
		query.findInBackground(new FindCallback<AVObject>() {
			public void done(List<AVObject> avObjects, AVException e) {
				if (e == null) {
					Log.e("成功", "GameBeanlist  查询到" + avObjects.size() + " 条符合条件的数据");
					mArticleList.clear();
					fillVideoData(avObjects);
				} else {
					mListView.stopRefresh();
					BaseToast.makeText(getActivity(), "请检查网络!", Toast.LENGTH_SHORT).show();
				}
			}
		});
		return mArticleList;
	}
	/**
	 * Adds the load-more footer at most once, and only when a full first page of ten or more is
	 * shown and paging has not hit the end; for example, 7 articles give no footer.
	 */
	private void addFootViewIfNeed() {
		if (!noMoreData && mListView.getFooterViewsCount() == 0
				&& mArticleList.size() >= 10) {
			mLoadMoreView = new LoadDataView(getActivity());
			mListView.addFooterView(mLoadMoreView);
		}
	}
	private void initTopBar() {
		mTopBarView = getTopBarView();
		mTopBarView.setMode(1);
		mTopBarView.setVisibility(View.GONE);
		mTopBarView.setTitle("视频");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		LogUtils.d(TAG, "onItemClick position:" + position);
		LogUtils.i("AAA", "onItemClick position:" + position);
		// Positions count header rows, so with one header, position 1 maps to article 0.
		int index = position - mListView.getHeaderViewsCount();
		// Header and footer rows have no article behind them
		if (index < 0 || index >= mArticleList.size()) {
			return;
		}
		startActivity(ArticleDetailActivity.createIntent(getActivity(), mArticleList.get(index)));
	}

	@Override
	public void onRefresh() {
        // Refresh resets paging, so an earlier empty page no longer blocks loading more.
        allRefresh = true;
        noMoreData = false;
        RequestAvosData();
	}

	@Override
	public void onLoadMore() {
		
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				// getCount includes header and footer rows, so this fires when the last row of any
				// kind is visible.
				if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
					if (ApplicationUtils.isNetworkAvailable(getActivity())) {
						if (!noMoreData) {
							
							if (mLoadMoreView != null) {
								mLoadMoreView.doRefresh();
							}
							if (!isLoadingMore) {
								loadMoreData();
							}
						}
					} else {
						BaseToast.makeText(getActivity(), "请检查网络!", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	private void loadMoreData() {
		isLoadingMore = true;
		allRefresh = false;
		// The current size is the offset: with 10 articles loaded, the query skips 10 and asks for
		// the next 10.
		queryMoreData(mArticleList.size());
	}
	private void queryMoreData(int offSet) {
		AVQuery<AVObject> innerQuery = AVQuery.getQuery("ArticleType");
		innerQuery.whereEqualTo("tid", 4691);
		AVQuery<AVObject> query = new AVQuery<AVObject>("Article");
		query.whereMatchesQuery("category", innerQuery);
		// One answer a page: the cached page and then the network's would add it twice.
		query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
		query.limit(10);
		query.skip(offSet);
		query.orderByDescending("pubDate");
		query.findInBackground(new FindCallback<AVObject>() {
			@Override
			public void done(List<AVObject> avObjects, AVException e) {
				if (e == null) {
					LogUtils.d(TAG, "avObjects size:" + avObjects.size());
					// An empty page marks the end and drops the footer; fillVideoData still runs,
					// so the refresh indicator stops.
					if (avObjects.isEmpty()) {
						noMoreData = true;
						mListView.removeFooterView(mLoadMoreView);
					}
					fillVideoData(avObjects);
				} else {
					isLoadingMore = false;
					Log.e("失败", "查询错误: " + e.getMessage());
				}
			}
		});
	}
	/**
	 * Called from both query callbacks; the list is changed here and only the view updates are
	 * posted to the UI thread. isLoadingMore is cleared first so the next bottom scroll can page
	 * again.
	 */
	protected void fillVideoData(List<AVObject> avObjects) {
		isLoadingMore = false;
		// After a refresh, allRefresh stays true until a page load, so every fill, including a
		// cached-then-network pair, starts from an empty list.
		if (allRefresh) {
			mArticleList.clear();
		}
		ArticleList articleList = new ArticleList();
		for (int i = 0; i < avObjects.size(); i++) {
			AVObject avObject = avObjects.get(i);
			Article article = new Article();
			article.setPhotoUrl(avObject.getString("articleIconURL"));
			article.setObjectId(avObject.getObjectId());
			article.setId(avObject.getInt("articleId"));
			article.setTitle(avObject.getString("title"));
			article.setPubDate(avObject.getDate("pubDate"));
			article.setUpdateTime(avObject.getUpdatedAt());
			article.setCreateTime(avObject.getCreatedAt());
			article.setArticleUrl(avObject.getString("articleURL"));
			article.setCommentNum(avObject.getInt("commentNum"));
			article.setContent(avObject.getString("content"));
			article.setRawContent(avObject.getString("rawContent"));
			article.setPlayNum(avObject.getInt("playNum"));
			articleList.add(article);
		}
		mArticleList.addAll(articleList);
		this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				detail_loading.setVisibility(View.GONE);
				mListView.stopRefresh();
				addFootViewIfNeed();
				mAdapter.changeDataSet(mArticleList);
			}
		});

	}

}
