/*
 * Shows the user's starred articles: getData takes the ids from
 * ChannelDBManager.getStarArticleIdList, avQueryShouYe fetches the matching Article records in the
 * background, and fillData turns each record into an Article and hands them to the adapter on the
 * UI thread. Tapping a row opens ArticleDetailActivity for the article at that position in
 * mNewInfoList.
 */
package com.soltarix.master.person;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.soltarix.master.BaseFragmentActivity;
import com.soltarix.master.R;
import com.soltarix.master.news.ArticleDetailActivity;
import com.soltarix.master.news.adapter.ArticleAdapter;
import com.soltarix.master.news.data.ChannelDBManager;
import com.soltarix.master.news.model.Article;
import com.soltarix.master.news.model.ArticleList;
import com.soltarix.master.utils.LogUtils;
import com.soltarix.master.view.TopBarView;
import com.soltarix.master.view.XListView;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;

import java.util.ArrayList;
import java.util.List;

public class MySaveActivity extends BaseFragmentActivity implements
		XListView.IXListViewListener, AdapterView.OnItemClickListener {
	private TopBarView mTopBarView;
	private ListView mListView;
	private ArticleAdapter mAdapter;
	/**
	 * Holds every fetched article. fillData appends to it rather than replacing it, and
	 * onItemClick indexes into it, so it must stay in the same order as the adapter's data.
	 */
	private ArticleList mNewInfoList = new ArticleList();
	private TextView reloading_data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mysave_activity);
		initView();
	}

	private void initView() {
		initTopBar();
		setView();
	}

	private void initTopBar() {
		mTopBarView = getTopBarView();
		mTopBarView.setVisibility(View.VISIBLE);
		mTopBarView.setTitle("我的收藏");
		mTopBarView.setBackButton(R.drawable.back_icon_state, addCancel);
	}

	View.OnClickListener addCancel = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();

		}
	};

	private void setView() {
		reloading_data = (TextView) findViewById(R.id.reloading_data);
		mListView = (ListView) findViewById(R.id.playedgame_listview);
		mAdapter = new ArticleAdapter(mContext);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		// Data is loaded once here, after the adapter is attached, so the callback has a list to
		// fill.
		getData();
	}

	private void getData() {

		ArrayList<Integer> articleIdList = ChannelDBManager
				.getStarArticleIdList();
		LogUtils.e("size", "size" + articleIdList.size());
		avQueryShouYe(articleIdList);
	}

	private void avQueryShouYe(ArrayList<Integer> articleIdList) {
		AVQuery<AVObject> query = new AVQuery<AVObject>("Article");
		// Tries the network first and falls back to cached results if the request fails.
		query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
		// Matches records whose articleId is any of the starred ids. include pulls the referenced
		// type object into each result, so fillData can read its tid without another query.
		query.whereContainedIn("articleId", articleIdList);
		query.include("type");
		query.findInBackground(new FindCallback<AVObject>() {

			@Override
			public void done(List<AVObject> avObjects, AVException e) {
				// On error nothing is filled, so the list and the hint stay as they were.
				if (e == null) {
					LogUtils.d("", "shouye avObjects size:" + avObjects.size());
					fillData(avObjects);
				}

			}
		});

	}

	protected void fillData(List<AVObject> avObjects) {
		ArticleList newsList = new ArticleList();
		for (int i = 0; i < avObjects.size(); i++) {
			AVObject article = avObjects.get(i);

			Article item = new Article();
			item.setPhotoUrl(article.getString("articleIconURL"));
			item.setObjectId(article.getObjectId());
			item.setId(article.getInt("articleId"));
			item.setTitle(article.getString("title"));
			item.setPubDate(article.getDate("pubDate"));

			item.setUpdateTime(article.getUpdatedAt());
			item.setCreateTime(article.getCreatedAt());
			item.setArticleUrl(article.getString("articleURL"));
			item.setCommentNum(article.getInt("commentNum"));
			item.setContent(article.getString("content"));
			item.setRawContent(article.getString("rawContent"));
			item.setCategory((List<String>) (article.get("category")));

			AVObject type = article.getAVObject("type");
			if (type != null) {
				item.setTypeId(type.getInt("tid"));
			}

			newsList.add(item);
		}

		// Appends to the shared list, so the adapter then gets the whole list, not just this
		// batch.
		mNewInfoList.addAll(newsList);
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mNewInfoList.size() > 0) {
					reloading_data.setVisibility(View.GONE);
				} else {
					reloading_data.setVisibility(View.VISIBLE);
				}
				mAdapter.changeDataSet(mNewInfoList);
			}
		});

	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The ListView counts header rows in position, so they are subtracted to index the data
		// list. With one header, tapping position 1 opens mNewInfoList item 0.
		startActivity(ArticleDetailActivity.createIntent(this, mNewInfoList.get(position
				- mListView.getHeaderViewsCount())));
	}

}
