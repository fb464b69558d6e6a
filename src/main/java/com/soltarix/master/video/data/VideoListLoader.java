/*
 * Loads the video list and holds it in one VideoList that getData returns. The loader is normally
 * reached through getInstance. cacheLocalData refills that list from VideoDBManager.
 * requestNetData clears the list and starts a background query for Article objects whose category
 * matches an ArticleType with a given tid, mapping each result to a Video. The query callback
 * replaces the list's contents and reports through dataRequestSuccess or dataRequestFailue.
 * saveData writes a list to the database through VideoDBManager.saveVideoList.
 */
package com.soltarix.master.video.data;

import android.content.Context;
import android.util.Log;

import com.soltarix.master.App;
import com.soltarix.master.data.NetDataLoader;
import com.soltarix.master.net.entity.SimpleHttpEntity;
import com.soltarix.master.net.http.SimpleHttpCallback;
import com.soltarix.master.video.model.Video;
import com.soltarix.master.video.model.VideoList;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;

import java.util.List;

public class VideoListLoader extends NetDataLoader<VideoList> implements
		SimpleHttpCallback {

	private static VideoListLoader mLoader;
	private VideoList mVideoList = new VideoList();
	private String TAG = VideoListLoader.class.getSimpleName();

	public VideoListLoader(Context context) {
		mContext = context;
	}

	/**
	 * The loader is created only once, so later calls keep the first Context given.
	 */
	public static void init(Context context) {
		if (mLoader == null) {
			mLoader = new VideoListLoader(context);
		}
	}

	/**
	 * Falls back to the Application context when init has not been called first.
	 */
	public static VideoListLoader getInstance() {
		if (mLoader == null) {
			init(App.getApplication());
		}
		return mLoader;
	}

	@Override
	public void cacheLocalData() {
		clearCache();
		mVideoList.addAll(VideoDBManager.getVideoList());
	}

	@Override
	public VideoList getData() {
		return mVideoList;
	}

	@Override
	public void clearCache() {
		mVideoList.clear();
	}

	@Override
	public void requestNetData() {
		mVideoList.clear();
		RequestAvosData();
		Log.i("AAA", "   mVideoList =  =  " + mVideoList.size());
	}

	/**
	 * findInBackground returns at once, so the list returned here is still the one requestNetData
	 * just cleared. Results reach mVideoList only when done runs.
	 */
	private VideoList RequestAvosData() {

		AVQuery<AVObject> query = new AVQuery<AVObject>("Article");
		query.whereMatchesQuery("category", AVQuery.getQuery("ArticleType").whereEqualTo("tid", 4691));
		query.limit(50); // 最多返回 50 条结果

		query.findInBackground(new FindCallback<AVObject>() {
			@Override
			public void done(List<AVObject> avObjects, AVException e) {
				if (e == null) {
					Log.e("成功", "GameBeanlist  查询到" + avObjects.size() + " 条符合条件的数据");

					// Results are first gathered into a separate list, so mVideoList is cleared
					// and refilled only after every returned object has been mapped.
					VideoList mList = new VideoList();
					for (int i = 0; i < avObjects.size(); i++) {
						AVObject data = avObjects.get(i);
						// articleId is read as an int and kept as a string id. The title is stored
						// as the desc and rawContent as the content.
						String _id = String.valueOf(data.getInt("articleId"));

						String img = data.get("articleIconURL").toString();
						String rawContent = data.get("rawContent").toString();
						String title = data.get("title").toString();

						Log.i("AAA", "VideoListloader  title ==  " + title
								+ "  id  = =   " + _id);

						Video vbean = new Video();
						vbean.setVideoId(_id);
						vbean.setUrl(data.getString("articleURL"));
						vbean.setThumbUrl(img);
						vbean.setContent(rawContent);
						vbean.setDesc(title);
						mList.add(vbean);
					}
					mVideoList.clear();
					mVideoList.addAll(mList);
					dataRequestSuccess(mVideoList);
				} else {
					// A query error is reported as a failure with no entity.
					dataRequestFailue(null);
				}
			}
		});
		return mVideoList;
	}

	@Override
	public void onSuccess(SimpleHttpEntity entity) {
	}

	@Override
	public void onFailue(int code, SimpleHttpEntity entity) {
		Log.e(TAG, "onFailue");
		dataRequestFailue(entity);
	}

	@Override
	public void saveData(VideoList data) {
		VideoDBManager.saveVideoList(data);
	}

}
