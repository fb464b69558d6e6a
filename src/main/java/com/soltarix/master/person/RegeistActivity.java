package com.soltarix.master.person;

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
 * The passport's sign-up page, opened from the login screen.
 */
public class RegeistActivity extends BaseFragmentActivity {
    public static final String URL_REGISTER = "http://passport.example/register";
    private TopBarView mTopBarView;
    private ImageView mLoading;
    private WebView mWebView;
    View.OnClickListener addCancel = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_fragment);
        initTopBar();
        initView();
    }

    private void initTopBar() {
        mTopBarView = this.getTopBarView();
        mTopBarView.setMode(1);
        mTopBarView.setBackButton(R.drawable.back_icon_state, addCancel);
        mTopBarView.setTitle("注册");
    }

    private void initView() {
        mLoading = (ImageView) findViewById(R.id.loading);
        ((AnimationDrawable) mLoading.getDrawable()).start();
        mWebView = (WebView) findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                mLoading.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }
        });
        mWebView.loadUrl(URL_REGISTER);
    }
}
