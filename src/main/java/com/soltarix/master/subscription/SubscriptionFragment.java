/*
 * Shows the signed-in user's subscriptions in a list and sends taps to the article list or the web
 * view. When the view is created, initView wires up the top bar, the recommendation row and the
 * list with its SubscribeAdapter, then starts doRequestAvosData. That method's async callbacks
 * fill one SubscribeList and push it to the adapter. The top-bar add button and the recommendation
 * row both open a screen for result under REQUEST_CODE, and onActivityResult reloads only when
 * that screen returns UPDATE_CODE. onResume and onPause pair the analytics start and end calls
 * under one page name.
 */
package com.soltarix.master.subscription;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.soltarix.master.AppConfig;
import com.soltarix.master.BaseFragment;
import com.soltarix.master.R;
import com.soltarix.master.subscription.adapter.SubscribeAdapter;
import com.soltarix.master.subscription.model.Subscribe;
import com.soltarix.master.subscription.model.SubscribeList;
import com.soltarix.master.subscription.view.SubscribeItem;
import com.soltarix.master.utils.PreferencesUtil;
import com.soltarix.master.view.TopBarView;
import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private LayoutInflater mInflater;

    private TopBarView mTopBarView;

    private View mView;

    /**
     * Tapping this row opens the recommended-subscriptions screen; see onClick.
     */
    private LinearLayout mRecomLayout;

    private ListView mListView;
    private SubscribeAdapter mAdapter;

    /**
     * Both screens opened for result share this request code, so onActivityResult can't tell which
     * one returned, and either one triggers the same reload.
     */
    private final int REQUEST_CODE = 666;
    /**
     * Public, so other classes can reach it; onActivityResult reloads only for this exact result
     * code.
     */
    public static final int UPDATE_CODE = 999;

    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics page timer; the name must match the one in onResume so the two calls
        // pair up.
        AVAnalytics.onFragmentEnd("subscribe-fragment");
    }

    @Override
    public void onResume() {
        super.onResume();
        AVAnalytics.onFragmentStart("subscribe-fragment");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mInflater = inflater;
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        mView = inflater.inflate(R.layout.subscription_fragment, container, false);
        // Builds the UI and starts the first load before the view is returned.
        initView();
        return mView;
    }

    private void initView(){
        initTopBar();
        mRecomLayout = (LinearLayout) mView.findViewById(R.id.recom_subscription_layout);
        mRecomLayout.setOnClickListener(this);
        mListView = (ListView) mView.findViewById(R.id.my_subscription_listview);
        mListView.setOnItemClickListener(this);
        // Tag 0 is passed through to each row's bind call; the views in this package pass 1.
        mAdapter = new SubscribeAdapter(getActivity(), 0);
        mListView.setAdapter(mAdapter);
        doRequestAvosData();
    }

    /**
     * Two stages: the user's newest UserSubscribe row gives a list of Subscribe objects, then each
     * one is fetched by objectId.
     */
    private void doRequestAvosData() {
        // Nothing loads when the stored login flag is false or there is no current user, so the
        // list keeps whatever it showed before.
        boolean mIslogin = PreferencesUtil.getIsLoginedByPreferences();
        if (mIslogin) {
            AVUser mUser = AVUser.getCurrentUser();
            if (mUser != null) {
                // A fresh list for each load, shared by every callback below, so a reload does not
                // carry over old entries.
                final SubscribeList mSubscribeList = new SubscribeList();
                AVQuery<AVObject> query = new AVQuery<AVObject>("UserSubscribe");
                // NETWORK_ELSE_CACHE tries the server first and falls back to the local query
                // cache if the network request fails.
                query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
                // Together with the user filter and the limit of 1, only this user's most recently
                // updated UserSubscribe row is read.
                query.orderByDescending("updatedAt");
                query.whereEqualTo("user", mUser);
                query.setLimit(1);
                query.findInBackground(new FindCallback<AVObject>() {
                    @Override
                    public void done(List<AVObject> avObjects, AVException e) {

                        if (e == null) {
                            // The row's subscribes array holds Subscribe pointers; no row, or a
                            // null or empty array, puts an empty list on screen.
                            List<AVObject> idList = avObjects.isEmpty() ? null : (ArrayList<AVObject>)avObjects.get(0).get("subscribes");
                            if(idList == null || idList.isEmpty()){
                                mAdapter.changeDataSet(mSubscribeList);
                            }else{
                                // One query per pointer, all in flight at once; entries are
                                // appended as each reply lands, so the list follows arrival order,
                                // not array order.
                                for(int j = 0; j< idList.size(); ++j){
                                    AVObject s = idList.get(j);
                                    String mObjectId = s.getObjectId();
                                    // Records each subscribed id once in the AppConfig cache-id
                                    // collection, checking before adding to keep out duplicates.
                                    if(!AppConfig.getCacheId().contains(mObjectId)){
                                        AppConfig.getCacheId().add(mObjectId);
                                    }

                                    AVQuery<AVObject> query = new AVQuery<AVObject>("Subscribe");
                                    query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
                                    query.orderByDescending("createdAt");
                                    // Matching on objectId returns at most one row, and the first
                                    // row is used.
                                    query.whereEqualTo("objectId", mObjectId);
                                    query.findInBackground(new FindCallback<AVObject>() {
                                        @Override
                                        public void done(List<AVObject> avObjects, AVException e) {

                                            if (e == null) {
                                                if(avObjects != null && !avObjects.isEmpty()) {
                                                    AVObject avobj = avObjects.get(0);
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
                                                // Runs on every successful reply, found or not, so
                                                // the list redraws as it grows; the adapter holds
                                                // this same list reference.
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

    private void initTopBar(){

        mTopBarView = getTopBarView();
        mTopBarView.setVisibility(View.VISIBLE);
        mTopBarView.setMode(1);
        mTopBarView.setTitle("订阅");
        // The action button runs addManageMent, which opens subscription management for result;
        // see onActivityResult.
        mTopBarView.setActionButton(R.drawable.subscription_add_icon, addManageMent);

    }

    private View.OnClickListener addManageMent = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivityForResult(SubManageMentActivity.createIntent(getActivity()), REQUEST_CODE);
        }
    };

    @Override
    public void onClick(View v) {
        // Only the recommendation row is registered with this listener, so clicks on any other
        // view are ignored.
        if(v == mRecomLayout){
            startActivityForResult(RecomSubscriptionActivity.createIntent(getActivity()), REQUEST_CODE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, including a cancel, leaves the list unchanged.
        if(requestCode == REQUEST_CODE && resultCode == UPDATE_CODE){
            doRequestAvosData();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter inflates rows from subscribe_item; each row is cast back here to reach its
        // Subscribe.
        SubscribeItem item = (SubscribeItem)view;
        Subscribe obj = item.getSubscribe();
        int type = obj.getSubType();
        // subType 1 opens the article list, keyed by tagId when contentType is 3 and by typeId
        // when it is 1; any other contentType does nothing. subType 2 opens siteUrl in the web
        // view, and other subTypes are ignored.
        if(type == 1){
            int contentType = obj.getContentType();
            if(contentType == 3){
                int tagId = obj.getTagId();
                startActivity(SubsArticleActivity.createIntent(
                        getActivity(),
                        contentType,
                        tagId,
                        obj.getTitle()));
            }else if(contentType == 1){
                int typeId = obj.getTypeId();
                startActivity(SubsArticleActivity.createIntent(getActivity(), contentType, typeId, obj.getTitle()));
            }

        }else if(type == 2){
            startActivity(WebViewActivity.createIntent(getActivity(), obj.getSiteUrl(), obj.getTitle()));
        }
    }
}
