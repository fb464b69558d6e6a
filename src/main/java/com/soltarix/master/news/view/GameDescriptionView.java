/*
 * Displays one game's details: a title image, name and text fields, a swipeable pager of
 * screenshots and a download button. The constructors inflate the layout and look up the children,
 * but nothing is shown until setSearchGameItem supplies an item. setData then fills the texts,
 * builds one GameDescriptionImageView page per screenshot URL into listViews, and wraps that list
 * in the pager adapter. It then adds a DownLoadButton, taking the link from the item's instruction
 * or, when that is empty, from its url array. The inner adapter serves the views in listViews
 * directly, using each view as its own page key.
 */
package com.soltarix.master.news.view;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltarix.master.AppConfig;
import com.soltarix.master.R;
import com.soltarix.master.news.model.SearchGameItem;
import com.soltarix.master.utils.ApplicationUtils;
import com.soltarix.master.utils.LogUtils;
import com.soltarix.master.utils.StringUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class GameDescriptionView extends LinearLayout{
    private Context mContext;
    private LinearLayout linear_hscroll_download_button;
    private ImageView image_appdescrib_title;
    private TextView gameName,gameType,gameNetType,gameTip,gameIntro;
    private SearchGameItem mItem;
    /**
     * Pager pages; setImage fills this list before initViewPager wraps the same list in the
     * adapter.
     */
    private List<View> listViews = new ArrayList<View>();
    private ViewPagerAdapter mPagerAdapter;
    private ViewPager mViewPager;
    private View line;
    private ApplicationUtils.AnimateFirstDisplayListener animateFirstListener 
        = new ApplicationUtils.AnimateFirstDisplayListener();
    public GameDescriptionView(Context context) {
        super(context);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.game_appdescrip_view,this);
        initView();
    }
    
    public GameDescriptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.game_appdescrip_view,this);
        initView();
    }

    public void setSearchGameItem(SearchGameItem i){
        mItem = i;
        setData();
    }
    
    private void initVar(){

    }
    

    
    /**
     * Created only after setImage has added the pages, and it opens on the first page.
     */
    private void initViewPager() {
        mPagerAdapter = new ViewPagerAdapter(listViews);
        mViewPager = (ViewPager) findViewById(R.id.duplicate_view_pager);
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setCurrentItem(0);
    }
    
    /**
     * imageUrls is a JSON array of strings with one pager page per entry. A null or empty value
     * hides line.
     */
    private void setImage(String imageUrls){
        if (StringUtils.isEmpty(imageUrls)){
            line.setVisibility(View.GONE);
        } else {
            // Each array entry is cast to String; malformed JSON or a non-string entry is caught,
            // and any pages added before the failure are kept.
            try {
                JSONArray jsonPostArray = new JSONArray(imageUrls);
                for (int i = 0; i < jsonPostArray.length(); i++) {
                    listViews.add(new GameDescriptionImageView(mContext, (String) 
                            jsonPostArray.get(i)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Runs on both branches, so an item without images still gets a pager, with zero pages.
        initViewPager();
    }
    
    private void downLoad(String url){
        // Each call adds one more button to the horizontal container; setData calls it at most
        // once per item.
        linear_hscroll_download_button.addView(new DownLoadButton(mContext,url));
    }
    
    private void initView(){
        linear_hscroll_download_button = (LinearLayout)findViewById(R.id.linear_hscroll_download_button);
        image_appdescrib_title = (ImageView)findViewById(R.id.image_appdescrib_title);
        gameName = (TextView)findViewById(R.id.gameName);
        gameType = (TextView)findViewById(R.id.gametype);
        line = findViewById(R.id.line);
        gameTip = (TextView)findViewById(R.id.gametip);
        gameIntro = (TextView)findViewById(R.id.gameintro);
        gameNetType = (TextView)findViewById(R.id.gamesize);
    }
    
    /**
     * Needs mItem to be set, which setSearchGameItem does just before calling this.
     */
    private void setData(){
        ImageLoader.getInstance().displayImage(mItem.getThumb(), 
                image_appdescrib_title,AppConfig.getDisplayImageOptionscicle(25),
                animateFirstListener);
        gameName.setText(mItem.getName());
        gameType.setText(mItem.getFirstTid());
        gameNetType.setText(mItem.getEnName());
        gameIntro.setText(mItem.getIntro());
        setImage(mItem.getImgUrl());
        LogUtils.e("url", mItem.getInstruction()+"url"+mItem.getEnName());
        // A non-empty instruction wins over url: with both set, only the instruction link gets a
        // button, and with neither set, no button is added.
        if (mItem.getInstruction()!=null && !mItem.getInstruction().equals("")){
            downLoad(mItem.getInstruction());
            LogUtils.e("downurl", "download"+mItem.getInstruction()+"dd");
        } else if (mItem.getUrl()!=null && !mItem.getUrl().equals("")){
            try {
                // url holds a JSON array, and only its first non-empty entry gets a button.
                JSONArray jsonPostArray = new JSONArray(mItem.getUrl());
                for (int i = 0; i < jsonPostArray.length(); i++) {
                    String url = (String) jsonPostArray.get(i);
                    // For the array ["", "a", "b"] the empty entry is skipped and the button uses
                    // "a".
                    if (url!=null && !url.equals("")){
                        downLoad(url);
                        LogUtils.e("downurl", "download"+url+"down");
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Adapter over a fixed list of views: each page is the View itself, added to the container on
     * instantiate and removed on destroy.
     */
    private class ViewPagerAdapter extends PagerAdapter {
        private List<View> mListView;

        private ViewPagerAdapter(List<View> list) {
            mListView = list;
        }

        @Override
        public int getCount() {
            return mListView.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            try {
                ((ViewGroup) container).addView(mListView.get(position), 0);
                return mListView.get(position);
            } catch (Exception ex) {
                // 异常后 返回null
                return null;

            }
        }

        @Override
        public int getItemPosition(Object object){  
            // Reporting POSITION_NONE makes ViewPager treat every page as gone on
            // notifyDataSetChanged, so all pages are rebuilt.
            return POSITION_NONE;
        }
        
        @Override
        public void destroyItem(View container, int position, Object object) {
            try {
                ((ViewGroup) container).removeView(mListView.get(position));
            } catch (Exception ex) {

            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // An identity check is enough because instantiateItem returns the page view itself as
            // the key.
            return view == object;
        }

        @Override
        public void finishUpdate(View container) {

        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            // No adapter state is saved, and restoreState reads nothing.
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }
}
