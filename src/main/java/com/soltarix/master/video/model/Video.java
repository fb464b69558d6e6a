/*
 * Holds one video's metadata (addresses, text, size, download state and thumbnail size) as a
 * mutable bean that Android can pass between components as a Parcelable. Only part of the fields
 * travel through a parcel: writeToParcel and CREATOR move id, url, description, date, size,
 * thumbnail url, play count and content, in one fixed order, and the rest come back at their
 * defaults.
 */
package com.soltarix.master.video.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Video implements Parcelable {

	private static final long serialVersionUID = 1L;

	private String mUrl;    // url
	private String mDesc;   // 描述
	private String mDate;   // 时间
	private String mLocalPath;  // 本地播放路径
	private int mSize;          // 播放总长度
	private String mThumbUrl;   // 视频缩略图地址
	/**
	 * Download state is kept as a plain int; no values for it are defined in this class.
	 */
	private int mState;         // 下载状态
	private String mVideoId;
	private String weddingId;   // 婚礼id
	private int thumbWidth;     // 缩略图宽度
	private int thumbHeight;    // 缩略图高度
	private int playNum;
	private String content;
	
	public Video() {
	}
	
	/**
	 * Fills only the four display fields; everything else stays null or zero until its setter is
	 * called.
	 */
	public Video(String url, String thumbUrl, String desc, String date) {
		setUrl(url);
		setThumbUrl(thumbUrl);
		setDesc(desc);
		setmDate(date);
	}
	
	public int getPlayNum() {
		return playNum;
	}

	public void setPlayNum(int playNum) {
		this.playNum = playNum;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
	
	public void setLocalPath(String path) {
		this.mLocalPath = path;
	}
	
	public String getLocalPath() {
		return mLocalPath;
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		this.mUrl = url;
	}

	public String getDesc() {
		return mDesc;
	}

	public void setDesc(String mDesc) {
		this.mDesc = mDesc;
	}

	public String getmDate() {
		return mDate;
	}

	public void setmDate(String mDate) {
		this.mDate = mDate;
	}

	public void setSize(int size) {
		this.mSize = size;
	}

	public int getSize() {
		return mSize;
	}
	
	/** 设置缩略图的url */
	public void setThumbUrl(String url) {
		this.mThumbUrl = url;
	}
	
	/** 获取缩略图的url */
	public String getThumbUrl() {
		return mThumbUrl;
	}
	
	public void setDownloadState(int state) {
		this.mState = state;
	}
	
	public int getDownloadState() {
		return mState;
	}
	
	public void setVideoId(String videoId) {
		mVideoId = videoId;
	}
	
	public String getVideoId() {
		return mVideoId;
	}
	
	public void setWeddingId(String weddingId) {
		this.weddingId = weddingId;
	}
	
	public String getWeddingId() {
		return weddingId;
	}

	public void setThumbWidth(int thumbWidth) {
		this.thumbWidth = thumbWidth;
	}

	public int getThumbWidth() {
		return thumbWidth;
	}

	public void setThumbHeight(int thumbHeight) {
		this.thumbHeight = thumbHeight;
	}

	public int getThumbHeight() {
		return thumbHeight;
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}

	/**
	 * The write order here must match the read order in createFromParcel field for field, because
	 * a Parcel is read back by position, so a new field has to go in at the same place in both.
	 * mLocalPath, mState, weddingId, thumbWidth and thumbHeight are not written, so a copy rebuilt
	 * from a parcel has them null or 0.
	 */
	@Override
	public void writeToParcel(Parcel par, int flags) {
		par.writeString(mVideoId);
		par.writeString(mUrl);
		par.writeString(mDesc);
		par.writeString(mDate);
		par.writeInt(mSize);
		par.writeString(mThumbUrl);
		par.writeInt(playNum);
		par.writeString(content);
	}
	
	public static final Creator<Video> CREATOR = new Creator<Video>() {  
        // 将Parcel对象反序列化为Video  
        public Video createFromParcel(Parcel source) {  
            // Fields are assigned directly rather than through setters, in the same order that
            // writeToParcel wrote them.
            Video vbean = new Video();  
            vbean.mVideoId = source.readString();
            vbean.mUrl = source.readString();
            vbean.mDesc = source.readString();
            vbean.mDate = source.readString();
            vbean.mSize = source.readInt();
            vbean.mThumbUrl = source.readString();
            vbean.playNum = source.readInt();
            vbean.content = source.readString();
            return vbean;  
        }  
  
        // 创建指定长度的原始对象数组  
        public Video[] newArray(int size) {  
            return new Video[size];  
        }  
    };  
}
