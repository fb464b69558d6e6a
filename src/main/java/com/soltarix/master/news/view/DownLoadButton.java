/*
 * A button, built in code with a fixed label, that sends its download URL to the system as an
 * ACTION_VIEW intent and shows a toast if no app can handle it.
 */
package com.soltarix.master.news.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.soltarix.master.view.BaseToast;

/**
 * Download button of a game: opens the download URL with whatever app handles it.
 */
public class DownLoadButton extends Button implements View.OnClickListener {

	private String mUrl;

	public DownLoadButton(Context context, String url) {
		super(context);
		mUrl = url;
		setText("下载");
		setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl));
		// NEW_TASK allows startActivity to work even when the view's Context is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			getContext().startActivity(intent);
		} catch (ActivityNotFoundException e) {
			BaseToast.makeText(getContext(), "无法打开下载地址", Toast.LENGTH_SHORT).show();
		}
	}
}
