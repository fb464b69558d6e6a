package com.soltarix.master.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The search result's game list, declared in its layout. Its rows, a tip row between the found
 * and the recommended games included, come from the adapter as in a plain ListView.
 */
public class PinnedSectionListView extends ListView {

    public PinnedSectionListView(Context context) {
        super(context);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedSectionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
