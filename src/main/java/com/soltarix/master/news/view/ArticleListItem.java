/*
 * A row view that is inflated from list_item, which caches its child views once inflation is done
 * and fills them on each bind. The bound Article is kept, so click handlers can read it back
 * through getArticle.
 */
package com.soltarix.master.news.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltarix.master.AppConfig;
import com.soltarix.master.R;
import com.soltarix.master.news.model.Article;
import com.soltarix.master.utils.TimeAgo;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * List row that shows one Article: picture, title, time and comment count. It is the root of
 * the list_item layout; its children are looked up in onFinishInflate.
 */
public class ArticleListItem extends LinearLayout {

	private ImageView mPhoto;
	private TextView mTitle;
	private TextView mTime;
	private TextView mCount;
	private Article mArticle;

	public ArticleListItem(Context context) {
		super(context);
	}

	public ArticleListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The children can only be found after inflation, so bind must not run before this method
		// has.
		mPhoto = (ImageView) findViewById(R.id.photo);
		mTitle = (TextView) findViewById(R.id.title);
		mTime = (TextView) findViewById(R.id.time);
		mCount = (TextView) findViewById(R.id.count);
	}

	public void bind(Article article, int position) {
		// Keeping the bound article lets a recycled row report the article it shows now, not the
		// one it showed before.
		mArticle = article;
		mTitle.setText(article.getTitle());
		mTime.setText(new TimeAgo(getContext()).timeAgo(article.getPubDate()));
		// The count is built as a number followed by the comment label, for example 12 followed by
		// that label.
		mCount.setText(article.getCommentNum() + "评论");
		// ImageLoader sets the image asynchronously, with the app-wide display options.
		ImageLoader.getInstance().displayImage(article.getPhotoUrl(), mPhoto,
				AppConfig.getDisplayImageOptions());
	}

	public Article getArticle() {
		return mArticle;
	}
}
