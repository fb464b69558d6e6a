/*
 * Shows a first-launch guide as a full-screen ViewPager of image pages with a row of indicator
 * dots. Each page change calls showPage, which lights the matching dot and shows the "go" button
 * only on the last page. Pressing that button or back both end in finishGuide, which sets the
 * AppConfig flag and closes the activity.
 */
package com.soltarix.master;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * First-launch guide: swipes through the guide pages; "go" on the last page, or back, marks the
 * guide as seen so MainActivity no longer opens it.
 */
public class GuideActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * One page and one dot per drawable; the number of both, and the index of the last page,
     * follow from this array's length.
     */
    private static final int[] PAGES = {R.drawable.yindao1, R.drawable.yindao2, R.drawable.yindao3};

    private ViewPager mViewPager;
    private LinearLayout mDotGroup;
    private ImageView[] mDots;
    private View mGoButton;

    public static Intent createIntent(Context context) {
        return new Intent(context, GuideActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_guide);
        getTopBarView().setVisibility(View.GONE);
        initView();
    }

    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mDotGroup = (LinearLayout) findViewById(R.id.viewGroup);
        mGoButton = findViewById(R.id.go);
        mGoButton.setOnClickListener(this);

        // All pages are built once here and kept. instantiateItem adds the same view object again
        // each time, so isViewFromObject can compare by identity.
        final View[] pages = new View[PAGES.length];
        mDots = new ImageView[PAGES.length];
        for (int i = 0; i < PAGES.length; i++) {
            ImageView page = new ImageView(this);
            page.setScaleType(ImageView.ScaleType.FIT_XY);
            page.setImageResource(PAGES[i]);
            pages[i] = page;
            mDots[i] = new ImageView(this);
            // Padding is in raw pixels, not dp.
            mDots[i].setPadding(5, 0, 5, 0);
            mDotGroup.addView(mDots[i]);
        }
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages[position]);
                return pages[position];
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // The view must be removed here. Otherwise adding it again in instantiateItem
                // would fail, because it would still have a parent.
                container.removeView((View) object);
            }
        });
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
        // The listener does not fire for the first page, so the dots and the button are set for
        // page 0 directly.
        showPage(0);
    }

    /**
     * Lights the dot of the page shown; "go" shows only on the last page.
     */
    private void showPage(int position) {
        for (int i = 0; i < mDots.length; i++) {
            mDots[i].setImageResource(i == position ? R.drawable.yuandian_on : R.drawable.yuandian);
        }
        // With three drawables the last position is 2, so "go" shows on the third page only.
        mGoButton.setVisibility(position == mDots.length - 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        finishGuide();
    }

    @Override
    public void onBackPressed() {
        // super is not called; finishGuide closes the activity instead, so leaving by back also
        // sets the flag.
        finishGuide();
    }

    private void finishGuide() {
        AppConfig.setFristInstall(true);
        finish();
    }
}
