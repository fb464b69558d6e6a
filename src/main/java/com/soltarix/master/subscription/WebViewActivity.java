/*
 * Opens a page in a WebView under the app's top bar. createIntent, or a subclass such as the
 * sign-up screen, puts the url and title extras on the intent. onCreate lays out the screen, then
 * initTopBar and initView read those extras. A loading animation plays until the first page
 * finishes, and the bar's back button closes the activity.
 */
package com.soltarix.master.subscription;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.soltarix.master.BaseFragmentActivity;
import com.soltarix.master.R;
import com.soltarix.master.view.TopBarView;

/**
 * Shows a web page (a subscribed site, or a push notification's link) under its title. Extras:
 * "url" and "title"; links open in the same page.
 */
public class WebViewActivity extends BaseFragmentActivity {

	private TopBarView mTopBarView;
	private ImageView mLoading;
	private WebView mWebView;

	/**
	 * Used as the top bar's back listener; it simply finishes this activity.
	 */
	View.OnClickListener addCancel = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	public static Intent createIntent(Context context, String url, String title) {
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Subclasses such as RegeistActivity put their extras on the intent before calling
		// onCreate, because initTopBar and initView read those extras here.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_fragment);
		initTopBar();
		initView();
	}

	private void initTopBar() {
		mTopBarView = getTopBarView();
		// setMode hides both bar buttons and drops their listeners, so the back button has to be
		// set after this call.
		mTopBarView.setMode(1);
		mTopBarView.setBackButton(R.drawable.back_icon_state, addCancel);
		mTopBarView.setTitle(getIntent().getStringExtra("title"));
	}

	private void initView() {
		mLoading = (ImageView) findViewById(R.id.loading);
		((AnimationDrawable) mLoading.getDrawable()).start();
		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// A WebViewClient makes links that are followed load inside this WebView instead of being
		// handed to another app.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				mLoading.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}
		});
		String url = getIntent().getStringExtra("url");
		// When there is no url extra, nothing loads, so onPageFinished never runs and the loading
		// image stays visible.
		if (url != null) {
			mWebView.loadUrl(url);
		}
	}
}
