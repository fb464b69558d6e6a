/*
 * Shows one URL, passed as the "url" extra, in a WebView under a top bar whose back button closes
 * the screen. A WebViewClient decides per link whether it loads in place, and hides the loading
 * animation when a page finishes; downloads go to another app. When the start URL is a site page,
 * the page's JavaScript can call login and loginOut. These change the cookies through CookieSP and
 * then reload the start URL on the UI thread.
 */
package com.soltarix.master.exercise;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.soltarix.master.BaseFragmentActivity;
import com.soltarix.master.R;
import com.soltarix.master.person.LoginActivity;
import com.soltarix.master.utils.CookieSP;
import com.soltarix.master.utils.LogUtils;
import com.soltarix.master.view.TopBarView;

/**
 * A link of the events page, opened in its own screen. Further links of the site load in place,
 * others open outside the app; the site's pages can ask the app to log in or out through the
 * "android" JavaScript object, as the events page does.
 */
public class ActivityActivity extends BaseFragmentActivity {

	private String TAG = "ActivityActivity";

	private TopBarView mTopBarView;
	private WebView mWebView;
	private ImageView mLoading;
	private String mUrl;

	View.OnClickListener addCancel = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	public static Intent createIntent(Context context, String url) {
		Intent intent = new Intent(context, ActivityActivity.class);
		intent.putExtra("url", url);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity);
		// May be null or empty; the WebView then loads nothing.
		mUrl = getIntent().getStringExtra("url");
		initTopBar();
		initView();
	}

	private void initTopBar() {
		mTopBarView = getTopBarView();
		mTopBarView.setMode(1);
		mTopBarView.setVisibility(View.VISIBLE);
		mTopBarView.setBackButton(R.drawable.back_icon_state, addCancel);
		mTopBarView.setTitle("活动");
	}

	private void initView() {
		mLoading = (ImageView) findViewById(R.id.loading);
		AnimationDrawable animationDrawable = (AnimationDrawable) mLoading.getDrawable();
		animationDrawable.start();
		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true keeps the WebView from loading the link; false lets it load here.
				return CookieSP.openOutsideSite(ActivityActivity.this, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Hidden at the first finished page and never shown again for later loads.
				mLoading.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}
		});
		mWebView.getSettings().setSupportMultipleWindows(false);
		mWebView.getSettings().setBuiltInZoomControls(false);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// The check looks at the start URL only; without it, login and loginOut cannot be reached
		// from JavaScript.
		if (CookieSP.isSitePage(mUrl)) {
			mWebView.addJavascriptInterface(this, "android");
		}
		String userAgentString = mWebView.getSettings().getUserAgentString();
		// Appended after the WebView's default agent with no space in between.
		userAgentString = userAgentString + "[systemName:Android OS]";
		mWebView.getSettings().setUserAgentString(userAgentString);
		LogUtils.d(TAG, "userAgentString:" + mWebView.getSettings().getUserAgentString());
		mWebView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition,
					String mimetype, long contentLength) {
				// Hands the download URL to any app that can view it; startActivity throws
				// ActivityNotFoundException if none can.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			}
		});
		if (!TextUtils.isEmpty(mUrl)) {
			mWebView.loadUrl(mUrl);
		}
	}

	/**
	 * Called by the page's JavaScript, off the UI thread; the page reloads after a login.
	 */
	@JavascriptInterface
	public void login() {
		LogUtils.d(TAG, "js->login");
		LoginActivity.startLoginActivity(this, new LoginActivity.OnLoginListener() {
			@Override
			public void onLoginSuccess() {
				// Cookies are updated before the reload, so the reloaded page already sees the
				// login.
				CookieSP.loginCookies(getBaseContext());
				reload();
			}

			@Override
			public void onLoginFalure(String error) {
				showToast(error);
			}

			@Override
			public void onLoginCancel() {
			}
		});
	}

	@JavascriptInterface
	public void loginOut() {
		LogUtils.d(TAG, "js->loginOut");
		CookieSP.logoutCookies(getBaseContext());
		reload();
	}

	private void reload() {
		// login and loginOut run on a JavaScript thread, and the WebView must be driven from the
		// UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Loads the start URL again, not the page currently shown, so a page reached by a
				// link is left for the start page.
				mWebView.loadUrl(mUrl);
			}
		});
	}
}
