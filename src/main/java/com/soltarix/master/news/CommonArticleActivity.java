/*
 * Lists the articles of one category, tag or author in pages of twenty, newest pubDate first, and
 * opens an article's detail screen on tap. The type and enName extras pick an inner query on
 * ArticleType, ArticleTag or ArticleAuthor. The outer Article query keeps only articles whose
 * matching pointer field falls in that inner result. Each page is converted into Article objects
 * in fillData, which replaces or extends mNewInfoList depending on allRefresh and then refreshes
 * the adapter on the UI thread. A pull refresh reloads from offset zero, and stopping the scroll
 * at the bottom requests the next page, using the list's current size as the offset.
 */
package com.soltarix.master.news;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.soltarix.master.BaseFragmentActivity;
import com.soltarix.master.R;
import com.soltarix.master.news.adapter.ArticleAdapter;
import com.soltarix.master.news.model.Article;
import com.soltarix.master.news.model.ArticleList;
import com.soltarix.master.utils.ApplicationUtils;
import com.soltarix.master.utils.LogUtils;
import com.soltarix.master.view.BaseToast;
import com.soltarix.master.view.LoadDataView;
import com.soltarix.master.view.TopBarView;
import com.soltarix.master.view.XListView;
import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;

import java.util.List;
import java.util.regex.Pattern;

/**
 * 文章列表，可按作者、标签、分类查询<br>
 * 文章发布时间取字段pubDate
 */
