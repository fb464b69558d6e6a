/*
 * Shows a paged list of articles for one subscription, selected by the contentType and id extras
 * that createIntent sets. onCreate binds an ArticleAdapter to mNewInfoList and requests the first
 * page. querySubsArticlelData keeps Article rows linked to ArticleType (contentType 1) or
 * ArticleTag (contentType 3) rows whose tid equals the id, newest pubDate first, 20 per page.
 * fillData converts each page, appends it and refreshes the list on the UI thread. Pull-to-refresh
 * restarts at offset 0, while stopping the scroll on the last row fetches the next page, gated by
 * isLoadingMore and noMoreData.
 */
package com.soltarix.master.subscription;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.soltarix.master.BaseFragmentActivity;
import com.soltarix.master.R;
import com.soltarix.master.news.ArticleDetailActivity;
import com.soltarix.master.news.adapter.ArticleAdapter;
import com.soltarix.master.news.model.Article;
import com.soltarix.master.news.model.ArticleList;
import com.soltarix.master.news.view.ArticleListItem;
import com.soltarix.master.utils.ApplicationUtils;
import com.soltarix.master.view.BaseToast;
import com.soltarix.master.view.LoadDataView;
import com.soltarix.master.view.TopBarView;
import com.soltarix.master.view.XListView;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;

import java.util.List;

public class SubsArticleActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener, XListView.IXListViewListener, AbsListView.OnScrollListener {
	private static final String TAG = SubsArticleActivity.class.getSimpleName();
	private ArticleAdapter mAdapter;
	private XListView mListView;
	/**
	 * Holds every page loaded so far; its size is the skip offset for the next page.
	 */
	private ArticleList mNewInfoList = new ArticleList();
	/**
	 * Set by loadMoreNetData and cleared after a page is shown or a query fails, so a second
	 * scroll stop cannot request a page that is already loading.
	 */
	private boolean isLoadingMore = false;
	private boolean allRefresh = true;
	private ImageView detail_loading;
	private LoadDataView mLoadMoreView;
	private TopBarView mTopBarView;

