/*
 * Searches a cloud backend for articles whose title contains a keyword and for games whose name
 * contains it, and shows the results in two lists that a two-button chooser switches between.
 * doSearch clears both lists, then starts a thread that saves the keyword locally, counts the
 * matching articles, loads the first page of articles, and queries the games. Query callbacks fill
 * the shared article and game lists and relabel the chooser with match counts. The flags
 * searching, loadArticle, noMoreData and isRefresh are shared between the callbacks and the scroll
 * and refresh handlers. They keep queries from overlapping, stop paging at the end, and close
 * pull-to-refresh.
 */
package com.soltarix.master.news;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.soltarix.master.BaseFragmentActivity;
import com.soltarix.master.R;
import com.soltarix.master.data.MySearchDbManager;
import com.soltarix.master.net.entity.SimpleHttpEntity;
import com.soltarix.master.net.http.SimpleHttpCallback;
import com.soltarix.master.news.adapter.ArticleAdapter;
import com.soltarix.master.news.adapter.SearchGameAdapter;
import com.soltarix.master.news.model.Article;
import com.soltarix.master.news.model.ArticleList;
import com.soltarix.master.news.model.SearchGameItem;
import com.soltarix.master.news.model.SearchGameList;
import com.soltarix.master.news.model.SearchHotItem;
import com.soltarix.master.utils.ApplicationUtils;
import com.soltarix.master.utils.LogUtils;
import com.soltarix.master.utils.StringUtils;
import com.soltarix.master.view.BaseToast;
import com.soltarix.master.view.LoadDataView;
import com.soltarix.master.view.PinnedSectionListView;
import com.soltarix.master.view.SearchChooseButton;
import com.soltarix.master.view.SearchKeyWordView;
import com.soltarix.master.view.TopBarView;
import com.soltarix.master.view.XListView;
import com.soltarix.master.view.XListView.IXListViewListener;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.CountCallback;
import com.avos.avoscloud.FindCallback;

import java.util.List;

import org.json.JSONArray;

