/*
 * Lists recommended subscriptions fetched from the cloud backend and opens the one tapped.
 * onCreate runs initView, which wires the top bar, the list and a SubscribeAdapter, then starts
 * doRequestAvosData. That method reads HotSubscribe rows and, for each one, queries Subscribe for
 * the referenced object. Each result is appended to one shared list, which is pushed to the
 * adapter after every reply. Leaving through the top-bar button or the back key sets result
 * UPDATE_CODE for the caller, and onItemClick routes by subscription type to an article list or a
 * web page.
 */
package com.soltarix.master.subscription;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.soltarix.master.BaseFragmentActivity;
import com.soltarix.master.R;
import com.soltarix.master.subscription.adapter.SubscribeAdapter;
import com.soltarix.master.subscription.model.Subscribe;
import com.soltarix.master.subscription.model.SubscribeList;
import com.soltarix.master.subscription.view.SubscribeItem;
import com.soltarix.master.view.TopBarView;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;

import java.util.List;

public class RecomSubscriptionActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener {
	private TopBarView mTopBarView;

	/**
	 * Top-bar back handler; it reports UPDATE_CODE the same way onKeyDown does, so both exits look
	 * alike to the caller.
	 */
	View.OnClickListener addCancel = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			setResult(SubscriptionFragment.UPDATE_CODE);
			finish();
		}
	};
	private SubscribeAdapter mAdapter;
	private ListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.recom_subscription_activity);
		initView();
	}

	private void initView() {
		initTopBar();
		mListView = (ListView) findViewById(R.id.recom_subscription_listview);
		mListView.setOnItemClickListener(this);
		mAdapter = new SubscribeAdapter(getContext(), 1);
		mListView.setAdapter(mAdapter);
		doRequestAvosData();
	}

	/**
	 * 请求网络数据
	 */
	private void doRequestAvosData() {
		// Final because every nested callback appends to this one list, so it grows with each
		// Subscribe reply and the adapter is handed the partial list each time.
		final SubscribeList mSubscribeList = new SubscribeList();
		AVQuery<AVObject> query = new AVQuery<AVObject>("HotSubscribe");
		// NETWORK_ELSE_CACHE asks the server first and falls back to cached results when the
		// network request fails.
		query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
		// Highest priority comes first; rows with equal priority put the most recently updated one
		// first.
		query.orderByDescending("priority").addDescendingOrder("updatedAt");
		query.findInBackground(new FindCallback<AVObject>() {
			public void done(List<AVObject> avObjects, AVException e) {
				if (e == null) {
					for (int m = 0; m < avObjects.size(); m++) {
						AVObject subscribeRef = (AVObject) avObjects.get(m).get("subscribe");
						String mObjectId = subscribeRef.getObjectId();
						// Sends one extra query per hot row; these complete independently, so the
						// order in which items are appended need not match the priority order
						// above.
						AVQuery<AVObject> query1 = new AVQuery<>("Subscribe");
						query1.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
						query1.whereEqualTo("objectId", mObjectId);
						query1.findInBackground(new FindCallback<AVObject>() {

							@Override
							public void done(List<AVObject> avObjects, AVException e) {
								if (e == null) {
									for (int m = 0; m < avObjects.size(); m++) {
										AVObject avobj = avObjects.get(m);
										String id = avobj.getObjectId(); //获取对象id

										String title = (String) avobj.get("subtitle");
										String imageUrl = (String) avobj.get("subicon");
										int subType = (Integer) avobj.get("subType");
										String siteUrl = (String) avobj.get("siteUrl");
										int contentType = avobj.getInt("contentType");
										int typeId = avobj.getInt("typeId");
										int tagId = avobj.getInt("tagId");

										//保存到bean中
										Subscribe bean = new Subscribe();
										bean.setId(id);
										bean.setTitle(title);
										bean.setSubType(subType);
										bean.setThumbnailUrl(imageUrl);
										bean.setSiteUrl(siteUrl);
										bean.setContentType(contentType);
										bean.setTypeId(typeId);
										bean.setTagId(tagId);
										mSubscribeList.add(bean);
									}
									//刷新订阅列表
									mAdapter.changeDataSet(mSubscribeList);
								} else {
									// A failed lookup drops only this one subscription; replies
									// for the other hot rows are still added.
									Log.d("失败", "查询错误: " + e.getMessage());
								}
							}
						});

					}

				} else {
					Log.d("失败", "查询错误: " + e.getMessage());
				}
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event finishes the screen; auto-repeat events fall through to
		// the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			setResult(SubscriptionFragment.UPDATE_CODE);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initTopBar() {
		mTopBarView = getTopBarView();
		mTopBarView.setMode(1);
		mTopBarView.setBackButton(R.drawable.back_icon_state, addCancel);
		mTopBarView.setTitle("热门订阅");

	}

	public static Intent createIntent(Context context) {
		return new Intent(context, RecomSubscriptionActivity.class);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Assumes every list row is a SubscribeItem, which holds the Subscribe it displays.
		SubscribeItem item = (SubscribeItem) v;
		Subscribe obj = item.getSubscribe();
		//订阅类型
		int type = obj.getSubType();
		if (type == 1) { //type为1表示打开订阅文章列表
			int contentType = obj.getContentType(); //获取内容（文章）分类 :1表示文章类型分类，3表示文章标签分类。
			// Both branches pass the chosen id as the same intent extra; contentType tells
			// SubsArticleActivity whether to treat it as a tag id or a type id, and other
			// contentType values do nothing.
			if (contentType == 3) {

				int tagId = obj.getTagId();
				startActivity(SubsArticleActivity.createIntent(getContext(), contentType, tagId, obj.getTitle()));
			} else if (contentType == 1) {
				int typeId = obj.getTypeId();
				startActivity(SubsArticleActivity.createIntent(getContext(), contentType, typeId, obj.getTitle()));
			}

		} else if (type == 2) { //type为2表示是跳转到web页面
			// Web subscriptions open their siteUrl; subType values other than 1 and 2 leave the
			// tap without effect.
			startActivity(WebViewActivity.createIntent(getContext(), obj.getSiteUrl(), obj.getTitle()));
		}
	}

}
