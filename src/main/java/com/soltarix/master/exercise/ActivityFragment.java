/*
 * Hosts a WebView that shows a fixed activity page and bridges it to the app. onCreateView
 * inflates the layout, points the WebView at URL_ACTIVITY and starts a loading animation that
 * onPageFinished hides. Page scripts reach login and loginOut through the "android" JavaScript
 * bridge, and both reload the same URL on the UI thread when they finish. Navigation links and
 * downloads leave this view through intents. The lifecycle callbacks and onPageStarted share the
 * mActivityInPause and mPageStarted flags to decide when resumeWebView and pauseWebView start or
 * stop WebView timers and cookie sync.
 */
package com.soltarix.master.exercise;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebIconDatabase;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.soltarix.master.BaseFragment;
import com.soltarix.master.R;
import com.soltarix.master.person.LoginActivity;
import com.soltarix.master.person.LoginUtil;
import com.soltarix.master.utils.CookieSP;
import com.soltarix.master.utils.LogUtils;
import com.soltarix.master.view.TopBarView;
import com.avos.avoscloud.AVAnalytics;
import com.cyledor.android.stats.CocoData;

public class ActivityFragment extends BaseFragment {

	/**
	 * Loaded by init into mUrl; it is the only page this fragment ever loads and reloads.
	 */
	public static final String URL_ACTIVITY = "https://activity.static.gamesite.example/activity/app/";

	private String TAG = "ActivityFragment";

	private TopBarView mTopBarView;

	private WebView mWebView;

	private View mView;

	private LayoutInflater mInflater;

	private String mUrl;

	private String title;

	/**
	 * Starts true, so the first onResume always clears it and calls resumeWebView.
	 */
	private boolean mActivityInPause = true;

	/**
	 * Set once by the first onPageStarted and never cleared in this class.
	 */
	private boolean mPageStarted;

	private boolean mInLoad;
	private boolean mMenuIsDown;

