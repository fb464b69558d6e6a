package com.soltarix.master.news;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.sharesdk.onekeyshare.ShareUtil;

import com.soltarix.master.BaseFragmentActivity;
import com.soltarix.master.R;
import com.soltarix.master.news.data.ChannelDBManager;
import com.soltarix.master.news.model.Article;
import com.soltarix.master.news.model.SearchGameItem;
import com.soltarix.master.news.view.SendCommentDialog;
import com.soltarix.master.person.LoginActivity;
import com.soltarix.master.person.LoginUtil;
import com.soltarix.master.utils.LogUtils;
import com.soltarix.master.utils.PreferencesUtil;
import com.soltarix.master.utils.TimeAgo;
import com.soltarix.master.view.TopBarView;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class ArticleDetailActivity extends BaseFragmentActivity implements View.OnClickListener,
		View.OnFocusChangeListener {
	private String TAG = ArticleDetailActivity.class.getSimpleName();

	private Context mContext;
	private TopBarView mTopBarView;
	private View mParent;
	private EditText mEditText;
	private LinearLayout mBottomLayout;
	private CheckBox mStar;
	private ImageView mShare;

	private WebView mWebView;
	private ImageView mLoading;

	private String mid;
	private String mUrl;
	private String mtitle;
	private String mcontent;
	private String mauthor; 
	private String mdate;
	private String htmlText;
	private String newHtml;

	/**
	 * Null while the remote fetch is running or after it fails; each onCreate path sets it once,
	 * and click handlers check it before acting.
	 */
	public Article mBean;

	/**
	 * Used for the top bar's back button; the tap behaves exactly like the system back key.
	 */
	View.OnClickListener addCancel = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};

	private void addContent() {
		// Only called from bindData after its null check on mBean, so htmlText always holds the
		// current article's raw HTML before it is resized.
		htmlText = mBean.getRawContent();
	}

	private void initTopBar() {
		mTopBarView = getTopBarView();
		mTopBarView.setMode(1);
		mTopBarView.setVisibility(View.VISIBLE);
		mTopBarView.setBackButton(R.drawable.back_icon_state, addCancel);
		mTopBarView.setActionButton(R.drawable.btn_comment_icon_state, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// nothing to comment on while the article is loading or failed to load
				if (mBean != null) {
					startActivity(CommentActivity.createIntent(mContext, mBean));
				}
			}
		});
		mTopBarView.setTitle("任玩堂");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题栏

		mContext = this;
		setContentView(R.layout.article_detail_activity);

		mEditText = (EditText) findViewById(R.id.comment_edit);
		mEditText.setOnClickListener(this);
		// With touch focus turned off, a tap on the field arrives as a click in onClick and opens
		// the comment dialog, instead of letting the user type here.
		mEditText.setFocusableInTouchMode(false);
		mBottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
		
		mStar = (CheckBox) findViewById(R.id.star_btn);
		mStar.setChecked(false);
		mStar.setOnClickListener(this);
		
		mShare = (ImageView) findViewById(R.id.share_btn);
		mShare.setOnClickListener(this);

		mWebView = (WebView) findViewById(R.id.webview);
		mLoading = (ImageView) findViewById(R.id.loading);

		// The cast requires the loading image's drawable to be an AnimationDrawable; the animation
		// keeps running until onPageFinished hides the view.
		AnimationDrawable animationDrawable = (AnimationDrawable)mLoading.getDrawable();
		animationDrawable.start();
		
		initTopBar();
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setSaveFormData(true);
		webSettings.setJavaScriptEnabled(true);
		// 设置可以支持缩放
		webSettings.setSupportZoom(true);
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.setWebViewClient(new MyWebViewClient());
		
		// A missing extra yields the default 0, so an id of 0 is treated as absent and the
		// Parcelable path is taken instead.
		int articleId = getIntent().getIntExtra("articleId", 0);
		if(articleId!=0){
			AVQuery<AVObject> query = new AVQuery<AVObject>("Article");
			query.include("type");
			query.whereEqualTo("articleId", articleId);
			query.findInBackground(new FindCallback<AVObject>(){
				
				@Override
				public void done(List<AVObject> avObjects, AVException e) {
					// Only the first matching record is used; an error and an empty result both
					// end in the same toast and leave mBean null.
					if(e==null && avObjects!=null && !avObjects.isEmpty()){
						//网络获取信息
						AVObject bean = avObjects.get(0);
						Article article = new Article();
						article.setPhotoUrl(bean.getString("articleIconURL"));
						article.setObjectId(bean.getObjectId());
						article.setId(bean.getInt("articleId"));
						article.setTitle(bean.getString("title"));
						article.setPubDate(bean.getDate("pubDate"));
						article.setUpdateTime(bean.getUpdatedAt());
						article.setCreateTime(bean.getCreatedAt());
						article.setArticleUrl(bean.getString("articleURL"));
						LogUtils.e("url", "url"+bean.getString("articleURL"));
						article.setCommentNum(bean.getInt("commentNum"));
						article.setContent(bean.getString("content"));
						article.setRawContent(bean.getString("rawContent"));
						AVObject type = bean.getAVObject("type");
						// The "type" pointer was resolved by query.include("type"), so tid can be
						// read directly; typeId stays unset when the pointer is absent.
						if(type!=null){
							article.setTypeId(type.getInt("tid"));
						}
						mBean = article;
						bindData();
					}else{
						showToast("数据加载失败");
					}
					
				}
				
			});
			
		}else{
			mBean = getIntent().getExtras().getParcelable("bean");
			bindData();
		}
		
	}
	
	protected void bindData(){
		if(mBean != null){
			// The checkbox starts checked only when this article's id is among the locally stored
			// starred ids.
			List<Integer> idsIntegers = ChannelDBManager.getStarArticleIdList();
			if(idsIntegers.contains(mBean.getId())){
				mStar.setChecked(true);
			}else{
				mStar.setChecked(false);
			}
			Log.e("", "mBean:"+mBean);
			
			mtitle = mBean.getTitle();
			mcontent = mBean.getContent();
			mdate = new TimeAgo(mContext).timeAgo(mBean.getPubDate());
	
			addContent();
	
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int width = dm.widthPixels;
			// Rewrites every literal "width=600" in the HTML to the screen's pixel width; on a
			// 1080-pixel-wide screen it becomes "width=1080". The pattern has no regex
			// metacharacters, so replaceAll matches it literally.
			newHtml = htmlText.replaceAll("width=600", "width=" + width);
			Log.i("BBB", "newhtml = = " + newHtml);
			// The base URL lets relative links and resources in the HTML resolve against that
			// host.
			mWebView.loadDataWithBaseURL("http://www.game-portal.example", newHtml,
					"text/html", "utf-8", null);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Resumes the WebView's page processing, which onPause suspended while the activity was
		// hidden.
		mWebView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mWebView.onPause();
	}


	@Override
	public void onClick(View v) {
		// While the article is loading, or when it failed to load, there is nothing to act on.
		if(mBean==null){
			// A tap on the star has already toggled it by the time onClick runs, so it is forced
			// back to unchecked because nothing was saved.
			mStar.setChecked(false);
			return;
		}
		if(v==mShare){
			LogUtils.d(TAG, "url:"+mBean.getArticleUrl());
			ShareUtil.share(mContext, mtitle, mtitle, mBean.getPhotoUrl(), mBean.getArticleUrl());
		}else if (v == mEditText) {
			// Logged-in users get the comment dialog at once; others see a login prompt, and the
			// dialog opens only after a successful login. A failed login shows the error, and a
			// cancelled one does nothing.
			if (PreferencesUtil.getIsLoginedByPreferences()) {
				showCommentLayout();
		        
			}else {
				LoginUtil.showLoginDialog(mContext, new LoginActivity.OnLoginListener() {
					
					@Override
					public void onLoginSuccess() {
						showCommentLayout();
					}

					@Override
					public void onLoginFalure(String error) {
						showToast(error);
					}

					@Override
					public void onLoginCancel() {
					}
				}, "需要登录才能发送评论哦");
			}
		}else if(v==mStar){
			// isChecked already reflects the new state after the tap: checked stores the article
			// id in the starred list, unchecked removes it.
			if(mStar.isChecked()){
				showToast("收藏成功");
				ChannelDBManager.saveStarArticle(mContext, mBean.getId());
			}else{
				showToast("取消收藏");
				ChannelDBManager.deleteStarAricle(mContext, mBean.getId());
			}
		}
	}
	

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if(v==mEditText && hasFocus){
			showCommentLayout();
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	//弹出评论框
	private void showCommentLayout(){
		// A new dialog is built for the current article on every call.
		SendCommentDialog dialog = new SendCommentDialog(mContext, mBean, null);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
		dialog.show();
	}
	
	private void showBottomLayout(){
		mBottomLayout.setVisibility(View.VISIBLE);
	}
	

	/**
	 * Opens the activity with a complete article, so no network fetch happens.
	 */
	public static Intent createIntent(Context context, Article bean) {
		Intent it = new Intent(context, ArticleDetailActivity.class);
		Bundle b = new Bundle();
		b.putParcelable("bean", bean);
		it.putExtras(b);
		return it;
	}
	
	/**
	 * Opens the activity by id and makes onCreate fetch the article; the id must be non-zero,
	 * because onCreate treats 0 as absent.
	 */
	public static Intent createIntent(Context context, int articleId) {
		Intent it = new Intent(context, ArticleDetailActivity.class);
		it.putExtra("articleId", articleId);
		return it;
	}
	
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogUtils.d(TAG, "url:"+url);
			// Returning true stops the WebView from loading the link itself and hands it to an
			// external app that can view video.
			if (url.contains("qqvideo.tc.qq.com")) {
				Uri uri = Uri.parse(url);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				it.setType("video/*");
				// setType clears any data URI already on the intent, so setDataAndType sets the
				// URI and the MIME type together.
				it.setDataAndType(uri, "video/*");
				startActivity(it);
				return true;
			} else if (url.contains("player.youku.com")) {
				Log.i("BBB", "url = = " + url);
				Uri uri = Uri.parse(url);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				it.setType("video/*");
				it.setDataAndType(uri, "video/*");
				startActivity(it);
				return true;
			} else if (url.startsWith("appgame://mobile")) {
				Map<String, String> map = new HashMap<String, String>();
				try {
					String parasString = url.substring(url.indexOf("?") + 1);
					String[] keyValues = parasString.split("&");
					if (keyValues != null) {
						for (int i = 0; i < keyValues.length; i++) {
							String[] keyToValue = keyValues[i].split("=");
							if (keyToValue.length > 1) {
								map.put(keyToValue[0], keyToValue[1]);
							}
						}
					}
				} catch (Exception e) {
				}

				String type = map.get("type");
				String articleId = map.get("articleId");
				String enName = map.get("enName");
				String bundleID = map.get("bundleID");
				
				LogUtils.e(TAG, "type:"+type+"|articleId:"+articleId+"|enName:"+enName+"|bundleID:"+bundleID);
				
				// Always returns true for this scheme, so the WebView never tries to load the
				// custom URL.
				doGoodAction(type, articleId, enName, bundleID);
				return true;
			} else {
				// Any other link is loaded by the WebView in place.
				return false;
			}

		}
		
		/**
		 * Dispatches on type: "article" reopens this activity by id; "category", "tag" and
		 * "author" open an article list keyed by enName; "game" looks the game up by bundleID. A
		 * null or unrecognised type does nothing.
		 */
		private void doGoodAction(String type, String articleId, String enName, String bundleID) {
			// a link without a type names nothing to show
			if(type == null){
				return;
			}
			if(type.equals("article")){
				//显示文章
				LogUtils.d(TAG, "show article:"+articleId);
				// articleId must be a decimal integer string; Integer.valueOf throws
				// NumberFormatException for null or non-numeric text.
				startActivity(createIntent(mContext, Integer.valueOf(articleId).intValue()));
			}else if(type.equals("category")){
				//显示分类文章列表
				LogUtils.d(TAG, "show category:"+enName);
				startActivity(CommonArticleActivity.createIntent(mContext, type, enName));
			}else if(type.equals("tag")){
				//显示类别文章列表
				LogUtils.d(TAG, "show tag:"+enName);
				startActivity(CommonArticleActivity.createIntent(mContext, type, enName));
			}else if(type.equals("author")){
				//显示作者文章列表
				LogUtils.d(TAG, "show author:"+enName);
				startActivity(CommonArticleActivity.createIntent(mContext, type, enName));
			}else if(type.equals("game")){
				//显示游戏详情
				LogUtils.d(TAG, "show game:"+enName);
				// The progress dialog stays up until the query callback closes it, which happens
				// first on both success and failure.
				showProgressDialog("正在获取游戏数据");

				AVQuery<AVObject> query=AVQuery.getQuery("Game");

				query.include("nid").include("tid");//获取与一级分类、二级分类的联系

				List<String> idList = new ArrayList<String>();
				idList.add(bundleID);
				// With a one-element list, whereContainedIn matches only records whose bundleID
				// equals the value from the link.
				query.whereContainedIn("bundleID", idList);//把来自goodAction的游戏包名添加到查询条件中

				query.findInBackground(new FindCallback<AVObject>() {

					@Override
					public void done(List<AVObject> list, AVException e) {
						closeProgressDialog();

						if(e==null){                                ///网络状况

							if(list!=null && !list.isEmpty()){	       ///返回结果不为空，开启游戏详情

								AVObject obj = list.get(0);

								SearchGameItem item=new SearchGameItem();

								String name = obj.get("name").toString();
								JSONArray ImgUrl = obj.getJSONArray("images");
								String intro =obj.get("intro").toString();             //简介
								JSONArray url = obj.getJSONArray("androidDownUrl");

								String thumb = obj.get("icon").toString();
								obj.get("intro").toString();

								obj.get("tid").toString();
								AVObject firstCategary = obj.getAVObject("tid");       //一级分类
								String firstTid = firstCategary.get("name").toString();   //获取一级分类名字

								String androidMainDownUrl = obj.get("androidMainDownUrl").toString();

								AVObject secondCategary = obj.getAVObject("nid");       //二级分类


								// This default is kept as the item's enName when the record has no
								// second-level category.
								String netType="22";
								if(secondCategary!=null){
									netType = secondCategary.getString("name")+"";     
								}
								
								LogUtils.e("netType", androidMainDownUrl+"netType"+netType);


								item.setName(name);
								item.setImgUrl(ImgUrl.toString());
								item.setIntro(intro);
								item.setUrl(url.toString());
								item.setThumb(thumb);
								item.setInstruction(androidMainDownUrl);
								item.setEnName(netType);
								item.setFirstTid(firstTid);
								item.setType(2);

								// The filled SearchGameItem is passed whole as the "game" extra to
								// the game detail screen.
								Intent intent = new Intent();
								intent.setClass(mContext, GameDetailActivity.class);
								intent.putExtra("game",item);
								startActivity(intent);

							}else{ ///如果数据队列为空表示数据库无此游戏的描述，跳转应用商店参考详情
								// No record for this bundle ID, so the app-store details page for
								// that ID is opened instead.
								String url="https://play.google.com/store/apps/details?id=";
								Uri uri = Uri.parse(url+bundleID);
								Intent it = new Intent(Intent.ACTION_VIEW, uri);
								startActivity(it);      
							}
						}else{
							// Reached only when the query itself failed, not when it returned no
							// records.
							showToast("网络异常");     ///网络异常
						}

					}
				});

			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Hides the loading animation once the page finishes loading.
			mLoading.setVisibility(View.GONE);
		}

	}

}
