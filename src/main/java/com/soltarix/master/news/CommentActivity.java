/*
 * Shows the comments on one article as a paged list, with each root comment followed by its whole
 * reply tree. Loading runs as a chain of background queries. The hot-comment query resets the
 * shared lists and map and fetches up to five popular roots. The root query then fetches ten
 * roots, and the child query fetches every reply in those roots' trees. sortTreeMap flattens each
 * tree into display order before the adapter is given mAvObjects. Scrolling to the bottom repeats
 * the root and child steps for the next page, skipping as many roots as mRootAvObjects already
 * holds, and a pull refresh or a sent comment starts again from the hot query.
 */
package com.soltarix.master.news;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.soltarix.master.BaseFragmentActivity;
import com.soltarix.master.R;
import com.soltarix.master.news.adapter.CommentAdapter;
import com.soltarix.master.news.model.Article;
import com.soltarix.master.news.view.SendCommentDialog;
import com.soltarix.master.person.LoginActivity;
import com.soltarix.master.person.LoginUtil;
import com.soltarix.master.utils.ApplicationUtils;
import com.soltarix.master.utils.LogUtils;
import com.soltarix.master.utils.PreferencesUtil;
import com.soltarix.master.view.BaseDialog;
import com.soltarix.master.view.BaseToast;
import com.soltarix.master.view.LoadDataView;
import com.soltarix.master.view.TopBarView;
import com.soltarix.master.view.XListView;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class CommentActivity extends BaseFragmentActivity implements
		View.OnFocusChangeListener, XListView.IXListViewListener, View.OnClickListener,
		AbsListView.OnScrollListener {

	private String TAG = "CommentActivity";

	private XListView mListView;
	private TopBarView mTopBarView;
	public Article article;
	private CommentAdapter mAdapter;
	private EditText mEditText;
	private ImageView detail_loading;
	/**
	 * Maps a commentTreeId to the root and all replies of that tree, for the trees of the page
	 * being loaded; sortTreeMap reads every entry.
	 */
	private HashMap<String, List<AVObject>> treeHashMap = new HashMap<String, List<AVObject>>();
	/**
	 * Rows handed to the adapter, in display order: the hot roots first, then each page's
	 * flattened trees appended after those of earlier pages.
	 */
	private List<AVObject> mAvObjects = new ArrayList<AVObject>();
	/**
	 * Hot roots fetched so far; the hot query appends to it on each load.
	 */
	private List<AVObject> mHotAvObjects = new ArrayList<AVObject>();
	/**
	 * Every root comment loaded across the pages so far; its size is the skip count for the next
	 * page.
	 */
	private List<AVObject> mRootAvObjects = new ArrayList<AVObject>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_activity);
		// The article must come as a parcelable extra, as createIntent puts it; its id filters
		// every comment query.
		article = getIntent().getParcelableExtra("article");
		initView();
		initData();
	}

	private void initTopBar() {
		mTopBarView = getTopBarView();// 获取topbar
		mTopBarView.setMode(1);// 设置样式为显示返回
		mTopBarView.setVisibility(View.VISIBLE);
		mTopBarView.setBackButton(R.drawable.back_icon_state,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
		mTopBarView.setTitle("评论");
	}

	/**
	 * Starts the load chain; the root and child queries run only after the hot query succeeds.
	 */
	public void initData() {
		queryHotComment();
	}

	/**
	 * Set once a next-page query returns no roots; it blocks further load-more attempts until
	 * onRefresh clears it.
	 */
	private boolean noMoreData;

	/**
	 * 查询评论
	 * 第一步查询根节点{@link #queryComment()}
	 * 第二部查询根节点下所有子节点{@link #queryChild(List)}
	 * 第三部按照时间由近及远排序子节点{@link #sortTreeMap()}
	 */
	private void queryComment() {
		try {
			// 根节点
			AVQuery<AVObject> query = new AVQuery<AVObject>("ArticleComment");
			query.include("father").include("from").include("father.from");
			// Level 1 marks a root comment; the ten newest roots of this article make the first
			// page.
			query.orderByDescending("createdAt");
			query.whereEqualTo("articleId", article.getId()).whereEqualTo(
					"level", 1);
			query.setLimit(10);
			// On success the roots are grouped by tree and their replies are fetched; on failure
			// the refresh spinner stops and the chain ends there.
			query.findInBackground(new FindCallback<AVObject>() {
				public void done(List<AVObject> avObjects, AVException e) {
					if (e == null) {
						LogUtils.d(TAG, "root avObjects:" + avObjects.size());
						setTreeMap(avObjects);
						mRootAvObjects.addAll(avObjects);
						queryChild(avObjects);
					} else {
						mListView.stopRefresh();
						Log.e("失败", "查询错误: " + e.getMessage());
					}
					detail_loading.setVisibility(View.GONE);
				}
				
				// Starts one list per commentTreeId holding its root; queryChild later appends the
				// replies, and two roots with the same tree id share one list.
				protected void setTreeMap(List<AVObject> avObjects) {
					for (int i = 0; i < avObjects.size(); i++) {
						AVObject root  = avObjects.get(i);
						List<AVObject> rootList = treeHashMap.get(root.getString("commentTreeId"));
						if (rootList == null) {
							rootList = new ArrayList<AVObject>();
							treeHashMap.put(root.getString("commentTreeId"),rootList);
						}
						rootList.add(root);
						LogUtils.d(TAG,"treeId:"+avObjects.get(i).getString("commentTreeId")+" | content:"+avObjects.get(i).getString("content"));
					}
				}
			});
		} catch (Exception e) {

		}
	}

	/**
	 * Fetches every reply (level above 1) whose commentTreeId belongs to one of the given roots,
	 * so one request covers the whole page of trees.
	 */
	private void queryChild(List<AVObject> rootAvObjects) {
		// 获取根节点上所有treeid
		List<String> treeIds = new ArrayList<String>();
		for (int i = 0; i < rootAvObjects.size(); i++) {
			treeIds.add(rootAvObjects.get(i).getString("commentTreeId"));
		}
		// 子节点
		AVQuery<AVObject> query = new AVQuery<AVObject>("ArticleComment");
		query.whereGreaterThan("level", 1);
		query.include("father").include("from").include("father.from");
		query.orderByAscending("level").orderByAscending("createdAt");
		query.whereContainedIn("commentTreeId", treeIds);
		// every reply of the page's trees, not only the default first hundred
		query.setLimit(1000);
		query.findInBackground(new FindCallback<AVObject>() {
			public void done(List<AVObject> avObjects, AVException e) {
				if (e == null) {
					LogUtils.d(TAG, "child avObjects:" + avObjects.size());
					// Replies must be grouped before sorting, and sorting appends to mAvObjects
					// before the footer check and the adapter update read its size.
					fillChildTreeMap(avObjects);
					sortTreeMap();
					addFootViewIfNeed();
					// The tips view shows only when there are no rows at all, hot roots included.
					if (mAvObjects != null && !mAvObjects.isEmpty()) {
						findViewById(R.id.tips).setVisibility(View.GONE);
					}else{
						findViewById(R.id.tips).setVisibility(View.VISIBLE);
					}
					mAdapter.changeDataSet(mAvObjects);
					// Clearing the flag here lets the next bottom-of-list scroll ask for another
					// page.
					isLoadingMore=false;
					mListView.stopRefresh();
				} else {
					mListView.stopRefresh();
					isLoadingMore=false;
					Log.e("失败", "查询错误: " + e.getMessage());
				}
				detail_loading.setVisibility(View.GONE);
			}

			// A reply whose tree id has no list in the map is dropped, so only the trees of the
			// page being loaded get filled.
			private void fillChildTreeMap(List<AVObject> avObjects) {
				for (int i = 0; i < avObjects.size(); i++) {
					AVObject avObject = avObjects.get(i);
					List<AVObject> child = treeHashMap
							.get(avObject.getString("commentTreeId"));
					if (child != null) {
						child.add(avObject);
					}
				}
			}
		});
	}

	protected void changeDataSet() {
		
	}

	/**
	 * Fetches up to five of this article's newest roots with more than ten likes; on success it
	 * clears the state of any earlier load and then starts the root query.
	 */
	private void queryHotComment() {
		try {
			// 根节点
			AVQuery<AVObject> query = new AVQuery<AVObject>("ArticleComment");
			query.include("father").include("from").include("father.from");
			query.orderByDescending("createdAt");
			query.whereEqualTo("articleId", article.getId()).whereEqualTo(
					"level", 1);
			query.whereGreaterThan("likeCount", 10);
			query.setLimit(5);
			query.findInBackground(new FindCallback<AVObject>() {
				public void done(List<AVObject> avObjects, AVException e) {
					if (e == null) {
						LogUtils.d(TAG, "hot avObjects:" + avObjects.size());
						// The shared state is reset only on success, and the adapter still holds
						// the old rows until queryChild hands it the new list.
						mAvObjects.clear();
						treeHashMap.clear();
						mRootAvObjects.clear();
						mHotAvObjects.addAll(avObjects);
						mAvObjects.addAll(avObjects);
						setType(avObjects);
						queryComment();
					} else {
						mListView.stopRefresh();
						Log.e("失败", "查询错误: " + e.getMessage());
					}
					detail_loading.setVisibility(View.GONE);
				}

				// Marks each hot root with type 1 on the local object; this code never saves it
				// back.
				private void setType(List<AVObject> avObjects) {
					if (avObjects!=null) {
						for (int i = 0; i < avObjects.size(); i++) {
							avObjects.get(i).put("type", 1);
						}
					}
					
				}
			});
		} catch (Exception e) {

		}
	}
	/**
	 * 查询更多
	 */

	private void queryLoadMore() {
		// Set before the request so another idle scroll at the bottom does not start a second page
		// while this one loads.
		isLoadingMore = true;
		AVQuery<AVObject> query = new AVQuery<AVObject>("ArticleComment");
		query.include("father").include("from").include("father.from");
		query.orderByDescending("createdAt");
		query.whereEqualTo("articleId", article.getId()).whereEqualTo(
				"level", 1);
		query.setLimit(10);
		// Skips the roots already loaded: after a first page of ten the skip is 10, so this query
		// returns roots 11 to 20.
		query.setSkip(mRootAvObjects.size());
		query.findInBackground(new FindCallback<AVObject>() {
			public void done(List<AVObject> avObjects, AVException e) {
				if (e == null) {
					LogUtils.d(TAG, "root avObjects:" + avObjects.size());
					// An empty page means every root is loaded, so the footer is removed and
					// noMoreData stops further attempts.
					if (avObjects.isEmpty()) {
						mListView.removeFooterView(mLoadMoreView);
						noMoreData = true;
						return;
					}else{
						// The earlier pages' trees are already in mAvObjects: the map keeps this page's.
						treeHashMap.clear();
						setTreeMap(avObjects);
						mRootAvObjects.addAll(avObjects);
						queryChild(avObjects);
					}
				} else {
					isLoadingMore=false;
					Log.e("失败", "查询错误: " + e.getMessage());
				}
				detail_loading.setVisibility(View.GONE);
			}
			
			protected void setTreeMap(List<AVObject> avObjects) {
				for (int i = 0; i < avObjects.size(); i++) {
					AVObject root  = avObjects.get(i);
					List<AVObject> rootList = treeHashMap.get(root.getString("commentTreeId"));
					if (rootList == null) {
						rootList = new ArrayList<AVObject>();
						treeHashMap.put(root.getString("commentTreeId"),rootList);
					}
					rootList.add(root);
					LogUtils.d(TAG,"treeId:"+avObjects.get(i).getString("commentTreeId")+" | content:"+avObjects.get(i).getString("content"));
				}
			}
		});

	}
	/**
	 * 排序所有节点
	 */

	private void sortTreeMap() {
		// HashMap拿出所有节点,按照内部对比结果组成列表
		List<List<AVObject>> treeSetList = new ArrayList<List<AVObject>>(
				treeHashMap.values());
		List<List<AVObject>> sortTreeSetList = new ArrayList<List<AVObject>>();
		for (int i = 0; i < treeSetList.size(); i++) {
			HashSet<AVObject> treeSet = new HashSet<AVObject>(treeSetList.get(i));
			List<AVObject> sortList = new ArrayList<AVObject>();
			// 获取根节点
			AVObject rootNode = getRootNode(treeSet);
			AVObject node =rootNode;
			treeSet.remove(node);
			sortList.add(node);
			// Depth-first walk: from the current node take its earliest remaining child, or else
			// climb to its father, until the walk climbs past a node that has no father. For root
			// R with replies A and B to R (A earlier) and C to A, the order is R, A, C, B.
			while (true) {
				if (node == null) {
					break;
				}
				// 如果子节点不存在返回null
				AVObject childNode = findNextChild(node,treeSet);
				if (childNode!=null) {
					// 如果子节不为空则为新节点
					node = childNode;	
					sortList.add(childNode);
					continue;
				}else{
					// 如果子节点为空则子节设为父节
					node = node.getAVObject("father");
				}
			}
			sortTreeSetList.add(sortList);
		}
		// 将截取所有树列表按照时间逆序排序
			Collections.sort(sortTreeSetList, new Comparator<List<AVObject>>() {

			@Override
			public int compare(List<AVObject> lhs, List<AVObject> rhs) {
				// rhs is compared with lhs, so the tree whose root is newest comes first.
				return rhs.get(0).getCreatedAt().compareTo(lhs.get(0).getCreatedAt());
			}
			
		});
		//将所有顺序节点列表加入mAvObjects
		for (List<AVObject> list : sortTreeSetList) {
			// Appends after the hot roots and after the trees of earlier pages, which keep their
			// place.
			mAvObjects.addAll(list);
		}
	}
	/**
	 * 查找父节点下的所有子节点按照时间顺序最近的子节点
	 */
	private AVObject findNextChild(AVObject currentNode,
			HashSet<AVObject> treeSet) {
		// Children are matched by the objectId of their father pointer. The earliest by createdAt
		// is taken and removed from the set, so the walk visits each reply once.
		AVObject child = null;
		List<AVObject> childList = new ArrayList<AVObject>();
		// 拿出超集跟父节点一致的判定为父节点的子节点
		for (AVObject avObject: treeSet) {
			if (avObject.getAVObject("father")!=null&&avObject.getAVObject("father").getObjectId().equals(currentNode.getObjectId())) {
				childList.add(avObject);
			}
		}
		if (childList.isEmpty()) {
			return child;
		}else {
			Collections.sort(childList, new Comparator<AVObject>() {
				@Override
				public int compare(AVObject lhs, AVObject rhs) {
					return lhs.getCreatedAt().compareTo(rhs.getCreatedAt());
				}
			});
			child = childList.get(0);
			treeSet.remove(child);
			return child;
		}
	}
	/**
	 * Returns the first level-1 node met while iterating the set, or null when the set holds none.
	 */
	private AVObject getRootNode(HashSet<AVObject> treeSet) {
		for (Iterator iterator = treeSet.iterator(); iterator.hasNext();) {
			AVObject avObject = (AVObject) iterator.next();
			if (avObject.getInt("level")==1) {
				return avObject;
			}
		}
		return null;
	}
	private void initView() {
		initTopBar();
		mEditText = (EditText) findViewById(R.id.comment_edit);
		// With touch focus off, a tap on the box raises onClick instead of focusing it, so the
		// login check runs before any dialog.
		mEditText.setOnClickListener(this);
		mEditText.setFocusableInTouchMode(false);
		detail_loading = (ImageView) findViewById(R.id.detail_loading);

		AnimationDrawable animationDrawable = (AnimationDrawable) detail_loading
				.getDrawable();
		// The loading animation plays until a query callback hides the image.
		animationDrawable.start();
		mListView = (XListView) findViewById(R.id.listview);
		mListView.setFastScrollEnabled(false);
		mListView.setXListViewListener(this);
		mListView.setOnScrollListener(this);
		mAdapter = new CommentAdapter(mContext);
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
	}

	/**
	 * A positive result from the dialog reloads the whole list, starting from the hot query.
	 */
	private void showCommentDialog() {
		SendCommentDialog dialog = new SendCommentDialog(mContext,
				new BaseDialog.ButtonListener() {
					@Override
					public void OnPositiveButtonClickListener(String data) {
						onRefresh();
					}
				}, article,null);
		dialog.show();
	}

	@Override
	public void onRefresh() {
		// Cleared so that a list that had reached its end can page again after the reload.
		noMoreData = false;
		initData();
	}

	public static Intent createIntent(Context context, Article article) {
		Intent intent = new Intent(context, CommentActivity.class);
		intent.putExtra("article", article);
		return intent;
	}

	@Override
	public void onLoadMore() {

	}

	@Override
	public void onClick(View v) {
		if (v == mEditText) {
			// A logged-out user gets the login dialog first. The comment dialog opens only after a
			// successful login, and a failed login shows its message as a toast.
			if (PreferencesUtil.getIsLoginedByPreferences()) {
				showCommentDialog();
			} else {
				LoginUtil.showLoginDialog(getContext(),
						new LoginActivity.OnLoginListener() {
							@Override
							public void onLoginSuccess() {
								showCommentDialog();
							}

							@Override
							public void onLoginFalure(String data) {
								BaseFragmentActivity currentActivity = (BaseFragmentActivity) getContext();
								currentActivity.showToast(data);
							}

							@Override
							public void onLoginCancel() {
							}
						}, "需要登录才能发送评论哦");

			}
		}
	}

	private LoadDataView mLoadMoreView;// 底部加载更多视图，可能加数据前加，也可能加载完毕移除
	private boolean isLoadingMore=false;// 正在加载更多数据

	private void addFootViewIfNeed() {
		// The footer is added only once, only while more pages may exist, and only when at least
		// ten rows are shown.
		if (noMoreData == false&& mListView.getFooterViewsCount() == 0&&mAvObjects.size()>=10) {
			mLoadMoreView = new LoadDataView(mContext);
			mListView.addFooterView(mLoadMoreView);
		}
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// Acts only when scrolling stops with the last row in view; that row can be the
			// footer.
			if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
				if (!ApplicationUtils.isNetworkAvailable(mContext)) {
					BaseToast.makeText(mContext, "请检查网络!", Toast.LENGTH_SHORT).show();
					return;
				}
				if (noMoreData) {
					return;// 没有更多数据就不再加载更多
				}
				// 滑至底部后自动加载，判断listview已经停止滚动并且最后可视的条目等于adapter的条目
				if (mLoadMoreView != null) {
					mLoadMoreView.doRefresh();
				}
				// Guarded by isLoadingMore so that repeated idle events at the bottom start just
				// one page request.
				if (!isLoadingMore) {
					queryLoadMore();
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}
}
