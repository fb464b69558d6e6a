/*
 * Shows a scrollable list of articles for one channel, chosen by the fragment argument "id", and
 * opens an article's detail screen when its row is tapped. Channel 1 is the home page: it has a
 * banner header, and its article order comes from a list of article ids that is fetched from the
 * "ArticleSort" table and kept in shared preferences. Other channels query articles by category,
 * 20 at a time. Every query ends in fillData, which builds the Article list, stores it in a static
 * per-channel cache and refreshes the adapter on the UI thread. Four flags coordinate the work
 * between pull-to-refresh (onRefresh) and scrolling to the bottom (onScrollStateChanged):
 * isRefreshing, isLoadingMore, allRefresh and noMoreData.
 */
package com.soltarix.master.news;

import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.soltarix.master.net.entity.SimpleHttpEntity;
import com.soltarix.master.net.http.HttpRequest;
import com.soltarix.master.net.http.SimpleHttpCallback;
import com.soltarix.master.news.adapter.ArticleAdapter;
import com.soltarix.master.news.model.Article;
import com.soltarix.master.news.model.ArticleIDHttpEntity;
import com.soltarix.master.news.model.ArticleList;
import com.soltarix.master.news.view.BannerScrollView;
import com.soltarix.master.utils.ApplicationUtils;
import com.soltarix.master.utils.LogUtils;
import com.soltarix.master.view.BaseToast;
import com.soltarix.master.view.LoadDataView;
import com.soltarix.master.view.XListView;
import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ArticleFragment extends BaseFragment implements AdapterView.OnItemClickListener, XListView.IXListViewListener, AbsListView.OnScrollListener {
	
	private static final String TAG = ArticleFragment.class.getSimpleName();
	/**
	 * Keyed by channel id and static, so it outlives one fragment instance. fillData stores the
	 * fragment's own list object here, not a copy.
	 */
	private static HashMap<Integer, ArticleList> sCache = new HashMap<Integer, ArticleList>();
	private XListView mListView;
	private LoadDataView mLoadMoreView;
	private ArticleAdapter mAdapter;
	private ArticleList mNewInfoList = new ArticleList();
	private ImageView detail_loading;
	/**
	 * Static, so a rebuilt home view can show banners at once, before queryBannerData returns; it
	 * is null until the first banner query succeeds.
	 */
	static List<AVObject> sBanners;
	private int mChannelID;
	/**
	 * isLoadingMore stops a second page load while one is running. isRefreshing stops overlapping
	 * pull refreshes. Both are cleared in fillData and on the error paths.
	 */
	private boolean isLoadingMore = false,isRefreshing;
	/**
	 * While true, the next fillData replaces the list instead of appending, and the home page
	 * fetches its id order again. Every fillData sets it back to false.
	 */
	private boolean allRefresh = true;
	private boolean noMoreData = false; // 是否没有更多数据了
	private BannerScrollView bannerScrollView;
	@Override
	public void onPause() {
		super.onPause();
		AVAnalytics.onFragmentEnd("article-fragment");
	}

	/**
	 * Runs on the avTask background thread, which is why hiding the loading image is posted to the
	 * UI thread.
	 */
	private void initData() {
		// The cache may hold this very list (the view is made again for the same fragment): it is kept.
		if (sCache.get(mChannelID) != null && sCache.get(mChannelID) != mNewInfoList) {
			mNewInfoList.clear();
			mNewInfoList.addAll(sCache.get(mChannelID));
		}

		if (!mNewInfoList.isEmpty()) {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					detail_loading.setVisibility(View.GONE);
				}
			});
		} else {
			if (mChannelID == 1) {//首页
				queryBannerData();
				queryShouYeData(0);
			} else {
				queryChannelData(0, true);
			}
		}

	}
	/**
	 * 根据频道查询文章
	 * @param offset
	 */
	private void queryChannelData(int offset, final boolean isClear) {

		AVQuery<AVObject> innerQuery = AVQuery.getQuery("ArticleType");
		innerQuery.whereEqualTo("tid", mChannelID);
		AVQuery<AVObject> query = new AVQuery<AVObject>("Article");
		query.include("type").include("author").include("category.enName");
		query.whereMatchesQuery("category", innerQuery).whereEqualTo("androidStatus", false);
		query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
		query.limit(20);
		query.skip(offset);
		query.orderByDescending("pubDate");
		query.findInBackground(new FindCallback<AVObject>() {

			@Override
			public void done(List<AVObject> avObjects, AVException e) {
				if (e == null) {
					//查询成功
					if(avObjects != null && !avObjects.isEmpty()) {
						LogUtils.d(TAG, "avObjects size:" + avObjects.size());
						if(isClear) {
							mNewInfoList.clear();
						}
						fillData(avObjects);
					} else {
						// An empty page means paging has ended, so the load-more footer is
						// removed.
						noMoreData = true;
						mListView.removeFooterView(mLoadMoreView);
					}
				} else {
					// Clearing both flags lets the next pull or scroll to the bottom try again.
					isRefreshing = false;
					isLoadingMore = false;
					mListView.stopRefresh();
					Log.e(TAG, "查询错误: " + e.getMessage());
				}
			}
		});
	}
	/**
	 * 查询轮播图数据
	 */
	private void queryBannerData() {
		AVQuery<AVObject> query = new AVQuery<AVObject>("Banner");
		query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
		query.whereNotEqualTo("androidStatus", true).addDescendingOrder("sort");
		query.findInBackground(new FindCallback<AVObject>() {
			
			@Override
			public void done(List<AVObject> avObjects, AVException avException) {
				if(avException == null){
			        //查询成功
					sBanners = avObjects;
					// bannerScrollView is created only for channel 1, and only the home path calls
					// this.
					bannerScrollView.addImageView(sBanners);
			    }else{
			        //查询错误
			        showToast("网络有点问题");
			    }
			}
		});
	}
	/**
	 * 首页查询
	 * @param offset
	 */
	private void queryShouYeData(final int offset) {
		// Stored ids are reused unless there are none or a full refresh is pending. Otherwise the
		// order is fetched again: pinned rows (isTop) first, then by sort, then by updatedAt, all
		// descending. It is saved, and then the articles are queried.
		final ArrayList<Integer> ids = getIds();
		if(ids.isEmpty() || allRefresh){
			AVQuery<AVObject> query = new AVQuery<AVObject>("ArticleSort");
			query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
			query.addDescendingOrder("isTop").addDescendingOrder("sort").addDescendingOrder("updatedAt");
			query.findInBackground(new FindCallback<AVObject>() {
				
				@Override
				public void done(List<AVObject> avObjects, AVException avException) {
					if(avException == null){
				        //查询成功
						ArrayList<Integer> ids = getIdsFromAV(avObjects);
						saveIds(ids);
						avQueryShouYe(ids);
				    }else{
				        //查询错误
				        showToast("网络有点问题");
				        isRefreshing = false;
				    }
				}
				private ArrayList<Integer> getIdsFromAV(List<AVObject> avObjects) {
					ArrayList<Integer> ids = new ArrayList<Integer>();
					for (int i = 0; i < avObjects.size(); i++) {
						ids.add(avObjects.get(i).getInt("articleId"));
					}
					return ids;
				}
			});
		} else {
			avQueryShouYe(ids);
		}
	}
	
	/**
	 * Fetches the Article rows whose articleId is in ids. A full refresh uses the network only, so
	 * that cached rows are not shown; paging falls back to the cache.
	 */
	private void avQueryShouYe(final ArrayList<Integer> ids) {
		AVQuery<AVObject> query = new AVQuery<AVObject>("Article");
		if(allRefresh){
			query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ONLY);
		} else {
			query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
		}
		query.whereContainedIn("articleId", ids);
		query.include("type").include("author");
		query.findInBackground(new FindCallback<AVObject>() {

			@Override
			public void done(List<AVObject> avObjects, AVException e) {
				if (e == null) {
					//查询成功
					LogUtils.d(TAG, "shouye avObjects size:" + avObjects.size());
					// Whether fillData replaces or appends follows allRefresh.
					fillData(getSortList(avObjects, ids));
				} else {
					showToast("查询错误: " + e.getMessage());
					isRefreshing = false;
					Log.e(TAG, "查询错误: " + e.getMessage());
				}
			}
			// The query in avQueryShouYe returns articles in no set order, so they are put back in
			// the order of ids.
			private List<AVObject> getSortList(List<AVObject> avObjects,
					ArrayList<Integer> ids) {
				// Maps each articleId to its object; if an id appears twice, the last object wins.
				HashMap<Integer, AVObject> sortMap = new HashMap<Integer, AVObject>();
				for (int i = 0; i < avObjects.size(); i++) {
					sortMap.put(avObjects.get(i).getInt("articleId"), avObjects.get(i));
				}
				List<AVObject> sortList = new ArrayList<AVObject>();
				for (int i = 0; i < ids.size(); i++) {
					sortList.add(sortMap.get(ids.get(i)));
				}
				return sortList;
			}
		});
	}
	
	/**
	 * Parses the comma-separated "ShouYeData" preference. For example, "12,7,30," splits to
	 * "12","7","30", because split drops trailing empty strings, giving [12, 7, 30]. A missing or
	 * empty value gives an empty list.
	 */
	private ArrayList<Integer> getIds(){
		SharedPreferences mSharedPreferences = ApplicationUtils.getSettingPreferences();
		
		String idsString = mSharedPreferences.getString("ShouYeData", null);
		ArrayList<Integer> ids = new ArrayList<Integer>();
		if(!TextUtils.isEmpty(idsString)) {
			String[] idss = idsString.split(",");
			if(idss != null) {
				for (int i = 0; i < idss.length; i++) {
					ids.add(Integer.valueOf(idss[i]));
				}
			}
		}
		return ids;
	}

	/**
	 * 保存id列表到本地
	 * @param ids
	 */
	protected void saveIds(ArrayList<Integer> ids) {
		SharedPreferences mSharedPreferences = ApplicationUtils.getSettingPreferences();
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < ids.size(); i++) {
			builder.append(ids.get(i) + ",");
		}
		editor.putString("ShouYeData", builder.toString());
		editor.commit();
	}
	/**
	 * Turns each AVObject into an Article. An article that throws while being read is skipped, and
	 * the others are still shown. The result replaces the list when allRefresh is set and is
	 * appended otherwise. The UI refresh is posted because callers may not be on the main thread.
	 */
	protected void fillData(List<AVObject> avObjects) {
		detail_loading.setVisibility(View.GONE);
		isLoadingMore = false;
		isRefreshing = false;
		if(allRefresh) {
			mNewInfoList.clear();
		}
		ArticleList articleList = new ArticleList();
		for (int i = 0; i < avObjects.size(); i++) {
			try {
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
				article.setCategory((List) avObject.get("category"));
				AVObject typeObject = avObject.getAVObject("type");
				if(typeObject != null) {
					article.setTypeId(typeObject.getInt("tid"));
				}
				articleList.add(article);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		mNewInfoList.addAll(articleList);

		// Because the same object is cached, later appends to mNewInfoList are visible in the
		// cache too, which is why initData checks for identity.
		sCache.put(mChannelID, mNewInfoList);
		allRefresh = false;
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mListView.stopRefresh();
				// The footer is added here once the list reaches 10 articles.
				addFootViewIfNeed();
				mAdapter.changeDataSet(mNewInfoList);
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The channel id picks the query path (1 = home), the banner header and the adapter's
		// layout.
		mChannelID = getArguments().getInt("id");
		LogUtils.d(TAG, "mChannelID:" + mChannelID);
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.newschannel_fragment, null);
		mListView = (XListView) view.findViewById(R.id.listview);
		mAdapter = new ArticleAdapter(getActivity(), mChannelID);
		if (mChannelID == 1) {//首页
			bannerScrollView = new BannerScrollView(getActivity());
			mListView.addHeaderView(bannerScrollView);
			// Shows banners from an earlier query right away; the refresh query replaces them
			// later.
			bannerScrollView.addImageView(sBanners);
		}
		mListView.setAdapter(mAdapter);
		mListView.setFastScrollEnabled(false);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(this);
		// Shows whatever the list already holds before the background load finishes.
		mAdapter.changeDataSet(mNewInfoList);
		detail_loading = (ImageView) view.findViewById(R.id.detail_loading);
		// initData runs off the main thread; onPostExecute refreshes the adapter once more with
		// the result.
		avTask aTask = new avTask();
		aTask.execute();
		addFootViewIfNeed();
		return view;
	}

	class avTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			initData();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			mAdapter.changeDataSet(mNewInfoList);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The loading image's drawable is an animation, started on each resume and hidden once
		// data arrives.
		AnimationDrawable mAnimationDrawable = (AnimationDrawable) detail_loading.getDrawable();
		mAnimationDrawable.start();
		AVAnalytics.onFragmentStart("article-fragment");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		LogUtils.d(TAG, "onItemClick position:" + position);
		// position counts header rows. With one header, for example, position 3 is article index
		// 2.
		int index = position - mListView.getHeaderViewsCount();
		// header and footer views are not articles
		if (index < 0 || index >= mNewInfoList.size()) {
			return;
		}
		startActivity(ArticleDetailActivity.createIntent(getActivity(), mNewInfoList.get(index)));
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// The last position includes the footer, so reaching the footer counts as the bottom.
			boolean isBottom = view.getLastVisiblePosition() == view.getCount() - 1;
			if (isBottom) {
				if (!ApplicationUtils.isNetworkAvailable(getActivity())) {
					BaseToast.makeText(getActivity(), "请检查网络!", Toast.LENGTH_SHORT).show();
					return;
				}
				if(noMoreData){
					return;
				}
				if (mLoadMoreView != null) {
					mLoadMoreView.doRefresh();
				}
				// The footer still animates, but a load already in flight is not started twice.
				if(!isLoadingMore){
					loadMoreNetData();
				}
			}
		}
	}

	/**
	 * The offset is the current list size: after 20 articles, the next page starts at 20.
	 */
	private void loadMoreNetData() {
		isLoadingMore = true;
		allRefresh = false;
		if (mChannelID == 1) {
			queryShouYeMoreData(mNewInfoList.size());
		} else {
			queryChannelData(mNewInfoList.size(), false);
		}
	}
	
	/**
	 * Asks the HTTP endpoint for the next article ids after offset, appends them to the stored
	 * order and fetches those articles. An empty id list ends paging.
	 */
	private void queryShouYeMoreData(final int offset) {
		ArticleIDHttpEntity articleIDHttpEntity = new ArticleIDHttpEntity(offset);
		HttpRequest.request(articleIDHttpEntity, new SimpleHttpCallback() {
			
			@Override
			public void onSuccess(SimpleHttpEntity entity) {
				ArticleIDHttpEntity articleIDHttpEntity = (ArticleIDHttpEntity)entity;
				ArrayList<Integer> ids = articleIDHttpEntity.getArticleIDList();
				if(ids.isEmpty()) {
					noMoreData = true;
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// Removing the footer is posted to the UI thread, because this
							// callback may run elsewhere.
							mListView.removeFooterView(mLoadMoreView);
						}
					});
				}
				// The stored order gets this page's ids after the earlier ones.
				ArrayList<Integer> allIds = getIds();
				allIds.addAll(ids);
				saveIds(allIds);
				avQueryShouYe(ids);
			}
			
			@Override
			public void onFailue(int code, SimpleHttpEntity entity) {
				// The next scroll to the bottom asks again.
				isLoadingMore = false;
				showToast("网络有点问题");
			}
		});
	}

	/**
	 * Required by OnScrollListener; loading is driven by onScrollStateChanged instead.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	/**
	 * Adds one footer only while paging has not ended, no footer exists yet, and at least 10
	 * articles are shown.
	 */
	private void addFootViewIfNeed() {
		if(!noMoreData) {
			if (mListView.getFooterViewsCount() == 0 && mNewInfoList.size() >= 10) {
				mLoadMoreView = new LoadDataView(getActivity());
				mListView.addFooterView(mLoadMoreView);
			}
		}
	}

	@Override
	public void onRefresh() {
		// These are set even while a refresh is running, so the running refresh's fillData will
		// replace the list and paging is allowed again.
		allRefresh = true;
		noMoreData = false;
		if(!isRefreshing) {
			isRefreshing = true;
			if (mChannelID == 1) {//首页
				queryBannerData();
				queryShouYeData(0);
			} else {
				queryChannelData(0, true);
			}
		}
	}

	@Override
	public void onLoadMore() {
	}
}
