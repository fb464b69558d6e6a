/*
 * Shows a pull-to-refresh list of articles whose titles contain a search key, fetched from the
 * cloud "Article" class. Construction inflates the layout and calls initView, which wires the
 * adapter and listeners and then starts the first search on a background thread. A pull-to-refresh
 * runs the same query again. Both paths clear mArticleList first, and searchArticle's callback
 * hands the results to fillData, which appends them and pushes the whole list into the adapter.
 * The isRefresh flag links onRefresh to stopRefresh, and a tap on a row opens the detail screen
 * for the matching entry in mArticleList.
 */
package com.soltarix.master.news.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.soltarix.master.R;
import com.soltarix.master.news.ArticleDetailActivity;
import com.soltarix.master.news.adapter.ArticleAdapter;
import com.soltarix.master.news.model.Article;
import com.soltarix.master.news.model.ArticleList;
import com.soltarix.master.utils.LogUtils;
import com.soltarix.master.view.XListView;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;

import java.util.List;

public class GameArticleView extends LinearLayout implements AdapterView.OnItemClickListener,XListView.IXListViewListener,AbsListView.OnScrollListener{
    private XListView list_view_article;
    private Context mContext;
    private ArticleAdapter mArticleAdapter;
    /**
     * Backing list shared by the search, fillData and onItemClick; the adapter is given this same
     * object, and tapped positions index into it.
     */
    private ArticleList mArticleList = new ArticleList();
    /**
     * Set only by onRefresh and reset by stopRefresh, so the first search started from initView
     * never touches the list's refresh indicator.
     */
    private boolean isRefresh = false;
    /**
     * Null when the view is built from XML, in which case every search ends at once without
     * querying.
     */
    private String keyWord;
    public GameArticleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        
        LayoutInflater.from(context).inflate(R.layout.game_article_view, this);
        initView();
    }
    
    public GameArticleView(Context context,String key) {
        super(context);
        mContext = context;
        
        LayoutInflater.from(context).inflate(R.layout.game_article_view, this);
        keyWord = key;
        initView();
    }
    
    /**
     * Runs the first query off the calling thread; the list is cleared first so results replace
     * earlier ones rather than extend them.
     */
    private void doSearch(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                mArticleList.clear();
                searchArticle(keyWord);
            }
        }).start();
    }
    
    /**
     * A null key (the view made from a layout) searches nothing.
     */
    private void searchArticle(String key){
            if (key == null) {
                stopRefresh();
                return;
            }
            // Query: up to 1000 rows whose title contains the key, newest pubDate first, read from
            // the network and falling back to the cache if the network fails.
            AVQuery<AVObject> query = new AVQuery<AVObject>("Article");
            query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
            query.whereContains("title", key.toString());
            query.setLimit(1000);
            query.orderByDescending("pubDate");
            query.findInBackground(new FindCallback<AVObject>() {
                @Override
                public void done(List<AVObject> avObjects, AVException e) {
                    // On success the rows go to fillData, which also ends the refresh; on error
                    // the refresh is stopped here so the indicator does not stay on.
                    if (e == null) {
                        LogUtils.d("文章", "avObjects size:"+avObjects.size());
                        fillData(avObjects);
                    } else {
                        stopRefresh();
                        Log.e("失败", "查询错误: " + e.getMessage());
                    }
                }
            });
    }

    /**
     * Converts each AVObject into an Article and appends it to mArticleList, then hands the whole
     * list to the adapter.
     */
    protected void fillData(List<AVObject> avObjects) {
        // Articles are collected in a local list and added to mArticleList in one step, so with 3
        // returned rows and an already cleared mArticleList the adapter receives exactly 3
        // entries.
        ArticleList articleList = new ArticleList();
        LogUtils.e("mArticleList", avObjects.size()+"size"+mArticleList.size());
        for (int i = 0;i<avObjects.size();i++){
            AVObject avObject = avObjects.get(i);
            Article article = new Article();
            LogUtils.e("mArticleList", avObjects.size()+"size1");
            article.setPhotoUrl(avObject.getString("articleIconURL"));
            article.setObjectId(avObject.getObjectId());
            article.setId(avObject.getInt("articleId"));
            article.setTitle(avObject.getString("title"));
            LogUtils.e("mArticleList", avObjects.size()+"size2");
            article.setPubDate(avObject.getDate("pubDate"));
            article.setUpdateTime(avObject.getUpdatedAt());
            LogUtils.e("mArticleList", avObjects.size()+"size3");
            article.setCreateTime(avObject.getCreatedAt());
            article.setArticleUrl(avObject.getString("articleURL"));
            article.setCommentNum(avObject.getInt("commentNum"));
            article.setContent(avObject.getString("content"));
            article.setRawContent(avObject.getString("rawContent"));
            articleList.add(article);
        }
        LogUtils.e("mArticleList", "size4");
        mArticleList.addAll(articleList);
        // The refresh is stopped only after the adapter has the new data.
        mArticleAdapter.changeDataSet(mArticleList);
        stopRefresh();
        LogUtils.e("mArticleList", "size5");
    }

    private void initView() {
        // The search is started last, after the adapter and listeners are in place, so the results
        // have an adapter to land in.
        list_view_article  = (XListView)findViewById(R.id.list_view_hot_key);
        mArticleAdapter = new ArticleAdapter(mContext);
        list_view_article.setCacheColorHint(Color.TRANSPARENT);
        list_view_article.setAdapter(mArticleAdapter);
        list_view_article.setFastScrollEnabled(false);

        list_view_article.setXListViewListener(this);
        list_view_article.setOnItemClickListener(this);
        list_view_article.setOnScrollListener(this);
        doSearch();
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * After the first search from doSearch this does nothing, because isRefresh is still false.
     */
    public void stopRefresh() {
        if (isRefresh) {
            // 代表如果是我主动触发的刷新才会停止刷新状态
            list_view_article.stopRefresh();
            isRefresh = false;
        }
    }
    /**
     * Unlike doSearch this prepares the query on the calling thread; the query itself still runs
     * in the background through findInBackground.
     */
    private void doRefresh() {
        mArticleList.clear();
        searchArticle(keyWord);
    }


    @Override
    public void onRefresh() {
        // isRefresh must be set before doRefresh, so that the stopRefresh reached from the query's
        // callback ends the indicator.
        isRefresh = true;
        doRefresh();
    }


    @Override
    public void onLoadMore() {
        
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // Positions are one higher than list indices: a tap at position 1 opens
        // mArticleList.get(0).
        mContext.startActivity(ArticleDetailActivity.createIntent(mContext,
                this.mArticleList.get(position-1)));
    }

}
