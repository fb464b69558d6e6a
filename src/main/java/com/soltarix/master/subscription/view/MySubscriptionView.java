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
import com.soltarix.master.utils.PreferencesUtil;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Self-contained view of the user's subscriptions. Nothing loads until the owner calls
 * doRequestAvosData.
 */
public class MySubscriptionView extends LinearLayout implements AdapterView.OnItemClickListener {

    private ListView mListView;
    private SubscribeAdapter mAdapter;

    private Context mContext;

    public MySubscriptionView(Context context) {
        super(context);
        mContext = context;
        // Attaching the layout to this view is what lets findViewById in initView find the list.
        LayoutInflater.from(context).inflate(R.layout.my_subscription_view, this);
        initView();
    }

    /**
     * The XML constructor repeats the same setup, so the view works whether it is built in code or
     * inflated.
     */
    public MySubscriptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.my_subscription_view, this);
        initView();
    }

    private void initView(){
        mListView = (ListView) findViewById(R.id.my_subscription_listview);
        mListView.setOnItemClickListener(this);
        // Tag 1 is passed to each row's bind call, unlike the 0 used by SubscriptionFragment.
        mAdapter = new SubscribeAdapter(getContext(), 1);
        mListView.setAdapter(mAdapter);

    }

    /**
     * Same two-stage fetch as SubscriptionFragment, but ids are not recorded in AppConfig.
     * Logged-out users get no request, and the list keeps its old contents.
     */
    public void doRequestAvosData() {
        boolean mIslogin = PreferencesUtil.getIsLoginedByPreferences();
        if (mIslogin) {
            AVUser mUser = AVUser.getCurrentUser();
            if (mUser != null) {
                // A new list per call. Each inner callback adds to it and refreshes the adapter,
                // so rows appear in reply order.
                final SubscribeList mSubscribeList = new SubscribeList();
                AVQuery<AVObject> query = new AVQuery<AVObject>("UserSubscribe");
                query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
                query.orderByDescending("updatedAt");
                query.whereEqualTo("user", mUser);
                // Only the user's most recently updated UserSubscribe row is read.
                query.setLimit(1);
                query.findInBackground(new FindCallback<AVObject>() {
                    @Override
                    public void done(List<AVObject> avObjects, AVException e) {

                        if (e == null) {
                            // A missing row or an empty "subscribes" field clears the list.
                            List<AVObject> idList = avObjects.isEmpty() ? null : (ArrayList<AVObject>)avObjects.get(0).get("subscribes");
                            if(idList == null || idList.isEmpty()){
                                mAdapter.changeDataSet(mSubscribeList);
                            }else{
                                // Sends one network request per subscribed id.
                                for(int j = 0; j<idList.size(); ++j){
                                    AVObject s = idList.get(j);
                                    String mObjectId = s.getObjectId();

                                    AVQuery<AVObject> query = new AVQuery<AVObject>("Subscribe");
                                    query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
                                    query.orderByDescending("priority").orderByDescending("updatedAt");
                                    query.whereEqualTo("objectId", mObjectId);
                                    query.findInBackground(new FindCallback<AVObject>() {
                                        @Override
                                        public void done(List<AVObject> avObjects, AVException e) {

                                            if (e == null) {
                                                // An empty result adds no row but still refreshes
                                                // the adapter.
                                                if(avObjects != null && !avObjects.isEmpty()) {
                                                    AVObject avobj = avObjects.get(0);
                                                    String id = avobj.getObjectId();
                                                    String title = (String) avobj.get("subtitle");
                                                    String imageUrl = (String) avobj.get("subicon");
                                                    // Unboxing throws if the object has no subType.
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
                                                }
                                                mAdapter.changeDataSet(mSubscribeList);

                                            } else {
                                                // One failed lookup only drops that entry.
                                                Log.d("失败", "查询错误: " + e.getMessage());
                                            }
                                        }
                                    });
                                }
                            }
                        } else {
                            Log.e("失败ff", "查询错误: " + e.getMessage());
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Relies on every row view being a SubscribeItem.
        SubscribeItem item = (SubscribeItem)v;
        Subscribe obj = item.getSubscribe();
        // subType 1 opens an article list, keyed by tagId for contentType 3 or by typeId for
        // contentType 1. subType 2 opens siteUrl. All other values do nothing.
        int type = obj.getSubType();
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
