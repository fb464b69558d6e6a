/*
 * Web screen that shows either the player forum or the gift-code page, chosen by the boolean extra
 * "talk". Page scripts reach the activity through the "android" bridge: copyCode shows a gift code
 * with a copy button, login opens LoginActivity and reloads the page on success, and loginOut
 * clears cookies and reloads. The flags mActivityInPause and mPageStarted are updated by the
 * lifecycle and the WebViewClient. They decide when resumeWebView and pauseWebView start or stop
 * cookie sync and WebView timers. Downloads are handed to another app through a view intent.
 */
package com.soltarix.master.person;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebIconDatabase;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import com.soltarix.master.BaseFragmentActivity;
import com.soltarix.master.R;
import com.soltarix.master.utils.CookieSP;
import com.soltarix.master.utils.LogUtils;
import com.soltarix.master.view.BaseDialog;
import com.soltarix.master.view.BaseToast;
import com.soltarix.master.view.HintDialog;
import com.soltarix.master.view.TopBarView;

public class MyPackageAvtivity extends BaseFragmentActivity {
    public static final String URL_TALK = "https://bbs.gamesite.example/";
    public static final String URL_ACTIVITY = "https://activity.gamesite.example/activity/app/myCode.php";
    private String TAG = "ActivityActivity";
    private TopBarView mTopBarView;
    private boolean talk;
    private boolean mPageStarted;
    private boolean mMenuIsDown;
    private String title;
    /**
     * Starts true so that the first onResume resumes the WebView.
     */
    private boolean mActivityInPause = true;
    View.OnClickListener addCancel = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };
    private String mUrl;
    private WebView mWebView;
    private ImageView mLoading;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mypackage);
        // init must run first, because initTopBar reads talk and initView loads mUrl.
        init();
        initView();
    }

    private void init(){
        talk=getIntent().getBooleanExtra("talk",false);
        if(talk){
            mUrl=URL_TALK;
        }else {
            mUrl=URL_ACTIVITY;
        }
    }
    private boolean mInLoad;
    private void initView(){
        initTopBar();
        mLoading = (ImageView) findViewById(R.id.loading);
        // The layout's loading image must hold an AnimationDrawable, or this cast fails. It
        // animates until onPageFinished hides it.
        AnimationDrawable animationDrawable = (AnimationDrawable) mLoading
                .getDrawable();
        animationDrawable.start();
        mWebView = (WebView) findViewById(R.id.webview);
        mWebView.setWebChromeClient(mWebChromeClient);
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.getSettings().setSupportMultipleWindows(false);
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Script on the loaded pages calls the @JavascriptInterface methods below as
        // android.copyCode, android.login and android.loginOut.
        mWebView.addJavascriptInterface(this, "android");
        String userAgentString = mWebView.getSettings()
                .getUserAgentString();
        // Pages see this marker at the end of the user agent string.
        userAgentString += "[systemName:Android OS]";
        mWebView.getSettings().setUserAgentString(userAgentString);
        LogUtils.d(TAG, "userAgentString:"
                + mWebView.getSettings().getUserAgentString());
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // The WebView does not download anything itself; the URL goes to whichever app
                // handles ACTION_VIEW.
                Intent i = new Intent(Intent.ACTION_VIEW);
                Uri downloadUri = Uri.parse(url);
                i.setData(downloadUri);
                startActivity(i);
            }
        });
        registerForContextMenu(mWebView);
        if (!TextUtils.isEmpty(mUrl)) {
            mWebView.loadUrl(mUrl);
        }
    }
    @JavascriptInterface
    public void copyCode(final String giftCode){
        LogUtils.e("giftCode","giftCode"+giftCode);
        // called on the page's JavaScript thread: the dialog is shown on the UI thread
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showGifycodeDialog(giftCode);
            }
        });
    }
    @SuppressLint("NewApi")
    public void copy(String content, Context context) {
        // 得到剪贴板管理器
        ClipboardManager cmb = (ClipboardManager) context
                .getSystemService(CLIPBOARD_SERVICE);
        // Leading and trailing spaces are trimmed before the text is copied.
        cmb.setText(content.trim());
    }
    private void showGifycodeDialog(final String giftCode){
        // A two-button hint dialog; only the positive copy button is set up here, and it copies,
        // toasts and dismisses.
        final HintDialog hintDialog = new HintDialog(MyPackageAvtivity.this,"活动礼包码",giftCode,HintDialog.STYLE_DOUBLE_BUTTON);
        hintDialog.setPositiveButton(new BaseDialog.ButtonListener() {
            @Override
            public void OnPositiveButtonClickListener(String data) {
                copy(giftCode,MyPackageAvtivity.this);
                BaseToast.makeText(MyPackageAvtivity.this,"复制成功",Toast.LENGTH_SHORT).show();
                hintDialog.dismiss();
            }
        },"复制");
        hintDialog.show();
    }
    @JavascriptInterface
    public void login(){
        LogUtils.d(TAG, "js->login");
        // On success the login cookies are set and mUrl is reloaded so the page shows the
        // signed-in state. A failure shows the message as a toast, and cancel does nothing.
        LoginActivity.startLoginActivity(getContext(), new LoginActivity.OnLoginListener() {
            @Override
            public void onLoginSuccess() {
                CookieSP.loginCookies(MyPackageAvtivity.this.getBaseContext());
                mWebView.loadUrl(mUrl);
            }
            @Override
            public void onLoginFalure(String string) {
                showToast(string);
            }
            @Override
            public void onLoginCancel() {
            }
        });
    }

    @JavascriptInterface
    public void loginOut(){
        LogUtils.d(TAG,"js->loginOut:");
        // Cookies are cleared on the bridge thread; only the reload needs the UI thread.
        CookieSP.logoutCookies(this.getBaseContext());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl(mUrl);
            }
        });
    }
    @Override
    public void onResume() {
        super.onResume();
        // Only the first resume after a pause acts; a repeated onResume finds the flag already
        // false.
        if (mActivityInPause == true) {
            mActivityInPause = false;
            resumeWebView();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        pauseWebView();
        // Marks the activity paused so the next onResume calls resumeWebView again.
        if (mActivityInPause == false) {
            mActivityInPause = true;
        }
    }
    private void initTopBar() {
        mTopBarView = this.getTopBarView();
        mTopBarView.setMode(1);
        mTopBarView.setVisibility(View.VISIBLE);
        mTopBarView.setBackButton(R.drawable.back_icon_state, addCancel);
        if(talk){
            mTopBarView.setTitle("玩家论坛");
        }else {
            mTopBarView.setTitle("我的礼包");
        }

    }
    private boolean resumeWebView() {
        // Resumes when the activity is active and no page has started, as on the first onResume
        // (false, false), or when a page starts while paused (true, true). A page starting while
        // active (false, true) does nothing.
        boolean shouldResume = ((!mActivityInPause && !mPageStarted) || (mActivityInPause && mPageStarted));
        if (shouldResume) {
            CookieSyncManager.getInstance().startSync();
            if (mWebView != null) {
                mWebView.resumeTimers();
            }
        }
        return shouldResume;
    }

    private boolean pauseWebView() {
        // Pauses only while the activity is paused and no page has started yet; mPageStarted is
        // never set back to false in this class.
        boolean shouldPause = mActivityInPause && !mPageStarted;
        if (shouldPause) {
            CookieSyncManager.getInstance().stopSync();
            if (mWebView != null) {
                mWebView.pauseTimers();
            }
        }
        return shouldPause;
    }
    private final WebViewClient mWebViewClient = new WebViewClient() {

        // Returns CookieSP.openOutsideSite's answer; true means the WebView does not load the URL
        // itself.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // pages here reach the app through the "android" bridge
            return CookieSP.openOutsideSite(MyPackageAvtivity.this, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The first page start sets mPageStarted and calls resumeWebView, which by the rule
            // above acts only if the activity is paused.
            if (mPageStarted == false) {
                mPageStarted = true;
                resumeWebView();
            }
            CookieSyncManager.getInstance().resetSync();
            mInLoad = true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            // The cookies for the finished URL are only logged. The loading image is hidden on the
            // first finished page and stays hidden.
            CookieManager cookieManager = CookieManager.getInstance();
            String CookieStr = cookieManager.getCookie(url);
            LogUtils.d(TAG, "Cookies:" + CookieStr);
            mLoading.setVisibility(View.GONE);
            super.onPageFinished(view, url);
        }

        @Override
        public void onLoadResource(WebView view, String url) {

            if (url != null) {
                url.length();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url,
                                           boolean isReload) {
            // Case-insensitive match on the first six characters, so about:blank keeps no icon,
            // while an http or https page has its icon retained.
            if (!url.regionMatches(true, 0, "about:", 0, 6)) {
                WebIconDatabase.getInstance().retainIconForPageUrl(url);
            }
        }

    };

    /**
     * Progress and icon callbacks do nothing, and the page title is only logged; the top bar keeps
     * the title set in initTopBar.
     */
    private final WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {

        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            String url = view.getUrl();
            LogUtils.d(TAG, "onReceivedTitle:" + title + " | url:" + url);
        }

        @Override
        public void onReceivedIcon(WebView view, Bitmap icon) {

        }
    };

}
