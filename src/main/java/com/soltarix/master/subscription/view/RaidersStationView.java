/*
 * Lists every Subscribe row that has subType 2 and is not marked androidStatus true, highest
 * priority first and then most recently updated. No login is required. The owner calls
 * doRequestAvosData, which runs a single query, builds the whole list in its callback and hands it
 * to the adapter once. Taps open the article list or the web view according to each row's subType
 * and contentType.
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

public class RaidersStationView extends LinearLayout implements AdapterView.OnItemClickListener {

    private ListView mListView;
    private SubscribeAdapter mAdapter;

    private Context mContext;

    public RaidersStationView(Context context) {
        super(context);
        mContext = context;
        // Inflating with this as root attaches the layout's children to this view, so initView can
        // find the list inside it.
        LayoutInflater.from(context).inflate(R.layout.raiders_station, this);
        initView();
    }

    public RaidersStationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.raiders_station, this);
        initView();
    }

    private void initView(){
        mListView = (ListView) findViewById(R.id.my_subscription_listview);
        mListView.setOnItemClickListener(this);
        // Tag 1 is passed through to each row's bind call.
        mAdapter = new SubscribeAdapter(getContext(), 1);
        mListView.setAdapter(mAdapter);
    }

    public void doRequestAvosData() {
        // A fresh list on each call, so a reload replaces the previous rows rather than adding to
        // them.
        final SubscribeList mSubscribeList = new SubscribeList();
        AVQuery<AVObject> query = new AVQuery<AVObject>("Subscribe");
        // whereNotEqualTo leaves out rows whose androidStatus is true.
        query.whereEqualTo("subType", 2)
          .whereNotEqualTo("androidStatus", true);
        // addDescendingOrder adds updatedAt as a tie-breaker after priority instead of replacing
        // it.
        query.orderByDescending("priority").addDescendingOrder("updatedAt");
        // Tries the server first and falls back to the local query cache if the network request
        // fails.
        query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
        query.findInBackground(new FindCallback<AVObject>() {
            @Override
            public void done(List<AVObject> avObjects, AVException e) {
                if (e == null) {
                    Log.d("成功专题", "查询到" + avObjects.size() + " 条符合条件的数据");
                    // Rows are kept in query order, so the list shows the sort set above.
                    for(int i = 0; i < avObjects.size(); ++i){
                        AVObject avobj = avObjects.get(i);
                        String id = avobj.getObjectId();
                        String title = (String) avobj.get("subtitle");
                        String imageUrl = (String) avobj.get("subicon");
                        int subType = (Integer) avobj.get("subType");
                        String siteUrl = (String) avobj.get("siteUrl");
                        int contentType = avobj.getInt("contentType");
                        int typeId = avobj.getInt("typeId");
                        int tagId = avobj.getInt("tagId");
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
                    // Called once, after all rows are added; an empty result gives an empty list.
                    mAdapter.changeDataSet(mSubscribeList);
                    LogUtils.e("查询: ", "结果" + mSubscribeList.size());
                } else {
                    // On failure the error is only logged, and the adapter keeps its current rows.
                    Log.d("失败专题", "查询错误: " + e.getMessage());
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The adapter inflates rows from subscribe_item; each row is cast back here to reach its
        // Subscribe.
        SubscribeItem item = (SubscribeItem)v;
        Subscribe obj = item.getSubscribe();
        int type = obj.getSubType();
        // Because the query keeps only subType 2, rows from this view take the web-view branch;
        // the subType 1 branch routes by contentType as in MySubscriptionView.
        if(type == 1){
            int contentType = obj.getContentType();
            if(contentType == 3){
                int tagId = obj.getTagId();
                getContext().startActivity(SubsArticleActivity.createIntent(getContext(),
                        contentType, tagId, obj.getTitle()));
            }else if(contentType == 1){
                int typeId = obj.getTypeId();
                getContext().startActivity(SubsArticleActivity.createIntent(getContext(),
                        contentType, typeId, obj.getTitle()));
            }

        }else if(type == 2){
            getContext().startActivity(WebViewActivity.createIntent(getContext(), obj.getSiteUrl(), obj.getTitle()));
        }
    }
}
