/*
 * A list of the signed-in user's subscriptions that can be embedded in layouts. Both constructors
 * inflate my_subscription_view into this LinearLayout and set up the list and adapter, but nothing
 * loads until the owner calls doRequestAvosData. That method reads the user's newest UserSubscribe
 * row, then fetches each referenced Subscribe by objectId in parallel. Each reply is appended to
 * one shared list, which is redrawn after every reply. Taps go to the article list or the web view
 * according to the row's subType and contentType.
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
import com.soltarix.master.utils.PreferencesUtil;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;

import java.util.ArrayList;
import java.util.List;

public class MySubscriptionView extends LinearLayout implements AdapterView.OnItemClickListener {

    private ListView mListView;
    private SubscribeAdapter mAdapter;

    private Context mContext;

    public MySubscriptionView(Context context) {
        super(context);
        mContext = context;
        // Inflating with this as root attaches the layout's children to this view, so initView can
        // find the list inside it.
        LayoutInflater.from(context).inflate(R.layout.my_subscription_view, this);
        initView();
    }

    public MySubscriptionView(Context context, AttributeSet attrs) {
        // The constructor used when the view is declared in XML; it does the same setup as the one
        // above.
        super(context, attrs);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.my_subscription_view, this);
        initView();
    }

    private void initView(){
        mListView = (ListView) findViewById(R.id.my_subscription_listview);
        mListView.setOnItemClickListener(this);
        // Tag 1 is passed to each row's bind call, unlike the fragment's 0.
        mAdapter = new SubscribeAdapter(getContext(), 1);
        mListView.setAdapter(mAdapter);

    }

    /**
     * Each call starts a new list, so repeat calls replace the rows as replies arrive; nothing
     * happens when the login flag is false or there is no current user.
     */
    public void doRequestAvosData() {
        boolean mIslogin = PreferencesUtil.getIsLoginedByPreferences();
        if (mIslogin) {
            AVUser mUser = AVUser.getCurrentUser();
            if (mUser != null) {
                final SubscribeList mSubscribeList = new SubscribeList();
                AVQuery<AVObject> query = new AVQuery<AVObject>("UserSubscribe");
                // Tries the server first and falls back to the local query cache if the network
                // request fails.
                query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
                // With the user filter and the limit of 1, only the user's most recently updated
                // UserSubscribe row is read.
                query.orderByDescending("updatedAt");
                query.whereEqualTo("user", mUser);
                query.setLimit(1);
                query.findInBackground(new FindCallback<AVObject>() {
                    @Override
                    public void done(List<AVObject> avObjects, AVException e) {

                        if (e == null) {
                            // The subscribes array holds Subscribe pointers; no row, or a null or
                            // empty array, shows an empty list.
                            List<AVObject> idList = avObjects.isEmpty() ? null : (ArrayList<AVObject>)avObjects.get(0).get("subscribes");
                            if(idList == null || idList.isEmpty()){
                                mAdapter.changeDataSet(mSubscribeList);
                            }else{
                                // One query per pointer, all running at once; entries are appended
                                // in reply order. Unlike the fragment, no ids are recorded in
                                // AppConfig here.
                                for(int j = 0; j<idList.size(); ++j){
                                    AVObject s = idList.get(j);
                                    String mObjectId = s.getObjectId();

                                    AVQuery<AVObject> query = new AVQuery<AVObject>("Subscribe");
                                    query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
                                    query.orderByDescending("priority").orderByDescending("updatedAt");
                                    // Matching on objectId returns at most one row, so the
                                    // ordering above has no effect, and the first row is used.
                                    query.whereEqualTo("objectId", mObjectId);
                                    query.findInBackground(new FindCallback<AVObject>() {
                                        @Override
                                        public void done(List<AVObject> avObjects, AVException e) {

                                            if (e == null) {
                                                if(avObjects != null && !avObjects.isEmpty()) {
                                                    AVObject avobj = avObjects.get(0);
                                                    // Copies the fields onItemClick needs for routing
                                                    // (subType, contentType, typeId, tagId, siteUrl)
                                                    // into a plain Subscribe bean, along with title and
                                                    // icon.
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
                                                }
                                                // Redraws after each successful reply, whether or
                                                // not a row was found.
                                                mAdapter.changeDataSet(mSubscribeList);

                                            } else {
                                                // A failed sub-query is only logged, and the other
                                                // sub-queries still fill the list.
                                                Log.d("失败", "查询错误: " + e.getMessage());
                                            }
                                        }
                                    });
                                }
                            }
                        } else {
                            // If the first query fails, nothing reaches the adapter and the
                            // current rows stay.
                            Log.e("失败ff", "查询错误: " + e.getMessage());
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The adapter inflates rows from subscribe_item; each row is cast back here to reach its
        // Subscribe.
        SubscribeItem item = (SubscribeItem)v;
        Subscribe obj = item.getSubscribe();
        int type = obj.getSubType();
        // subType 1 opens the article list, keyed by tagId when contentType is 3 and by typeId
        // when it is 1, and does nothing for other contentType values; subType 2 opens siteUrl in
        // the web view.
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
