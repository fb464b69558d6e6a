package com.soltarix.master.news.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Footer of the search history list; SearchActivity clears the history when it is tapped.
 */
public class MySearchFooterView extends TextView {

	public MySearchFooterView(Context context) {
		super(context);
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
				getResources().getDisplayMetrics());
		setPadding(padding, padding, padding, padding);
		setGravity(Gravity.CENTER);
		setTextColor(0xff666666);
		setText("清除搜索记录");
	}
}
