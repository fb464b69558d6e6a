package com.soltarix.master.person;

import android.os.Bundle;

import com.soltarix.master.subscription.WebViewActivity;

/**
 * The passport's sign-up page, opened from the login screen: a web page screen on the sign-up url.
 */
public class RegeistActivity extends WebViewActivity {
    public static final String URL_REGISTER = "https://passport.example/register";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("url", URL_REGISTER);
        getIntent().putExtra("title", "注册");
        super.onCreate(savedInstanceState);
    }
}
