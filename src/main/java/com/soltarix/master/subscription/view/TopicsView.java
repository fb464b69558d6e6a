/*
 * Shows the list of topics fetched from the Subscribe class and opens the matching screen when one
 * is tapped. Both constructors inflate the layout into this view and attach a SubscribeAdapter to
 * its list, and doRequestAvosData must then be called to fill it. Each fetched row becomes a
 * Subscribe bean. A tap reads the bean back from the tapped SubscribeItem and chooses between an
 * article list and a web page.
 */
package com.soltarix.master.subscription.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.soltarix.master.R;
import com.soltarix.master.subscription.SubsArticleActivity;
import com.soltarix.master.subscription.WebViewActivity;
import com.soltarix.master.subscription.adapter.SubscribeAdapter;
import com.soltarix.master.subscription.model.Subscribe;
import com.soltarix.master.subscription.model.SubscribeList;
import com.soltarix.master.utils.LogUtils;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;

import java.util.List;

public class TopicsView extends LinearLayout implements AdapterView.OnItemClickListener {
    private SubscribeAdapter mAdapter;
    private ListView mListView;
    private Context mContext;

    public TopicsView(Context context) {
        super(context);
        mContext = context;
        // Inflating with this view as the root attaches the layout's children directly, so
        // initView can find the list straight afterwards.
        LayoutInflater.from(context).inflate(R.layout.topics_view, this);
        initView();
    }

    public TopicsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.topics_view, this);
        initView();
    }

    private void initView() {
        mListView = (ListView) findViewById(R.id.my_subscription_listview);
        mListView.setOnItemClickListener(this);
        // The adapter starts empty, and rows appear only once doRequestAvosData's query completes.
        mAdapter = new SubscribeAdapter(getContext(), 1);
        mListView.setAdapter(mAdapter);
    }

    public void doRequestAvosData() {//调用Avos api获取专题列表数据
        final SubscribeList mSubscribeList = new SubscribeList();
        AVQuery<AVObject> query = new AVQuery<>("Subscribe");
        // Keeps topics with subType 1 whose androidStatus is not true. They are sorted by
        // priority, highest first, and among equal priorities the most recently updated comes
        // first.
        query.whereEqualTo("subType", 1)
                .whereNotEqualTo("androidStatus", true);
        query.orderByDescending("priority")
                .addDescendingOrder("updatedAt");
        // NETWORK_ELSE_CACHE lets a failed network request fall back to a cached result.
        query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
        query.findInBackground(new FindCallback<AVObject>() {
            public void done(List<AVObject> avObjects, AVException e) {
                if (e == null) {
                    Log.d("成功专题", "查询到" + avObjects.size() + " 条符合条件的数据");
                    for (int i = 0; i < avObjects.size(); i++) {
                        AVObject avobj = avObjects.get(i);
                        String id = avobj.getObjectId();
                        String title = (String) avobj.get("subtitle");
                        String imageUrl = (String) avobj.get("subicon");
                        int subType = (Integer) avobj.get("subType"); //1-专题，2-网页
                        String siteUrl = (String) avobj.get("siteUrl");
                        int contentType = avobj.getInt("contentType"); //笔记的类型
                        int typeId = avobj.getInt("typeId");  //类型Id
                        int tagId = avobj.getInt("tagId");  //标签Id

                        Subscribe bean = new Subscribe();
                        bean.setId(id);
                        bean.setTitle(title);
                        bean.setSubType(subType);
                        bean.setThumbnailUrl(imageUrl);
                        bean.setSiteUrl(siteUrl);
                        bean.setContentType(contentType);
                        bean.setTypeId(typeId);
                        bean.setTagId(tagId);
                        mSubscribeList.add(bean);
                        LogUtils.e("查询: ", "加入" + mSubscribeList.size());
                    }
                    // The whole list is handed to the adapter at once after the loop. On a query
                    // error the adapter keeps its earlier data.
                    mAdapter.changeDataSet(mSubscribeList);
                    LogUtils.e("查询: ", "结果" + mSubscribeList.size());
                } else {
                    Log.d("失败专题", "查询错误: " + e.getMessage());
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The topic is read from the tapped view rather than from the adapter, so every row view
        // must be a SubscribeItem that has already been bound.
        SubscribeItem item = (SubscribeItem) v;
        Subscribe obj = item.getSubscribe();
        int type = obj.getSubType();
        if (type == 1) {  //专题
            int contentType = obj.getContentType();// 笔记类型
            int itemId;
            // contentType 3 opens articles by tag id and contentType 1 by type id; any other
            // content type opens nothing. Example: contentType 1 with typeId 7 starts
            // SubsArticleActivity with 1, 7 and the title.
            if (contentType == 3) {
                itemId = obj.getTagId();
                getContext().startActivity(SubsArticleActivity.createIntent(getContext(), contentType, itemId, obj.getTitle()));
            } else if (contentType == 1) {
                itemId = obj.getTypeId();
                getContext().startActivity(SubsArticleActivity.createIntent(getContext(), contentType, itemId, obj.getTitle()));
            }

        } else if (type == 2) { // 网页
            // Web topics open their siteUrl in WebViewActivity, with the title passed along.
            getContext().startActivity(WebViewActivity.createIntent(getContext(), obj.getSiteUrl(), obj.getTitle()));
        }
    }
}
