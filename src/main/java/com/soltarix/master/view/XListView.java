package com.soltarix.master.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.soltarix.master.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * ListView with a pull-to-refresh header, its only header of its own (so list position 0 is never
 * a row). Pulling the header down past its full height and letting go calls onRefresh; the header
 * stays open until stopRefresh. It adds no footer and sets no scroll listener, so the caller's
 * footers and OnScrollListener work as on a plain ListView.
 */
public class XListView extends ListView {

    /** Finger movement is divided by this, so the header follows the pull with some resistance. */
    private static final float PULL_RESISTANCE = 1.8f;

    private LinearLayout mHeaderView;
    private View mHeaderContent;
    private ImageView mHeaderArrow;
    private View mHeaderProgress;
    private TextView mHeaderHint;
    private TextView mHeaderTime;

    private IXListViewListener mListener;
    private float mLastY = -1;
    private boolean mRefreshing;
    /** The content's full height (from the layout): pulling past it and letting go refreshes. */
    private int mThreshold;

    public XListView(Context context) {
        super(context);
        initHeader(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHeader(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initHeader(context);
    }

    private void initHeader(Context context) {
        // The header wraps its content, whose height is the part pulled into view: 0 at rest, so
        // only the content's bottom shows while the list is pulled.
        mHeaderView = new LinearLayout(context);
        mHeaderView.setGravity(Gravity.BOTTOM);
        LayoutInflater.from(context).inflate(R.layout.xlistview_header, mHeaderView);
        mHeaderView.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
        mThreshold = mHeaderContent.getLayoutParams().height;
        setHeaderHeight(0);
        mHeaderArrow = (ImageView) mHeaderView.findViewById(R.id.xlistview_header_arrow);
        mHeaderProgress = mHeaderView.findViewById(R.id.xlistview_header_progressbar);
        mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
        mHeaderTime = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
        addHeaderView(mHeaderView, null, false);
        showHint(R.string.xlistview_header_hint_normal);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    /**
     * Closes the header after a refresh and notes the time; does nothing when no refresh runs.
     */
    public void stopRefresh() {
        if (mRefreshing) {
            mRefreshing = false;
            mHeaderTime.setText(new SimpleDateFormat("HH:mm").format(new Date()));
            showHint(R.string.xlistview_header_hint_normal);
            setHeaderHeight(0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mLastY == -1) {
                    mLastY = ev.getRawY();
                }
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                int height = mHeaderContent.getLayoutParams().height;
                if (!mRefreshing && getFirstVisiblePosition() == 0 && (height > 0 || deltaY > 0)) {
                    setHeaderHeight((int) (height + deltaY / PULL_RESISTANCE));
                    showHint(isPastThreshold() ? R.string.xlistview_header_hint_ready
                            : R.string.xlistview_header_hint_normal);
                    setSelection(0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = -1;
                if (!mRefreshing && mHeaderContent.getLayoutParams().height > 0) {
                    if (isPastThreshold()) {
                        mRefreshing = true;
                        showHint(R.string.xlistview_header_hint_loading);
                        setHeaderHeight(getThreshold());
                        if (mListener != null) {
                            mListener.onRefresh();
                        }
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private int getThreshold() {
        return mThreshold;
    }

    private boolean isPastThreshold() {
        return mHeaderContent.getLayoutParams().height > getThreshold();
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = mHeaderContent.getLayoutParams();
        lp.height = Math.max(0, height);
        mHeaderContent.setLayoutParams(lp);
    }

    /**
     * The arrow points down while pulling, up once letting go would refresh, and gives way to the
     * progress bar during a refresh.
     */
    private void showHint(int hintRes) {
        mHeaderHint.setText(hintRes);
        boolean loading = hintRes == R.string.xlistview_header_hint_loading;
        mHeaderProgress.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
        mHeaderArrow.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
        mHeaderArrow.setRotation(hintRes == R.string.xlistview_header_hint_ready ? 180 : 0);
    }

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