	private View.OnClickListener addCancel = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};



	/**
	 * For example, contentType 3 with id 7 lists the articles whose tag is an ArticleTag row with
	 * tid 7.
	 */
	public static Intent createIntent(Context context, int contentType, int id, String mTitle) {

		Intent intent = new Intent(context, SubsArticleActivity.class);
		intent.putExtra("contentType", contentType);
		intent.putExtra("id", id); //typeId或tagId
		intent.putExtra("title", mTitle);
		return intent;
	}

	// 从服务器分页获取订阅的文章
	private void querySubsArticlelData(final int offset) {
		// Both values default to -1 when the extras are missing; a contentType other than 1 or 3
		// sends no query at all.
		int contentType = getIntent().getIntExtra("contentType", -1);
		int tid = getIntent().getIntExtra("id", -1);
		Log.e("", "tid value:" + tid);
		//当contentType == 3时，表示是通过文章标签的id获取文章
		if (contentType == 3) {
			//先从article和articletag中间表关联查询出所有id等于tid的文章，再使用skip和limit
			AVQuery<AVObject> innerQuery = AVQuery.getQuery("ArticleTag");
			innerQuery.whereEqualTo("tid", tid);

			AVQuery<AVObject> query = AVQuery.getQuery("Article");
			//内部查询
			query.whereMatchesQuery("tag", innerQuery);
			query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
			query.orderByDescending("pubDate");
			// Offset-based paging: with 40 articles loaded, the next call skips 40 and returns
			// rows 41 to 60.
			query.skip(offset);
			query.limit(20);
			query.findInBackground(new FindCallback<AVObject>() {
				@Override
				public void done(final List<AVObject> avObjects, AVException e) {
					// The loading image is hidden on every reply, whether it succeeds, fails or
					// comes back empty.
					detail_loading.setVisibility(View.GONE);
					if (e == null) {

						// An empty page marks the end of the data: further scroll loads are
						// blocked and the footer is removed.
						if (avObjects.isEmpty()) {
							noMoreData = true;
							mListView.stopRefresh();
							if (mLoadMoreView != null) {
								mListView.removeFooterView(mLoadMoreView);
							}
						} else {
							fillData(avObjects);
						}

					} else {
						// Clearing the flag on failure lets a later scroll stop retry the same
						// offset.
						isLoadingMore = false;
						mListView.stopRefresh();
						Log.e("失败", "commentList 查询错误: " + e.getMessage());
					}

				}
			});

			//当contentType == 1时，表示是通过文章分类的id(typeid)获取文章
		} else if (contentType == 1) {
			//先从article和articletype中间表关联查询出所有id等于tid的文章，再使用skip和limit
			AVQuery<AVObject> innerQuery = AVQuery.getQuery("ArticleType");
			innerQuery.whereEqualTo("tid", tid);

			AVQuery<AVObject> query = AVQuery.getQuery("Article");
			query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
			//内部查询
			query.whereMatchesQuery("category", innerQuery);
			query.orderByDescending("pubDate");
			query.skip(offset);
			query.limit(20);
			query.findInBackground(new FindCallback<AVObject>() {
				@Override
				public void done(final List<AVObject> avObjects, AVException e) {
					detail_loading.setVisibility(View.GONE);
					if (e == null) {
						Log.e(TAG, "commentList size:" + avObjects.size());
						if (avObjects.isEmpty()) {
							noMoreData = true;
							mListView.stopRefresh();
							if (mLoadMoreView != null) {
								mListView.removeFooterView(mLoadMoreView);
							}
						} else {
							fillData(avObjects);
						}

					} else {
						isLoadingMore = false;
						mListView.stopRefresh();
						Log.e("失败", "commentList 查询错误: " + e.getMessage());
					}
				}
			});

		}

	}

	/**
	 * 将查询结果转换为文章，追加到列表并刷新界面
	 * @param avObjects 查询到的文章对象
	 */
	protected void fillData(List<AVObject> avObjects) {
		ArticleList Articlist = new ArticleList();

		for (int i = 0; i < avObjects.size(); i++) {
			AVObject avObject = avObjects.get(i);
			// 保存到bean中
			Article bean = new Article();
			bean.setPhotoUrl(avObject.getString("articleIconURL"));// 图
			bean.setObjectId(avObject.getObjectId());

			bean.setId(avObject.getInt("articleId"));
			bean.setTitle(avObject.getString("title"));
			bean.setPubDate(avObject.getDate("pubDate"));
			bean.setUpdateTime(avObject.getUpdatedAt());
			bean.setCreateTime(avObject.getCreatedAt());
			bean.setArticleUrl(avObject.getString("articleURL"));
			bean.setCommentNum(avObject.getInt("commentNum"));
			bean.setContent(avObject.getString("content"));
			bean.setRawContent(avObject.getString("rawContent"));

			Articlist.add(bean);
		}
		// Appended before the UI runnable runs, so addFootViewIfNeed sees the new size.
		mNewInfoList.addAll(Articlist);
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mListView.stopRefresh();
				addFootViewIfNeed();
				mAdapter.changeDataSet(mNewInfoList);
				isLoadingMore = false;
			}
		});

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.newschannel_fragment);
		mListView = (XListView) findViewById(R.id.listview);
		mAdapter = new ArticleAdapter(getContext());
		mListView.setAdapter(mAdapter);
		mListView.setFastScrollEnabled(false);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(this);
		mAdapter.changeDataSet(mNewInfoList);
		detail_loading = (ImageView) findViewById(R.id.detail_loading);
		initTopBar();
		querySubsArticlelData(0);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Expects the detail_loading image to hold an AnimationDrawable; the animation is
		// restarted on every resume.
		AnimationDrawable animationDrawable = (AnimationDrawable) detail_loading.getDrawable();
		animationDrawable.start();
	}

	@Override
	public void onRefresh() {
		// Resets paging: the list is emptied and the end flag cleared before offset 0 is
		// requested.
		allRefresh = true;
		mNewInfoList.clear();
		noMoreData = false;
		querySubsArticlelData(0);
	}

	/**
	 * Paging is driven from onScrollStateChanged instead of this callback.
	 */
	@Override
	public void onLoadMore() {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (!(view instanceof ArticleListItem)) {// 点击底部加载更多视图时不跳转
			return;
		}
		ArticleListItem item = (ArticleListItem) view;
		startActivity(ArticleDetailActivity.createIntent(mContext, item.getArticle()));

	}

	private void initTopBar() {
		mTopBarView = getTopBarView();
		mTopBarView.setMode(1);
		mTopBarView.setVisibility(View.VISIBLE);
		mTopBarView.setBackButton(R.drawable.back_icon_state, addCancel);
		mTopBarView.setTitle(getIntent().getStringExtra("title"));
		
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Loads more only when scrolling stops with the last row visible.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() == (view.getCount() - 1)) {
			// Without a network connection only a toast is shown, and no request starts.
			if (!ApplicationUtils.isNetworkAvailable(getContext())) {
				BaseToast.makeText(getContext(), "请检查网络!", Toast.LENGTH_SHORT).show();
			} else if (!noMoreData) {
				// The footer animation is restarted even when a load is already running; only the
				// request itself is skipped.
				if (mLoadMoreView != null) {
					mLoadMoreView.doRefresh();
				}
				if (!isLoadingMore) {
					loadMoreNetData();
				}
			}

		}
	}

	/**
	 * Set when a page comes back empty and cleared only by onRefresh.
	 */
	private boolean noMoreData = false;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	private void loadMoreNetData() {
		isLoadingMore = true;
		allRefresh = false;
		// The next offset is the number of articles already loaded; after two full pages that is
		// 40.
		querySubsArticlelData(mNewInfoList.size());
	}

	/**
	 * The footer is added at most once, only when 10 or more articles are listed, and it is
	 * removed once noMoreData is set. For example, a first page of 8 gets no footer, while a first
	 * page of 20 gets one.
	 */
	private void addFootViewIfNeed() {
		if (noMoreData) {
			if (mLoadMoreView != null) {
				mListView.removeFooterView(mLoadMoreView);
			}
		} else if (mListView.getFooterViewsCount() == 0 && mNewInfoList.size() >= 10) {
			mLoadMoreView = new LoadDataView(getContext());
			mListView.addFooterView(mLoadMoreView);
		}
	}

}
