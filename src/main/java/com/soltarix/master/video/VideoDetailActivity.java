package com.soltarix.master.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.soltarix.master.BaseFragmentActivity;
import com.soltarix.master.R;
import com.soltarix.master.news.model.Article;
import com.soltarix.master.view.TopBarView;

public class VideoDetailActivity extends BaseFragmentActivity implements OnClickListener {

	private String TAG = VideoDetailActivity.class.getSimpleName();
	private Context mContext;
	private TopBarView mTopBarView;
	private Article mBean;
	private View mParent;
	private WebView mWebView;
	private ImageView mLoading;
	private String mUrl;
	private String htmlText;
	private String mtitle;
	private String mid;
	private String mdate;
	private String mauthor;
	private String mcontent;
	private String newHtml;
	private ImageView mShare;
	private CheckBox mStar;
	private EditText mEditText;
	private LinearLayout mBottomLayout;
	/**
	 * Back button handler for the top bar; it runs the normal back navigation.
	 */
	OnClickListener addCancel = new OnClickListener() {
		public void onClick(View v) {
			onBackPressed();
		};
	};

	/**
	 * Copies the article's raw HTML into htmlText; onCreate must call this after mBean is read,
	 * since the replace below reads htmlText.
	 */
	private void addContent() {
		htmlText = mBean.getRawContent();
	}

	private void initTopBar() {
		mTopBarView = getTopBarView();
		mTopBarView.setMode(1);
		mTopBarView.setVisibility(View.VISIBLE);
		mTopBarView.setBackButton(R.drawable.back_icon_state, addCancel);

		mTopBarView.setTitle("任玩堂"); 
	}
	@SuppressLint("SetJavaScriptEnabled") 
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Must run before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext = this;
		setContentView(R.layout.article_detail_activity);
		mEditText = (EditText) findViewById(R.id.comment_edit);
		mEditText.setOnClickListener(this);
		// With touch focus off, a tap on the comment box reaches onClick instead of opening the
		// keyboard.
		mEditText.setFocusableInTouchMode(false);
		mBottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);

		mWebView = (WebView) findViewById(R.id.webview);
		mLoading = (ImageView) findViewById(R.id.loading);

		// The loading view's drawable must be an AnimationDrawable or this cast throws; it keeps
		// animating until onPageFinished hides the view.
		AnimationDrawable animationDrawable = (AnimationDrawable) mLoading
				.getDrawable();
		animationDrawable.start();

		initTopBar();
		

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setSaveFormData(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		mWebView.setWebChromeClient(new WebChromeClient());
		mWebView.setWebViewClient(new MyWebViewClient(){
			// Hands known video stream URLs over to an external player
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean isOpenVideo = false;
				if (url.contains("qqvideo.tc.qq.com")) {
					isOpenVideo = true;
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setType("video/*");
					// setDataAndType is needed because setType alone clears the Uri set by the
					// constructor.
					intent.setDataAndType(uri , "video/*");
					startActivity(intent);
				}else if(url.contains("player.youku.com")){
					Log.i("BBB", "url = = "+url);
					isOpenVideo = true;
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setType("video/*");
					intent.setDataAndType(uri , "video/*");
					startActivity(intent);
				}
				return isOpenVideo;
			}
		});

		Intent intent = getIntent();
		Bundle bundle2 = intent.getExtras();
		// getExtras returns null if the Intent carries no extras, so this screen must be started
		// with the Intent from createIntent.
		mBean = bundle2.getParcelable("bean");
		Log.e("", "mBean:" + mBean);

		mcontent = mBean.getRawContent();
		addContent();
		// A plain text replace: an embed tagged width=600 becomes width=300, and other widths are
		// left as they are.
		newHtml = htmlText.replace("width=600", "width=300");
		Log.i("BBB", "newhtml = = "+newHtml);
		
		// The base URL lets relative links and resources in the article resolve against that site.
		mWebView.loadDataWithBaseURL("http://www.videosite.example", newHtml,"text/html", "utf-8", null);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Builds the only Intent shape onCreate can read: the article stored as a Parcelable under
	 * "bean".
	 */
	public static Intent createIntent(Context context, Article bean) {
		Intent intent = new Intent(context, VideoDetailActivity.class);

		Bundle b = new Bundle();
		b.putParcelable("bean", bean);
		intent.putExtras(b);

		return intent;

	}

	@Override
	public void onClick(View v) {
		if (v == mShare) {
		}

	}
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    }


	/**
	 * Keeps in-page navigation inside the WebView and hides the loading animation when a page
	 * finishes.
	 */
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			mLoading.setVisibility(View.GONE);
		
		}

	}

	private void showBottomLayout() {
		mBottomLayout.setVisibility(View.VISIBLE);
	}

}
