package com.soltarix.master.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.soltarix.master.R;
import com.soltarix.master.news.model.ArticleList;
import com.soltarix.master.news.view.ArticleListItem;

/**
 * Shows an ArticleList as ArticleListItem rows. changeDataSet keeps a copy, because callers go
 * on changing their own list and only hand it over again later.
 */
public class ArticleAdapter extends BaseAdapter {

	private ArticleList mArticleList;
	private final LayoutInflater mInflater;

	public ArticleAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	/**
	 * For a channel's list (channelId is its ArticleType tid); rows look the same in every
	 * channel.
	 */
	public ArticleAdapter(Context context, int channelId) {
		this(context);
	}

	public void changeDataSet(ArticleList list) {
		if (list == null) {
			mArticleList = null;
		} else {
			mArticleList = new ArticleList();
			mArticleList.addAll(list);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mArticleList != null ? mArticleList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mArticleList != null && position < mArticleList.size() ? mArticleList
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = mInflater.inflate(R.layout.list_item, parent, false);
		}
		((ArticleListItem) view).bind(mArticleList.get(position), position);
		return view;
	}
}
