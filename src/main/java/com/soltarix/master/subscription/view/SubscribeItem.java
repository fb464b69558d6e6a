/*
 * Renders one topic row and lets a logged-in user add it to or remove it from their server-side
 * subscription list. After inflation the row's views are looked up, and both buttons use this view
 * as their click listener. bind() stores the topic and tag, then redraws. A click first checks
 * login, then queries the user's UserSubscribe row. Subscribing creates that row if it is absent
 * or rewrites its pointer array, and unsubscribing rebuilds the array without this topic.
 * Successful saves swap the two buttons and update the shared id cache in AppConfig, which
 * displayTag reads on later binds.
 */
package com.soltarix.master.subscription.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.soltarix.master.AppConfig;
import com.soltarix.master.R;
import com.soltarix.master.person.LoginActivity;
import com.soltarix.master.subscription.model.Subscribe;
import com.soltarix.master.utils.PreferencesUtil;
import com.soltarix.master.view.BaseToast;
import com.soltarix.master.view.BottomViewDialog;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.SaveCallback;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscribeItem extends LinearLayout implements View.OnClickListener, LoginActivity.OnLoginListener {
    private static final String TAG = "SubscribeItem";

    private ImageView mImageView;
    private ImageView mMoreTagIcon;
    private TextView mSubscibeTitle;
    private TextView mSubscribeCancelBtn;
    private TextView mSubscribeBtn;
    /**
     * Set by bind() and read only by displayTag(). Tag 0 is the browse mode and 1 the subscribe
     * mode.
     */
    private int mTag;
    private int mPosition;
    /**
     * Created on the first click made without a login and reused on later ones. The login action
     * dismisses it before opening the login screen.
     */
    private BottomViewDialog dialog;

    /**
     * Topic currently shown. It stays null until bind() runs, so the display code and the button
     * clicks both require bind() to have been called first.
     */
    private Subscribe mSubscribe;

    public SubscribeItem(Context context) {
        super(context);
    }

    public SubscribeItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Subscribe getSubscribe() {
        return mSubscribe;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
        addListener();
    }

    private void addListener() {
    }

    private void initView() {
        mImageView = (ImageView) findViewById(R.id.subscribe_imageview);
        mMoreTagIcon = (ImageView) findViewById(R.id.subscribe_tag_icon);
        mSubscibeTitle = (TextView) findViewById(R.id.subscribe_title);
        mSubscribeBtn = (TextView) findViewById(R.id.subscribe_btn);
        mSubscribeCancelBtn = (TextView) findViewById(R.id.subscribe_cancel_btn);
        mSubscribeBtn.setOnClickListener(this);
        mSubscribeCancelBtn.setOnClickListener(this);
    }

    /**
     * Must run after inflation, because displayData writes into the views found in initView. Each
     * call replaces the previous topic, so a recycled row shows only the latest one.
     */
    public void bind(Subscribe bean, int position, int tag) {
        mTag = tag;
        mSubscribe = bean;
        mPosition = position;
        displayData();
    }

    private void displayData() {
        displayTag();
        displayIcon();
        displayTitle();
    }

    /**
     * Tag 0 shows only the more icon. Tag 1 picks the subscribe or cancel button from the cached
     * id list.
     */
    private void displayTag() {
        // A tag other than 0 or 1 changes no visibility and leaves whatever a previous bind set.
        if(mTag==0){
            mMoreTagIcon.setVisibility(View.VISIBLE);
            mSubscribeBtn.setVisibility(View.GONE);
            mSubscribeCancelBtn.setVisibility(View.GONE);
        }else if(mTag==1){
            // Example: the cache holds [a, b]. If this topic is b, the cancel button shows. If it
            // is c, the subscribe button shows.
            List<String> idList = AppConfig.getCacheId(); //获取已订阅专题的ID
            String objId = mSubscribe.getId();
            if(idList.contains(objId)){
                mSubscribeCancelBtn.setVisibility(View.VISIBLE);
                mSubscribeBtn.setVisibility(View.GONE);
                mMoreTagIcon.setVisibility(View.GONE);
            }else{
                mMoreTagIcon.setVisibility(View.GONE);
                mSubscribeCancelBtn.setVisibility(View.GONE);
                mSubscribeBtn.setVisibility(View.VISIBLE);
            }
        }
    }

    private void displayTitle() {
        mSubscibeTitle.setText(mSubscribe.getTitle());
    }

    private void displayIcon() {
        Log.e(TAG, "Video ThumbUrl():" + mSubscribe.getThumbnailUrl());
        // Loads asynchronously into mImageView through the shared ImageLoader singleton, using
        // AppConfig's non-caching display options.
        ImageLoader.getInstance().displayImage(mSubscribe.getThumbnailUrl(), mImageView, AppConfig.getDisplayImageOptionsNotCache());
    }

    public void unbind() {
    }

    /*
   点击登录响应回调
    */
    View.OnClickListener login = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (dialog != null) {
                dialog.dismiss();
            }
            LoginActivity.startLoginActivity(getContext(), SubscribeItem.this);
        }
    };

    @Override
    public void onClick(View v) {
        AVUser mUser = AVUser.getCurrentUser();
        // Both the SDK session and the stored preference flag must show a login. If either one is
        // missing, the user is shown a login prompt and no server call is made.
        boolean isLogined = PreferencesUtil.getIsLoginedByPreferences();
        if (mUser == null || !isLogined) {
            if (dialog == null) {
                dialog = new BottomViewDialog(getContext());
            }
            dialog.showDialog(new String[]{"登录"}, new View.OnClickListener[]{this.login}, "登录才能订阅");
        } else {
            if (v == mSubscribeBtn) {
                // Finds the current user's UserSubscribe row. NETWORK_ELSE_CACHE falls back to a
                // cached result when the network request fails.
                AVQuery<AVObject> query = new AVQuery<>("UserSubscribe");
                query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
                query.whereEqualTo("user", mUser);
                query.findInBackground(new FindCallback<AVObject>() {
                    public void done(List<AVObject> avObjects, AVException e) {
                        if (e == null) {
                            // No row exists yet, so one is created holding a single pointer to
                            // this topic plus a pointer to the user.
                            if (avObjects.isEmpty()) {
                                //第一次订阅操作
                                JSONObject myObject = new JSONObject();
                                try {
                                    // Uses the server's pointer form (__type, className,
                                    // objectId), so the array stores references to Subscribe rows
                                    // rather than plain id strings.
                                    myObject.put("__type", "Pointer");
                                    myObject.put("className", "Subscribe");
                                    myObject.put("objectId", mSubscribe.getId());
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                }
                                JSONArray myArray = new JSONArray();
                                myArray.put(myObject);
                                AVObject userSubscribe = new AVObject("UserSubscribe");
                                userSubscribe.put("subscribes", myArray);
                                userSubscribe.put("user", AVObject.createWithoutData("_User", AVUser.getCurrentUser().getObjectId()));
                                userSubscribe.saveInBackground(new SaveCallback() {
                                    public void done(AVException e) {
                                        if (e == null) {
                                            Log.e("AVOS Cloud", "Save successfully.");
                                            BaseToast.makeText(getContext(), "订阅成功!", Toast.LENGTH_SHORT).show();
                                            mSubscribeCancelBtn.setVisibility(View.VISIBLE);
                                            mSubscribeBtn.setVisibility(View.GONE);
                                            // Keeps the local id cache in step with the server, so
                                            // later binds in displayTag show the cancel button for
                                            // this topic.
                                            AppConfig.getCacheId().add(mSubscribe.getId());
                                        } else {
                                            BaseToast.makeText(getContext(), "订阅失败!", Toast.LENGTH_SHORT).show();
                                            Log.e("AVOS Cloud", "Save failed.");
                                        }
                                    }
                                });
                            } else {
                                // Only the first matching row is used. Its subscribes field is
                                // read back as a list of AVObjects, one per stored pointer.
                                AVObject mobj = avObjects.get(0);
                                List<AVObject> Listsubs = (ArrayList<AVObject>) mobj.get("subscribes");
                                updateAddSubscribes(Listsubs);
                            }
                        } else {
                            BaseToast.makeText(getContext(), "订阅失败!", Toast.LENGTH_SHORT).show();
                            Log.e("失败", "22222查询错误: " + e.getMessage());
                        }
                    }
                });
            } else if (v == mSubscribeCancelBtn) {
                updateDelSubscribes();
            }
        }
    }

    /**
     * Rebuilds the pointer array without this topic's id, then saves it with tag 1.
     */
    private void updateDelSubscribes() {
        AVQuery<AVObject> query = new AVQuery<>("UserSubscribe");
        query.whereEqualTo("user", AVUser.getCurrentUser());
        query.setCachePolicy(AVQuery.CachePolicy.NETWORK_ELSE_CACHE);
        query.findInBackground(new FindCallback<AVObject>() {
            public void done(List<AVObject> avObjects, AVException e) {
                // A failed query, or a user with no row, is reported as an unsubscribe failure and
                // nothing is saved.
                if (e != null || avObjects.isEmpty()) {
                    BaseToast.makeText(getContext(), "退订失败!", Toast.LENGTH_SHORT).show();
                    return;
                }
                AVObject obj = avObjects.get(0);
                List<AVObject> idList = (ArrayList<AVObject>) obj.get("subscribes");
                List<String> idStringList = new ArrayList<String>();
                // Collects only the object ids, so the topic can be matched by string.
                for (int j = 0; j < idList.size(); j++) {
                    AVObject s = idList.get(j);
                    String mObjectId = s.getObjectId();
                    idStringList.add(mObjectId);
                }

                // The String argument selects List.remove(Object), which drops only the first
                // equal id. Example: [a, b, c] with topic b becomes [a, c]. If the id is absent,
                // the unchanged list is still saved and reported as a success.
                if (idStringList.contains(mSubscribe.getId()))//包含当前专题ID，则删除
                    idStringList.remove(mSubscribe.getId());

                JSONArray myArray = new JSONArray();

                for (int i = 0; i < idStringList.size(); i++) {
                    JSONObject myObject = new JSONObject();
                    try {
                        myObject.put("__type", "Pointer");
                        myObject.put("className", "Subscribe");
                        myObject.put("objectId", idStringList.get(i));
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                    myArray.put(myObject);
                }
                // Tag 1 makes the save remove the id from the cache and show the subscribe button
                // again.
                updateSubscribes(myArray, 1);
            }
        });
    }


    /**
     * Re-serialises the existing pointers and appends this topic only if it is absent.
     */
    private void updateAddSubscribes(List<AVObject> idList) {
        JSONArray myArray = new JSONArray();
        List<String> objStringList = new ArrayList<String>();
        // Every existing pointer is rebuilt because the later save replaces the whole field, and
        // earlier subscriptions would otherwise be lost.
        for (int j = 0; j < idList.size(); j++) {
            JSONObject myObject = new JSONObject();
            AVObject s = idList.get(j);
            String mObjectId = s.getObjectId();
            objStringList.add(mObjectId);
            try {
                myObject.put("__type", "Pointer");
                myObject.put("className", "Subscribe");
                myObject.put("objectId", mObjectId);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            myArray.put(myObject);
        }

        // Example: stored [a, c] with topic b gives [a, c, b]. If b is already stored, the array
        // is unchanged but is still saved with tag 0, which adds the id to the cache again.
        if (!objStringList.contains(mSubscribe.getId())) {
            JSONObject myObject = new JSONObject();
            try {
                myObject.put("__type", "Pointer");
                myObject.put("className", "Subscribe");
                myObject.put("objectId", mSubscribe.getId());
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
            myArray.put(myObject);
        }
        updateSubscribes(myArray, 0);
    }


    /**
     * Re-queries the user's row and replaces the whole subscribes array with myArray. Tag 0 means
     * subscribe and tag 1 means unsubscribe; it decides which cache edit, button swap and message
     * follow the save.
     */
    public void updateSubscribes(final JSONArray myArray, final int tag) {
        // Fetches the row again rather than reusing the one the caller read. Unlike the callers'
        // queries, it sets no cache policy.
        AVQuery<AVObject> query = new AVQuery<>("UserSubscribe");
        query.whereEqualTo("user", AVUser.getCurrentUser());

        query.findInBackground(new FindCallback<AVObject>() {
            public void done(List<AVObject> avObjects, AVException e) {
                if (e != null || avObjects.isEmpty()) {
                    BaseToast.makeText(getContext(), tag == 0 ? "订阅失败!" : "退订失败!", Toast.LENGTH_SHORT).show();
                    return;
                }
                AVObject obj = avObjects.get(0);
                // Replaces the field with the complete new array instead of adding or removing
                // single entries.
                obj.put("subscribes", myArray);
                obj.saveInBackground(new SaveCallback() {
                    public void done(AVException e) {
                        if (e == null) {
                            Log.e("AVOS Cloud", "Save successfully.");
                            // Tags 0 and 1 mirror each other. Tag 0 adds to the cache and shows
                            // the cancel button; tag 1 removes from the cache and shows the
                            // subscribe button. Any other tag saves without feedback.
                            if (tag == 0) {
                                AppConfig.getCacheId().add(mSubscribe.getId());
                                BaseToast.makeText(getContext(), "订阅成功!", Toast.LENGTH_SHORT).show();
                                mSubscribeCancelBtn.setVisibility(View.VISIBLE);
                                mSubscribeBtn.setVisibility(View.GONE);
                            } else if (tag == 1) {
                                AppConfig.getCacheId().remove(mSubscribe.getId());
                                BaseToast.makeText(getContext(), "退订成功!", Toast.LENGTH_SHORT).show();
                                mSubscribeCancelBtn.setVisibility(View.GONE);
                                mSubscribeBtn.setVisibility(View.VISIBLE);
                            }
                        } else {
                            Log.e("AVOS Cloud", "Save failed.");
                            if (tag == 0) {
                                BaseToast.makeText(getContext(), "订阅失败!", Toast.LENGTH_SHORT).show();
                            } else if (tag == 1) {
                                BaseToast.makeText(getContext(), "退订失败!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Performs the same lookup and replacement as updateSubscribes, but results only reach the
     * log: there is no cache edit, toast or button change.
     */
    public void saveSubscribes(final JSONArray myArray) {
        AVQuery<AVObject> query = new AVQuery<>("UserSubscribe");
        query.whereEqualTo("user", AVUser.getCurrentUser());
        query.findInBackground(new FindCallback<AVObject>() {
            public void done(List<AVObject> avObjects, AVException e) {
                if (e != null || avObjects.isEmpty()) {
                    Log.e("AVOS Cloud", "Save failed.");
                    return;
                }
                AVObject obj = avObjects.get(0);
                obj.put("subscribes", myArray);
                obj.saveInBackground(new SaveCallback() {
                    public void done(AVException e) {
                        if (e == null) {
                            Log.e("AVOS Cloud", "Save successfully.");
                        } else {
                            Log.e("AVOS Cloud", "Save failed.");
                        }
                    }
                });
            }
        });
    }

    /**
     * The login callbacks are empty, so after a successful login the user has to press subscribe
     * again.
     */
    @Override
    public void onLoginSuccess() {
    }

    @Override
    public void onLoginFalure(String error) {

    }

    @Override
    public void onLoginCancel() {

    }
}
