/*
 * Shows one news Article as a row in a video list: a thumbnail loaded in the background by
 * Universal Image Loader, the title, a relative publish time and a formatted play count. The row
 * is inflated from XML, onFinishInflate looks up its children and reads the screen metrics, and
 * bind then fills the same row with each article and position it is given.
 */
package com.soltarix.master.video.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltarix.master.AppConfig;
import com.soltarix.master.R;
import com.soltarix.master.news.model.Article;
import com.soltarix.master.utils.TimeAgo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class VideoItem extends LinearLayout {

	private static final String TAG = "VideoItem";

	private static final int UPDATE_PROGRESS_BAR = 0;
	private static final int ERROR_MSG = 1;
	private static final int UPDATE_UI = 2;

	private ImageView mVideoFrame;
	private RelativeLayout mFrameContainer;
	private TextView mVideoDesc;
	private ImageView mPlayButton;
	private TextView mVideoPlay;
	private TextView mVideDate;

	private DisplayMetrics mDisplayMetrics;

	private Context mContext;
	private Article mArticle;

	private int mPosition;

	

	public VideoItem(Context context) {
		super(context);
	}

	/**
	 * Inflation from XML goes through this constructor, and it is the only one that stores the
	 * context that dispLayDesc later hands to TimeAgo.
	 */
	public VideoItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initView();
	}

	private void initView() {
		mFrameContainer = (RelativeLayout) findViewById(R.id.video_frame_container);
		mVideoFrame = (ImageView) findViewById(R.id.video_frame);
		mPlayButton = (ImageView) findViewById(R.id.video_play_btn);
		mVideoDesc = (TextView) findViewById(R.id.video_desc);
		mVideDate = (TextView) findViewById(R.id.video_time);
		mVideoPlay = (TextView) findViewById(R.id.message_play);

		// The cast needs the view's context to be an Activity to reach the window manager, so
		// inflating with any other context fails here.
		WindowManager wm = ((Activity) getContext()).getWindowManager();
		mDisplayMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(mDisplayMetrics);
	}

	/**
	 * Each call replaces the shown article, so a reused row needs only another bind and no new
	 * view lookups.
	 */
	public void bind(Article article, int position) {
		this.mArticle = article;
		this.mPosition = position;
		displayData();
	}

	private void displayData() {
		displayFrame();
		dispLayDesc();
	}

	DecimalFormat to = new DecimalFormat("0.0");

	private void dispLayDesc() {
		TimeAgo time = new TimeAgo(mContext);
		mVideoDesc.setText(mArticle.getTitle());
		mVideDate.setText(time.timeAgo(mArticle.getPubDate()));
		// Above 10000 plays the count is shown in units of ten thousand with one decimal.
		if (mArticle.getPlayNum() > 10000) {
			float playNum = mArticle.getPlayNum();
			// A point as separator whatever the locale, so that Double can read the text back.
			DecimalFormat format = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US));
			// Example: 123456 plays gives 12.3456, which is formatted as 12.3, parsed back and
			// shown as 12.3万次; 20000 plays becomes 2.0万次 because Double prints one decimal.
			Double tenThousands = new Double(format.format(playNum / 10000));
			mVideoPlay.setText(tenThousands + "万次");
		} else {
			// Counts up to and including 10000 show the raw number, for example 10000次.
			mVideoPlay.setText(mArticle.getPlayNum() + "次");
		}
	}

	private void displayFrame() {
		mVideoFrame.setScaleType(ImageView.ScaleType.FIT_XY);
		String url = mArticle.getPhotoUrl();
		Log.e(TAG, "Video ThumbUrl():" + mArticle.getPhotoUrl());
		// FIT_XY, set above, stretches the loaded image to the frame whatever its aspect ratio;
		// the app-wide display options control caching and placeholders.
		ImageLoader.getInstance().displayImage(url, mVideoFrame, AppConfig.getDisplayImageOptions());
	}

	public void unbind() {

	}
	
	private void playVideo() {}
}
