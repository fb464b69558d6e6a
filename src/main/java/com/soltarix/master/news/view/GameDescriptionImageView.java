/*
 * An ImageView that loads one screenshot URL through ImageLoader as it is built.
 */
package com.soltarix.master.news.view;

import android.content.Context;
import android.widget.ImageView;

import com.soltarix.master.AppConfig;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * One screenshot page of a game's description.
 */
public class GameDescriptionImageView extends ImageView {

	public GameDescriptionImageView(Context context, String imageUrl) {
		super(context);
		// FIT_CENTER shows the whole screenshot without cropping, whatever its aspect ratio.
		setScaleType(ScaleType.FIT_CENTER);
		ImageLoader.getInstance().displayImage(imageUrl, this, AppConfig.getDisplayImageOptions());
	}
}
