package com.soltarix.master.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltarix.master.R;

/**
 * Bar above every activity's layout: a back button on the left, a title, an action button on the
 * right. One bar is shared by all tab fragments of an activity, so each screen sets it up again.
 */
public class TopBarView extends LinearLayout {

    private ImageView mBackButton;
    private ImageView mActionButton;
    private TextView mTitle;

    public TopBarView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.top_bar_view, this);
        mBackButton = (ImageView) findViewById(R.id.left_btn);
        mActionButton = (ImageView) findViewById(R.id.right_btn);
        mTitle = (TextView) findViewById(R.id.top_title);
        hideButton(mBackButton);
        hideButton(mActionButton);
    }

    /**
     * Starts the bar over: both buttons are hidden and lose their listeners until the screen sets
     * them again.
     */
    public void setMode(int mode) {
        hideButton(mBackButton);
        hideButton(mActionButton);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setBackButton(int resId, View.OnClickListener listener) {
        showButton(mBackButton, resId, listener);
    }

    public void setActionButton(int resId, View.OnClickListener listener) {
        showButton(mActionButton, resId, listener);
    }

    private void showButton(ImageView button, int resId, View.OnClickListener listener) {
        button.setImageResource(resId);
        button.setOnClickListener(listener);
        button.setVisibility(View.VISIBLE);
    }

    private void hideButton(ImageView button) {
        button.setOnClickListener(null);
        button.setVisibility(View.GONE);
    }
}
