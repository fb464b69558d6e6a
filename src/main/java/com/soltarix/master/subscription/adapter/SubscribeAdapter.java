/*
 * Feeds a SubscribeList to a ListView as SubscribeItem rows. changeDataSet keeps the caller's list
 * by reference and redraws, so a caller can keep appending to the same list and call it again;
 * before the first call the adapter reports no rows. Rows reuse convertView and are rebound on
 * each getView, and a row is unbound when it moves to the scrap heap.
 */
package com.soltarix.master.subscription.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.soltarix.master.R;
import com.soltarix.master.subscription.model.SubscribeList;
import com.soltarix.master.subscription.view.SubscribeItem;

public class SubscribeAdapter extends BaseAdapter implements AbsListView.RecyclerListener{

    private final LayoutInflater mInflater;
    private SubscribeList mSubscribeList;
    private Context mContext;
    /**
     * Passed unchanged to every row's bind call.
     */
    private int mTag;

    public SubscribeAdapter(Context context, int tag) {
        mContext = context;
        mTag = tag;
        mInflater = LayoutInflater.from(context);

    }

    public void changeDataSet(SubscribeList subscribeList){
        initListData(subscribeList);
        notifyDataSetChanged();
    }

    private void initListData(SubscribeList subscribeList){
        // Keeps the reference, not a copy, so later additions by the caller show up on the next
        // redraw.
        mSubscribeList = subscribeList;
    }

    @Override
    public int getCount() {
        return mSubscribeList != null ? mSubscribeList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Positions past the end return null instead of throwing.
        return mSubscribeList != null && position < mSubscribeList.size() ? mSubscribeList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the item's hashCode, or 0 for positions past the end.
        return mSubscribeList != null && position < mSubscribeList.size() ? mSubscribeList.get(position).hashCode() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        if (convertView == null) {
            v = newView(position, parent);
        } else {
            v = convertView;
        }
        bindView(v, position);
        return v;
    }

    private void bindView(View view, final int position) {
        // A view that isn't a SubscribeItem is returned without data.
        if (view instanceof SubscribeItem) {
            SubscribeItem item = (SubscribeItem) view;
            item.bind(mSubscribeList.get(position), position, mTag);
        }
    }

    private View newView(int position, ViewGroup parent) {
        return mInflater.inflate(R.layout.subscribe_item, parent, false);
    }

	@Override
	public void onMovedToScrapHeap(View view) {

	  if (view instanceof SubscribeItem) {
	        SubscribeItem item = (SubscribeItem)view;
	        item.unbind();
	    }
	}
}