	private ImageView mLoading;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mInflater = inflater;
		mView = inflater.inflate(R.layout.iactivity_fragment, container, false);
		init();
		initView();
		// Begin and end are sent together, so a single view event is recorded when the view is
		// created.
		CocoData.onViewBegin("活动页");
		CocoData.onViewEnd("活动页");
		return mView;
	}

	private void init() {
		mUrl = URL_ACTIVITY;
	}

	private void initView() {
		initTopBar();
		mLoading = (ImageView) mView.findViewById(R.id.loading);
		// The loading image's drawable must be an AnimationDrawable, or this cast throws.
		AnimationDrawable animationDrawable = (AnimationDrawable) mLoading.getDrawable();
		animationDrawable.start();
		mWebView = (WebView) mView.findViewById(R.id.webview);
		mWebView.setWebChromeClient(mWebChromeClient);
		mWebView.setWebViewClient(mWebViewClient);
		mWebView.getSettings().setSupportMultipleWindows(false);

		mWebView.getSettings().setBuiltInZoomControls(false);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Exposes the @JavascriptInterface methods to page scripts as window.android, e.g.
		// window.android.login().
		mWebView.addJavascriptInterface(this, "android");

		String userAgentString = mWebView.getSettings().getUserAgentString();
		// The marker is appended to the default agent so the page can tell it runs inside the app.
		userAgentString = userAgentString + "[systemName:Android OS]";
		mWebView.getSettings().setUserAgentString(userAgentString);
		LogUtils.d(TAG, "userAgentString:" + mWebView.getSettings().getUserAgentString());
		// Downloads are not handled here: the URL goes to whatever app handles ACTION_VIEW for it.
		mWebView.setDownloadListener(new DownloadListener () {

			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
					long contentLength) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				Uri uri = Uri.parse(url);
				i.setData(uri);
				startActivity(i);
				
			}
		});
		registerForContextMenu(mWebView);
		if (!TextUtils.isEmpty(mUrl)) {
			mWebView.loadUrl(mUrl);
		}
	}

	@JavascriptInterface
	public void login() {
		// 登录
		LogUtils.d(TAG, "js->login");
		// Bridge calls arrive on a WebView background thread, so every WebView call in the result
		// handlers goes through runOnUiThread.
		LoginActivity.startLoginActivity(getActivity(), new LoginActivity.OnLoginListener() {
			public void onLoginSuccess() {
				CookieSP.loginCookies(getActivity().getBaseContext());
				ActivityFragment.this.runOnUiThread(new Runnable() {
					public void run() {
						mWebView.loadUrl(mUrl);
					}
				});
			}

			public void onLoginFalure(final String error) {
				ActivityFragment.this.runOnUiThread(new Runnable() {
					public void run() {
						showToast(error);
					}
				});
			}

			public void onLoginCancel() {

			}
		});
	}

	@JavascriptInterface
	public void loginOut() {
		// 登出
		LogUtils.d(TAG, "js->loginOut:");
		CookieSP.logoutCookies(getActivity().getBaseContext());
		// Cookies are handled on the bridge thread, but the logout helper and the reload run on
		// the UI thread.
		ActivityFragment.this.runOnUiThread(new Runnable() {
			public void run() {
				LoginUtil.dologinOut(ActivityFragment.this.getActivity());
				mWebView.loadUrl(mUrl);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		AVAnalytics.onFragmentStart("activity-fragment");
		if (mActivityInPause) {
			mActivityInPause = false;
			// With the flag just cleared, resumeWebView proceeds only if no page has started yet.
			resumeWebView();

		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Called before the flag is set below, so pauseWebView sees the value onResume left.
		pauseWebView();
		AVAnalytics.onFragmentEnd("activity-fragment");
		if (!mActivityInPause) {
			mActivityInPause = true;
		}
	}

	private void initTopBar() {
		mTopBarView = getTopBarView();
		mTopBarView.setMode(1);
		mTopBarView.setVisibility(View.GONE);
		mTopBarView.setTitle("活动");
	}

	private boolean resumeWebView() {
		boolean ret = false;
		// Runs when exactly one of the two flags is set. Example: first onResume (false, false)
		// resumes; a later onPageStarted while resumed (false, true) does nothing.
		if (((!mActivityInPause) && (!mPageStarted)) || ((mActivityInPause) && (mPageStarted))) {

			CookieSyncManager.getInstance().startSync();
			if (this.mWebView != null) {
				this.mWebView.resumeTimers();
			}
			ret = true;
		}
		return ret;
	}

	/**
	 * Called when we lose focus.
	 */
	private boolean pauseWebView() {
		boolean ret = false;
		// Only stops timers and sync when the fragment is flagged paused and no page has started
		// yet.
		if ((mActivityInPause) && (!mPageStarted)) {
			CookieSyncManager.getInstance().stopSync();
			if (this.mWebView != null) {
				this.mWebView.pauseTimers();
			}
			ret = true;
		}
		return ret;
	}

	private final WebViewClient mWebViewClient = new WebViewClient() {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (!mPageStarted) {
				mPageStarted = true;
				// Only the first page start tries to resume, so timers can resume once the page is
				// loading.
				resumeWebView();
			}
			CookieSyncManager.getInstance().resetSync();
			mInLoad = true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			CookieManager cookieManager = CookieManager.getInstance();
			String CookieStr = cookieManager.getCookie(url);
			LogUtils.d(TAG, "Cookies:" + CookieStr);
			// Hides the animation started in initView once any page finishes.
			mLoading.setVisibility(View.GONE);
			super.onPageFinished(view, url);
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			final int length = url == null ? -1 : url.length();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean ret = false;
			if (!TextUtils.isEmpty(url)) {
				LogUtils.d(TAG, "shouldOverrideUrlLoading:" + url);
				// Every non-empty link opens a new ActivityActivity screen, and returning true
				// keeps this WebView on its current page.
				startActivity(ActivityActivity.createIntent(getActivity(), url));
				ret = true;
			} else {
				ret = super.shouldOverrideUrlLoading(view, url);
			}
			return ret;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
			if (!url.regionMatches(true, 0, "about:", 0, 6)) {
				WebIconDatabase.getInstance().retainIconForPageUrl(url);
			}
		}

		@Override
		public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
			boolean callSuper = false;
			if (mMenuIsDown) {
				// When the flag is set, shortcut keys are kept from the WebView; otherwise it
				// always gets the key.
				return getActivity().getWindow().isShortcutKey(event.getKeyCode(), event);
			}
			return callSuper;
		}
	};

	private final WebChromeClient mWebChromeClient = new WebChromeClient() {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {

		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			// view.getUrl() gives the page URL to pair with the title in the log.
			String origin = view.getUrl();
			LogUtils.d(TAG, "onReceivedTitle:" + title + " | url:" + origin);
		}

		@Override
		public void onReceivedIcon(WebView view, Bitmap icon) {

		}
	};
}
