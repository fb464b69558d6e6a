/*
 * Supplies list rows from an ArticleList. Callers hand a list to changeDataSet, which swaps the
 * reference and tells the list view to refresh. getView inflates the video_item layout only when
 * no recycled view is given, then binds the row's article. As a RecyclerListener, the adapter
 * calls unbind on each VideoItem row the list moves to its scrap heap, so a row is released before
 * getView binds it again.
 */
package com.soltarix.master.video.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.soltarix.master.R;
import com.soltarix.master.news.model.ArticleList;
import com.soltarix.master.video.view.VideoItem;

public class VideoAdapter extends BaseAdapter implements AbsListView.RecyclerListener {

	private Context mContext;

	private ArticleList mArticleList;
	private final LayoutInflater mInflater;

	public VideoAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	public void changeDataSet(ArticleList list) {
		initListData(list);
		notifyDataSetChanged();
	}

	private void initListData(ArticleList list) {
		mArticleList = list;
	}

	@Override
	public int getCount() {
		// With no list set yet the adapter reports zero rows, so the list view asks for no rows
		// until changeDataSet supplies data.
		return mArticleList != null ? mArticleList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mArticleList != null && position < mArticleList.size() ? mArticleList
				.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Ids come from the article's hashCode; with no list, or a position past the end, the id
		// is 0.
		return mArticleList != null && position < mArticleList.size() ? mArticleList
				.get(position).hashCode() : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = newView(position, parent);
		}
		bindView(view, position);
		return view;
	}

	private void bindView(View view, int position) {
		if (view instanceof VideoItem) {
			VideoItem videoItem = (VideoItem) view;
			videoItem.bind(mArticleList.get(position), position);
		}
	}

	private View newView(int position, ViewGroup parent) {
		// Passing false for attachToRoot leaves adding the inflated row to the list view itself,
		// while parent still supplies the layout params.
		return mInflater.inflate(R.layout.video_item, parent, false);
	}

	@Override
	public void onMovedToScrapHeap(View view) {
		if (view instanceof VideoItem) {
			VideoItem videoItem = (VideoItem) view;
			videoItem.unbind();
		}
	}
}
