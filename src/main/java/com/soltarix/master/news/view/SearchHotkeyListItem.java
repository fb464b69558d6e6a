/*
 * Shows one popular search term and, when tapped, opens the search results screen for that term.
 */
package com.soltarix.master.news.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltarix.master.R;
import com.soltarix.master.news.SearchResultActivity;
import com.soltarix.master.news.model.SearchHotItem;

public class SearchHotkeyListItem extends LinearLayout implements View.OnClickListener {

    private TextView txtName;
    private RelativeLayout relay_search;
    private SearchHotItem mItem;
    private int mPosition;
    public SearchHotkeyListItem(Context context) {
        super(context);
    }

    public SearchHotkeyListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Children and the click listener are set up only after inflation, so the layout must
        // contain txt_name and relay_search.
        initView();
    }


    private void initView() {
        txtName = (TextView) findViewById(R.id.txt_name);
        relay_search = (RelativeLayout)findViewById(R.id.relay_search);
        relay_search.setOnClickListener(this);
    }


    public void bind(SearchHotItem item, int position) {
        mItem = item;
        mPosition = position;
        displayData();
    }


    private void displayData() {
        txtName.setText(mItem.getGameName());
    }

    @Override
    public void onClick(View view) {
        // The item must be bound before a tap, since the keyword extra is read from it; the
        // results screen gets the game name under "keyword".
        if(view == relay_search){
            Intent intent = new Intent();
            intent.putExtra("keyword", mItem.getGameName());
            intent.setClass(getContext(), SearchResultActivity.class);
            getContext().startActivity(intent);
        }
    }

}