public class SearchResultActivity extends BaseFragmentActivity implements
		SimpleHttpCallback, OnClickListener, IXListViewListener,
		OnItemClickListener, OnScrollListener {

	private ImageView detail_loading;

	private ArticleList mArticleList = new ArticleList();
	private SearchGameList mySearchGameList = new SearchGameList();
	private ArticleAdapter mArticleAdapter;
	private LoadDataView mLoadMoreView;
	private XListView list_view_article;
	private PinnedSectionListView list_view_game;
	private SearchGameAdapter mySearchGameAdapter;
	private int gameCount;
	/**
	 * The starting value is replaced in initView by the intent's keyword extra before any search
	 * runs.
	 */
	private String keyWord = "天天";
	/**
	 * True from doSearch until the game query fails or the recommended-game query finishes; a
	 * doSearch call meanwhile does nothing.
	 */
	private boolean searching = false;
	/**
	 * Set when an article page returns fewer than 10 items; it stops scroll paging and stops the
	 * footer from being added.
	 */
	private boolean noMoreData = false;
	/**
	 * True while an article page query is in flight, so the scroll handler does not start a second
	 * one.
	 */
	private boolean loadArticle = false;
	/**
	 * Set only by pull-to-refresh, so stopRefresh collapses the list header only after a refresh.
	 */
	private boolean isRefresh = false;
	private TopBarView mTopBarView;

	private EditText mKeyWorldEditText;
	private ImageButton mSearchBtn;
	private ImageButton mDeleteBtn;

	private SearchKeyWordView mSearchKeyWorldView;

	private SearchChooseButton mSearchChooseBtn;
	private Button mSearchLeftButton;
	private Button mSearchRightButton;

	private ImageView left_btn;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_result_activity);
		initView();
	}

	private void initView() {
		initTopBar();
		// The keyword comes from the launching intent and is used by the search started at the end
		// of this method.
		keyWord = getIntent().getStringExtra("keyword");
		
		left_btn = (ImageView) findViewById(R.id.left_finish);
		left_btn.setOnClickListener(this);
		detail_loading = (ImageView) findViewById(R.id.detail_loading);
		mSearchKeyWorldView = (SearchKeyWordView) findViewById(R.id.search_view);

		mSearchKeyWorldView.setVisibility(View.VISIBLE);
		mKeyWorldEditText = mSearchKeyWorldView.getEditText();
		mSearchBtn = mSearchKeyWorldView.getSearchBtn();
		mDeleteBtn = mSearchKeyWorldView.getDeleteBtn();
		mSearchBtn.setOnClickListener(this);
		mDeleteBtn.setOnClickListener(this);

		mKeyWorldEditText.addTextChangedListener(new DeleteTextControl());

		mKeyWorldEditText
				.setOnEditorActionListener(new OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// The keyboard's search action runs the same path as the search button;
						// returning true consumes the action.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							goSearch();
							return true;
						}
						return false;
					}
				});

		mSearchKeyWorldView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});


		 // The chooser and both lists must exist before doSearch, because doSearch refreshes both
		 // adapters and the query callbacks relabel the chooser buttons.
		 setSearchChooseButton();

		setGameListView();


		setArticleListView();




		doSearch();

	}



	/**
	 * Fetches games flagged isRecommend, least recently updated first, from the network or else
	 * the cache. It is called only after the keyword game query succeeds. Because its callback
	 * clears searching whether or not the query failed, it ends the search either way.
	 */
	private void getRecommendGame() {
		AVQuery<AVObject> query = new AVQuery<AVObject>("Game");
		query.include("tid");
		query.whereEqualTo("isRecommend", true);
		query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
		query.orderByAscending("updatedAt");
		query.findInBackground(new FindCallback<AVObject>() {

			public void done(List<AVObject> avObjects, AVException e) {
				if (e == null) {

					Log.d("推荐游戏", "查询到" + avObjects.size() + " 条符合条件的数据");
					addRecommendGame(fillGameData(avObjects), true);

				}
				searching = false;
			}
		});
	}

	/**
	 * Appends to the shared mySearchGameList; recommended games are preceded by one type-1 item,
	 * which works as a section header, while real games are type 2. For example, 3 matches then 2
	 * recommended games give 3 type-2 items, one type-1 item, and 2 type-2 items.
	 */
	private void addRecommendGame(SearchGameList mSearchGameList,
			boolean isRecommend) {
		if (isRecommend) {
			SearchGameItem item = new SearchGameItem();
			item.setType(1);

			mySearchGameList.add(item);
		}
		mySearchGameList.addAll(mSearchGameList);

		mySearchGameAdapter.changeDataSet(mySearchGameList);

	}

	private void setGameListView() {
		list_view_game = (PinnedSectionListView) findViewById(R.id.list_view_game);

		list_view_game.setCacheColorHint(Color.TRANSPARENT);
		mySearchGameAdapter = new SearchGameAdapter(this);
		list_view_game.setAdapter(mySearchGameAdapter);
	}

	/**
	 * The list reset and adapter refresh run on the calling thread before the worker thread
	 * starts, so old results disappear at once. The worker thread only issues background queries,
	 * and the results come back through their callbacks.
	 */
	private void doSearch() {
		if (!searching) {
			searching = true;
			noMoreData = false;
			mArticleList.clear();
			mySearchGameList.clear();
			mArticleAdapter.changeDataSet(mArticleList);
			mySearchGameAdapter.changeDataSet(mySearchGameList);


			new Thread(new Runnable() {

				@Override
				public void run() {
					saveToDb(keyWord);
					getArticleCount(keyWord);
					searchArticle(keyWord);
					searchGame(keyWord);
				}
			}).start();

		}
	}

	private void saveToDb(String key){
		SearchHotItem mSearchHotItem = new SearchHotItem();
		mSearchHotItem.setGameName(key);
		MySearchDbManager.savePlayedGame(mSearchHotItem);
	}

	/**
	 * The same query object first counts matches to label the game button, then fetches up to 1000
	 * matches. On success it adds them and chains to the recommended-game query; on failure it
	 * clears searching, so a new search can start.
	 */
	private void searchGame(String key) {
		AVQuery<AVObject> query = new AVQuery<AVObject>("Game");
		query.include("tid");
		query.include("nid");
		query.whereContains("name", key.toString());
		query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
		query.countInBackground(new CountCallback() {

			@Override
			public void done(int count, AVException e) {
				if (e == null) {
					mSearchChooseBtn.setRightButtonTxt("游戏" + "(" + count
							+ ")");


				}

			}

		});

		query.setLimit(1000);
		query.findInBackground(new FindCallback<AVObject>() {

			public void done(List<AVObject> avObjects, AVException e) {
				if (e == null) {


					addRecommendGame(fillGameData(avObjects), false);
					getRecommendGame();

				} else {
					searching = false;
				}

			}
		});

	}

	/**
	 * Turns each game object into a type-2 item. The category name comes from the included tid
	 * pointer when present. The images and download URLs are stored as JSON array text. The
	 * instruction field receives androidMainDownUrl, not the intro.
	 */
	private SearchGameList fillGameData(List<AVObject> avObjects) {
		SearchGameList mSearchGameList = new SearchGameList();
		for (int i = 0; i < avObjects.size(); i++) {
			AVObject obj = avObjects.get(i);
			SearchGameItem item = new SearchGameItem();
			String name = obj.get("name").toString();
			JSONArray ImgUrl = obj.getJSONArray("images");
			String intro = obj.get("intro").toString();
			JSONArray url = obj.getJSONArray("androidDownUrl");
			String thumb = obj.get("icon").toString();
			String instruction = obj.get("intro").toString();
			AVObject point = obj.getAVObject("tid");
			if (point != null) {
				item.setFirstTid(point.get("name").toString());
			}

			String mainDownUrl = obj.get("androidMainDownUrl").toString();
			// Kept when the game has no nid pointer.
			String enName = "22";
			AVObject nidPoint = obj.getAVObject("nid");
			if (nidPoint!=null) {
				// String concatenation turns a null name into the text "null".
				enName = nidPoint.getString("name") + "";
			}
			item.setName(name);
			item.setImgUrl(ImgUrl.toString());
			item.setIntro(intro);
			item.setUrl(url.toString());
			item.setThumb(thumb);
			item.setInstruction(mainDownUrl);
			item.setEnName(enName);
			item.setType(2);
			mSearchGameList.add(item);
		}
		return mSearchGameList;

	}

	/**
	 * Pulling down calls onRefresh, tapping a row opens the article, and stopping a scroll at the
	 * bottom loads the next page. The footer is added here because noMoreData starts false.
	 */
	private void setArticleListView() {

		list_view_article = (XListView) findViewById(R.id.list_view_hot_key);
		mArticleAdapter = new ArticleAdapter(this);

		list_view_article.setCacheColorHint(Color.TRANSPARENT);
		list_view_article.setAdapter(mArticleAdapter);
		list_view_article.setFastScrollEnabled(true);
		list_view_article.setXListViewListener(this);
		list_view_article.setOnItemClickListener(this);
		list_view_article.setOnScrollListener(this);
		addFootViewIfNeed();

	}

	/**
	 * Relabels the article button with the match count; on failure the previous label stays.
	 */
	private void getArticleCount(String key) {
		AVQuery<AVObject> queryAll = new AVQuery<AVObject>("Article");
		queryAll.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
		queryAll.whereContains("title", key.toString());
		queryAll.countInBackground(new CountCallback() {

			@Override
			public void done(int count, AVException e) {
				if (e == null) {
					mSearchChooseBtn.setLeftButtonTxt("文章" + "(" + count + ")");

				}

			}

		});

	}

	/**
	 * Loads one page of 20 matching articles, newest pubDate first.
	 */
	private void searchArticle(String key) {
		// Set before the query and cleared in fillData, or when the query fails.
		loadArticle = true;
		AVQuery<AVObject> query = new AVQuery<AVObject>("Article");
		query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
		query.whereContains("title", key.toString());
		// Skipping the number already loaded gives paging; after two full pages, 40 articles are
		// skipped and the third page starts at the 41st.
		query.setSkip(mArticleList.size());
		query.setLimit(20);
		query.orderByDescending("pubDate");
		query.findInBackground(new FindCallback<AVObject>() {
			public void done(List<AVObject> avObjects, AVException e) {
				if (e == null) {
					LogUtils.e("文章", "avObjects size:" + avObjects.size());
					fillData(avObjects);
				} else {
					loadArticle = false;
					stopRefresh();
					Log.e("失败", "查询错误: " + e.getMessage());
				}

			}
		});

	}

	/**
	 * Appends one page to the shared article list. With a threshold of 10 but a page size of 20, a
	 * page of 15 keeps paging on; the next query then returns 0 and sets noMoreData.
	 */
	protected void fillData(List<AVObject> avObjects) {
		ArticleList articleList = new ArticleList();
		if (avObjects.size() < 10) {
			noMoreData = true;
		}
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
			articleList.add(article);
		}

		mArticleList.addAll(articleList);
		mArticleAdapter.changeDataSet(mArticleList);

		// Hides the loading image shown before the first results, then clears loadArticle so
		// scrolling can request the next page.
		detail_loading.setVisibility(View.GONE);
		loadArticle = false;
		stopRefresh();
		addFootViewIfNeed();
	}

	/**
	 * Labels start without counts until the count callbacks replace them; the article side is
	 * selected first, matching the initially visible list.
	 */
	private void setSearchChooseButton() {

		mSearchChooseBtn = (SearchChooseButton) findViewById(R.id.seearchchoosebutton);

		mSearchLeftButton = mSearchChooseBtn.getLeftButton();
		mSearchRightButton = mSearchChooseBtn.getRightButton();

		mSearchChooseBtn.setLeftButtonTxt("文章");
		mSearchChooseBtn.setRightButtonTxt("游戏");
		mSearchLeftButton.setOnClickListener(this);
		mSearchRightButton.setOnClickListener(this);
		mSearchChooseBtn.setLeftButtonSelect();
		mSearchChooseBtn.requestFocus();

	}

	/**
	 * Empty input only shows a prompt. Otherwise keyWord is replaced, but doSearch ignores the
	 * request while an earlier search is still marked as searching.
	 */
	private void goSearch() {
		String key = mKeyWorldEditText.getText().toString();
		if (StringUtils.isEmpty(key)) {
			BaseToast.makeText(mContext, "请输入关键字", Toast.LENGTH_LONG).show();
		} else {
			BaseToast.makeText(mContext, "搜索中。。。", Toast.LENGTH_LONG).show();
			keyWord = key;
			doSearch();
		}

	}

	@Override
	public void onClick(View v) {

		// Dispatches by comparing the clicked view with each stored button.
		if (v == mSearchBtn) {
			goSearch();
		} else if (v == mDeleteBtn) {
			// Clearing the text fires DeleteTextControl, which hides the delete button.
			mKeyWorldEditText.setText("");

		} else if (v == mSearchLeftButton) {
			mSearchChooseBtn.setLeftButtonSelect();
			list_view_game.setVisibility(View.GONE);
			list_view_article.setVisibility(View.VISIBLE);

		} else if (v == mSearchRightButton) {
			mSearchChooseBtn.setRightButtonSelect();
			list_view_game.setVisibility(View.VISIBLE);
			list_view_article.setVisibility(View.GONE);

		} else if (v == left_btn) {
			finish();

		}

	}

	/**
	 * The shared top bar is hidden; this screen uses its own search view and back image instead.
	 */
	private void initTopBar() {
		mTopBarView = getTopBarView();
		mTopBarView.setVisibility(View.GONE);


	}


	/**
	 * Both HTTP callbacks are empty; all data comes from the backend queries.
	 */
	@Override
	public void onSuccess(SimpleHttpEntity entity) {

	}

	@Override
	public void onFailue(int statusCode, SimpleHttpEntity entity) {

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the footer, so reaching the last position means the footer is visible.
		// For example, 20 articles plus the footer give a count of 21, which triggers once the
		// last visible position is 20 or higher.
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& view.getLastVisiblePosition() >= view.getCount() - 1
				&& !loadArticle) {
			if (!ApplicationUtils.isNetworkAvailable(getContext())) {
				BaseToast.makeText(getContext(), "请检查网络!", Toast.LENGTH_SHORT)
						.show();
			} else if (noMoreData) {
				BaseToast.makeText(getContext(), "没有更多数据!",
						Toast.LENGTH_SHORT).show();
			} else {
				// Shows the footer's loading state while the next page is fetched.
				if (mLoadMoreView != null) {
					mLoadMoreView.doRefresh();
				}

				searchArticle(keyWord);
			}
		}
	}

	private void addFootViewIfNeed() {
		// Adds the footer at most once.
		if (!noMoreData && list_view_article.getFooterViewsCount() == 0) {
			mLoadMoreView = new LoadDataView(SearchResultActivity.this);
			list_view_article.addFooterView(mLoadMoreView);

		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List position 0 is not an article, so position 1 maps to mArticleList index 0; the
		// load-more footer after the last article opens nothing.
		if (position < 1 || position > mArticleList.size()) {
			return;
		}
		startActivity(ArticleDetailActivity.createIntent(SearchResultActivity.this,
				mArticleList.get(position - 1)));
	}

	/**
	 * Only a refresh started by pulling down is closed, so paging loads don't touch the header.
	 */
	public void stopRefresh() {
		if (isRefresh) {
			list_view_article.stopRefresh();
			isRefresh = false;
		}

	}

	/**
	 * Resets paging and reloads the article count and first article page. Unlike doSearch, it
	 * leaves the game list untouched and ignores searching. The cleared list reaches the adapter
	 * only when fillData runs.
	 */
	private void doRefresh() {
		noMoreData = false;
		mArticleList.clear();
		getArticleCount(keyWord);
		searchArticle(keyWord);
	}

	@Override
	public void onRefresh() {
		isRefresh = true;
		doRefresh();
	}

	/**
	 * Left empty; paging is driven by onScrollStateChanged instead.
	 */
	@Override
	public void onLoadMore() {

	}

	/**
	 * Shows the delete button only while the keyword field contains text.
	 */
	private class DeleteTextControl implements TextWatcher {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (TextUtils.isEmpty(s)) {
				mDeleteBtn.setVisibility(View.GONE);
			} else {
				mDeleteBtn.setVisibility(View.VISIBLE);
			}
		}
	}
}
