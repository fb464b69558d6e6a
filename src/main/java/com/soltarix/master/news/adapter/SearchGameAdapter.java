/*
 * Binds a SearchGameList to search_game_item rows: game hits, the tip row and recommended games
 * all use the same row view, which decides by itself how to draw each item. changeDataSet keeps
 * its own copy and asks the list to redraw.
 */
package com.soltarix.master.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.soltarix.master.R;
import com.soltarix.master.news.model.SearchGameList;
import com.soltarix.master.news.view.SearchGameItemView;

/**
 * Shows the game search as SearchGameItemView rows: the games found, the tip row, then the
 * recommended games. changeDataSet keeps a copy of the caller's list.
 */
public class SearchGameAdapter extends BaseAdapter {

	private SearchGameList mList;
	private final LayoutInflater mInflater;

	public SearchGameAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public void changeDataSet(SearchGameList list) {
		if (list == null) {
			mList = null;
		} else {
			// The list is copied, so the caller can keep changing its own list without touching
			// what is shown.
			mList = new SearchGameList();
			mList.addAll(list);
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a missing list or a position past the end, instead of throwing.
		return mList != null && position < mList.size() ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			// The layout's root must be a SearchGameItemView, because bind is called on it after a
			// cast.
			view = mInflater.inflate(R.layout.search_game_item, parent, false);
		}
		((SearchGameItemView) view).bind(mList.get(position), position);
		return view;
	}
}