public class CommonArticleActivity extends BaseFragmentActivity implements
        AdapterView.OnItemClickListener, XListView.IXListViewListener,
        AbsListView.OnScrollListener {

    private static final String TAG = CommonArticleActivity.class.getSimpleName();

    private XListView mListView;
    private TopBarView mTopBarView;
    private ArticleAdapter mAdapter;

    /**
     * Everything shown so far; its size is the offset of the next page.
     */
    private ArticleList mNewInfoList = new ArticleList();// 主数据源
    private String type;// 类型，分类category、标签tag、作者author
    private String enName;// 各个类型详细标记

    private boolean isLoadingMore = false;// 正在加载更多数据
    /**
     * True makes the next fillData replace the list; onRefresh sets it and fillData clears it
     * after each page.
     */
    private boolean allRefresh = true;// 初始化为重新加载状态，还是加载下一页
    /**
     * Set when a page comes back empty; it stops bottom scrolls from requesting more pages.
     */
    private boolean noMoreData = false;// 没有更多数据标识
    private ImageView detail_loading;

    @Override
    public void onPause() {
        super.onPause();
        AVAnalytics.onFragmentEnd("article-fragment");
    }

    private void initData() {
        queryData(0);
    }

    /**
     * 配置标题栏
     */
    private void initTopBar() {
        mTopBarView = getTopBarView();// 获取topbar
        mTopBarView.setMode(1);// 设置样式
        mTopBarView.setVisibility(View.VISIBLE);

        mTopBarView.setBackButton(R.drawable.back_icon_state,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
        mTopBarView.setTitle("文章列表");
    }

    /**
     * 分作者、标签、分类进行分页查询
     *
     * @param offset 跳过的条数
     */
    private void queryData(int offset) {
        AVQuery<AVObject> query = new AVQuery<>("Article");
        query.include("type").include("author").include("tag");
        AVQuery<AVObject> innerQuery;
        // Any type other than these three throws, so callers must pass category, tag or author
        // through createIntent.
        if (type.equals("category")) {
            innerQuery = AVQuery.getQuery("ArticleType");
            // The whole enName, whatever its case, and not names that only contain it.
            innerQuery.whereMatches("enName", "^" + Pattern.quote(enName) + "$", "i");
            query.whereMatchesQuery("category", innerQuery);
        } else if (type.equals("tag")) {
            innerQuery = AVQuery.getQuery("ArticleTag");
            innerQuery.whereMatches("enName", "^" + Pattern.quote(enName) + "$", "i");
            query.whereMatchesQuery("tag", innerQuery);
        } else if (type.equals("author")) {
            innerQuery = AVQuery.getQuery("ArticleAuthor");
            innerQuery.whereMatches("enName", "^" + Pattern.quote(enName) + "$", "i");
            query.whereMatchesQuery("author", innerQuery);
        } else {
            throw new IllegalArgumentException("type is one of [category,tag,author]");
        }
        // 只从网络获取数据
        query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ONLY);
        query.limit(20);
        // With twenty rows per page, an offset of 40 returns the third page.
        query.skip(offset);
        // 降序显示时间最靠近现在的
        query.orderByDescending("pubDate");
        query.findInBackground(new FindCallback<AVObject>() {
            public void done(List<AVObject> avObjects, AVException e) {
                // The loading image is hidden on every outcome: a filled page, an empty page or an
                // error.
                detail_loading.setVisibility(View.GONE);
                if (e == null) {
                    if (avObjects != null && !avObjects.isEmpty()) {
                        LogUtils.d(TAG, "avObjects size:" + avObjects.size());
                        fillData(avObjects);
                    } else {
                        // An empty page is the end of the list.
                        noMoreData = true;
                        isLoadingMore = false;
                        mListView.stopRefresh();
                        if (mLoadMoreView != null) {
                            mListView.removeFooterView(mLoadMoreView);
                        }
                    }
                } else {
                    isLoadingMore = false;
                    mListView.stopRefresh();
                    showToast("网络异常");
                    LogUtils.e(TAG, "查询错误: " + e.getMessage());
                }
            }
        });
    }

    /**
     * 将查询结果转为文章并刷新界面
     *
     * @param avObjects 查询结果
     */
    protected void fillData(List<AVObject> avObjects) {
        isLoadingMore = false;
        // On a refresh the old rows are dropped before the new page is appended, so the list
        // restarts at the first page.
        if (allRefresh) {
            mNewInfoList.clear();
        }
        // 构造pojo对象
        ArticleList articleList = new ArticleList();
        for (int i = 0; i < avObjects.size(); i++) {
            AVObject avObject = avObjects.get(i);
            Article article = new Article();
            article.setPhotoUrl(avObject.getString("articleIconURL"));
            article.setObjectId(avObject.getObjectId());
            article.setId(avObject.getInt("articleId"));
            article.setTitle(avObject.getString("title"));
            article.setPubDate(avObject.getDate("pubDate"));
            article.setUpdateTime(avObject.getUpdatedAt());
            article.setCreateTime(avObject.getCreatedAt());
            article.setArticleUrl(avObject.getString("articleURL"));
            article.setCommentNum(avObject.getInt("commentNum"));
            article.setContent(avObject.getString("content"));
            article.setRawContent(avObject.getString("rawContent"));
            // The type is an included pointer; an article without one leaves its type id unset.
            AVObject typeObject = avObject.getAVObject("type");
            if (typeObject != null) {
                article.setTypeId(typeObject.getInt("tid"));
            }
            articleList.add(article);
        }

        // 合并,然后展示
        mNewInfoList.addAll(articleList);

        // Later pages append until onRefresh sets the flag again.
        allRefresh = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mListView.stopRefresh();
                // The footer check runs after the list grows, so a first page of ten or more
                // articles adds it.
                addFootViewIfNeed();
                mAdapter.changeDataSet(mNewInfoList);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newschannel_fragment);
        enName = getIntent().getStringExtra("enName");
        type = getIntent().getStringExtra("type");
        mListView = (XListView) findViewById(R.id.listview);
        mAdapter = new ArticleAdapter(getContext());
        mListView.setAdapter(mAdapter);

        mListView.setFastScrollEnabled(false);
        mListView.setXListViewListener(this);
        mListView.setOnItemClickListener(this);// 监听点击事件
        mListView.setOnScrollListener(this);// 监听滚动事件
        // The adapter starts with the empty list, so the view has a data set before the first
        // query returns.
        mAdapter.changeDataSet(mNewInfoList);
        detail_loading = (ImageView) findViewById(R.id.detail_loading);

        // init 控件
        initTopBar();
        // The query runs in the background, so the footer call below finds an empty list and adds
        // nothing; fillData adds the footer once ten or more articles arrive.
        initData();
        // 数据足够时在底部添加加载更多视图
        addFootViewIfNeed();
    }

    @Override
    public void onResume() {
        super.onResume();
        AnimationDrawable animationDrawable = (AnimationDrawable) detail_loading
                .getDrawable();
        // The animation is restarted on each resume, and the image is hidden once a query answers.
        animationDrawable.start();
        // Paired with onFragmentEnd in onPause under the same name.
        AVAnalytics.onFragmentStart("article-fragment");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        LogUtils.d(TAG, "onItemClick position:" + position);
        // Header rows shift positions. With one header, position 1 is article 0, and the footer
        // row's index equals the list size, so it is ignored.
        int index = position - mListView.getHeaderViewsCount();
        // 点击头部或底部加载更多视图时不跳转
        if (index < 0 || index >= mNewInfoList.size()) {
            return;
        }
        startActivity(ArticleDetailActivity.createIntent(getContext(), mNewInfoList
                .get(index)));
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // 下拉到空闲是，且最后一个item的数等于数据的总数时，进行更新
        if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                && (view.getLastVisiblePosition() == (view.getCount() - 1))) {
            if (!ApplicationUtils.isNetworkAvailable(getContext())) {
                BaseToast.makeText(getContext(), "请检查网络!", Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            if (noMoreData) {
                return;// 没有更多数据就不再加载更多
            }
            // 滑至底部后自动加载，判断listview已经停止滚动并且最后可视的条目等于adapter的条目
            if (mLoadMoreView != null) {
                mLoadMoreView.doRefresh();
            }
            // Only one page request runs at a time; the flag is cleared in fillData or in the
            // query callback.
            if (!isLoadingMore) {
                loadMoreNetData();
            }

        }
    }

    /**
     * listview滚动监听
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {

    }

    /**
     * 加载下一页，每次请求获取20条数据
     */
    private void loadMoreNetData() {
        // The offset is the number of articles already shown, for example 20 after the first page.
        isLoadingMore = true;
        allRefresh = false;
        queryData(mNewInfoList.size());
    }

    /**
     * 底部加载更多view字段
     */
    private LoadDataView mLoadMoreView;// 底部加载更多视图，可能加数据前加，也可能加载完毕移除


    /**
     * 是否需要在底部添加一个加载更多view
     */
    private void addFootViewIfNeed() {
        // The footer is added only once, only while more pages may exist, and only when at least
        // ten articles are shown.
        if (!(noMoreData == true)
                && !(mListView.getFooterViewsCount() > 0) && mNewInfoList.size() >= 10) {
            mLoadMoreView = new LoadDataView(getContext());
            mListView.addFooterView(mLoadMoreView);
        }
    }

    @Override
    public void onRefresh() {
        // Makes the next fillData replace the list rather than append to it.
        allRefresh = true;
        queryData(0);
    }

    @Override
    public void onLoadMore() {

    }

    /**
     * The type must be category, tag or author, and enName is matched against the whole enName
     * field of that kind, ignoring case.
     */
    public static Intent createIntent(Context context, String type, String enName) {
        Intent intent = new Intent(context, CommonArticleActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("enName", enName);
        return intent;
    }
}
