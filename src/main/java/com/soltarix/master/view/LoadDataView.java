/*
 * Footer view that shows an animated loading image while a load runs and hides it when the load
 * ends. It inflates load_more_view into itself and looks up the container, image and text
 * children. doRefresh and onLoadComplete share the mIsLoading flag, so the image is started once
 * per load cycle, and hide and display toggle the whole footer.
 */
package com.soltarix.master.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltarix.master.R;
import com.soltarix.master.utils.AnimUtil;

public class LoadDataView extends RelativeLayout {

    private RelativeLayout mContaner;

    private ImageView mLoadingView;

    private TextView mLoadMoreText;

    /**
     * Set by doRefresh and cleared by onLoadComplete, so repeated doRefresh calls before
     * completion leave the running animation alone.
     */
    private boolean mIsLoading = false;

    private String TAG = LoadDataView.class.getSimpleName();


    public LoadDataView(Context context) {
        super(context);
        init();
    }

    public LoadDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.load_more_view, this);
        initView();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Repeats the child lookups once XML inflation ends; the ids resolve against the
        // load_more_view children added in init.
        initView();
    }

    private void initView() {
        mContaner = (RelativeLayout) findViewById(R.id.load_more_container);
        mLoadingView = (ImageView) findViewById(R.id.loading_image);
        mLoadMoreText = (TextView) findViewById(R.id.load_more_text);
    }

    public void setText(String text) {
        mLoadMoreText.setText(text);
    }

    public void onLoadComplete() {
        mIsLoading = false;
        if (mLoadingView != null) {
            // The image is set GONE only in the fade-out callback, so it stays visible until the
            // fade ends; the label goes back to "Loading" at once.
            AnimUtil.startFadeOutAnimation(mLoadingView, new Runnable() {
                @Override
                public void run() {
                    mLoadingView.setVisibility(GONE);
                }
            });
            setText("Loading");
        }
    }

    public void doRefresh() {
        if (!mIsLoading) {
            mIsLoading = true;
            if (mLoadingView != null) {
                AnimUtil.startFadeInAnimation(mLoadingView, null);
                mLoadingView.setVisibility(VISIBLE);
                // The cast requires the image's drawable to be an AnimationDrawable; any other
                // drawable throws ClassCastException here.
                AnimationDrawable animationDrawable = (AnimationDrawable) mLoadingView.getDrawable();
                animationDrawable.start();
            }
        }

    }

    public void hide() {
        setVisibility(GONE);
    }

    public void display() {
        setVisibility(VISIBLE);
    }

}
