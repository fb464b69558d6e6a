/*
 * Binds a SearchHotList of search terms to search_hotkey_item rows. Hot keywords and history
 * entries share one row view, and changeDataSet swaps in a copied list and triggers a redraw.
 */
package com.soltarix.master.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.soltarix.master.R;
import com.soltarix.master.news.model.SearchHotList;
import com.soltarix.master.news.view.SearchHotkeyListItem;

/**
 * Shows search terms as SearchHotkeyListItem rows; a row opens the search itself when tapped.
 * changeDataSet keeps a copy of the caller's list.
 */
public class SearchHotAdapter extends BaseAdapter {

	private SearchHotList mList;
	private final LayoutInflater mInflater;

	public SearchHotAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public void changeDataSet(SearchHotList list) {
		if (list == null) {
			mList = null;
		} else {
			// A copy keeps later edits to the caller's list from changing the rows until
			// changeDataSet is called again.
			mList = new SearchHotList();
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
		// A position past the end, or no list at all, gives null instead of an exception.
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
			// The inflated root must be a SearchHotkeyListItem for the cast and bind below to
			// work.
			view = mInflater.inflate(R.layout.search_hotkey_item, parent, false);
		}
		((SearchHotkeyListItem) view).bind(mList.get(position), position);
		return view;
	}
}
