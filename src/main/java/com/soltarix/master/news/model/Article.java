/*
 * A plain article model filled through setters and moved between screens as a Parcelable.
 * writeToParcel and CREATOR write and read the fields in one fixed order, so both must change
 * together. Dates go through writeDate and readDate with a presence flag, and setCategory turns
 * the backend's category array into strings that a Parcel can hold.
 */
package com.soltarix.master.news.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.avos.avoscloud.AVObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One article as the lists and the detail page use it. Parcelable, so it travels in intents.
 * The backend's category array holds ArticleType pointers, which cannot go into a Parcel, so
 * setCategory keeps their objectIds instead.
 */
public class Article implements Parcelable {

	private String photoUrl;
	private String objectId;
	private int id;
	private String title;
	private Date pubDate;
	private Date updateTime;
	private Date createTime;
	private String articleUrl;
	private int commentNum;
	private String content;
	private String rawContent;
	/**
	 * Holds objectIds or text, never AVObjects, so writeStringList can parcel it.
	 */
	private ArrayList<String> category;
	private int typeId;
	private int playNum;

	public Article() {
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	/** The backend's articleId, the app-wide key of an article. */
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Date getPubDate() {
		return pubDate;
	}

	public void setPubDate(Date pubDate) {
		this.pubDate = pubDate;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public String getArticleUrl() {
		return articleUrl;
	}

	public void setArticleUrl(String articleUrl) {
		this.articleUrl = articleUrl;
	}

	public int getCommentNum() {
		return commentNum;
	}

	public void setCommentNum(int commentNum) {
		this.commentNum = commentNum;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getRawContent() {
		return rawContent;
	}

	public void setRawContent(String rawContent) {
		this.rawContent = rawContent;
	}

	/**
	 * Takes the backend's category array: pointers are kept as their objectIds, other entries
	 * as text.
	 */
	public void setCategory(List<?> list) {
		if (list == null) {
			category = null;
			return;
		}
		// Each call starts a new list, so earlier categories are dropped, not merged.
		category = new ArrayList<String>();
		for (Object o : list) {
			if (o instanceof AVObject) {
				category.add(((AVObject) o).getObjectId());
			} else if (o != null) {
				// Null entries are skipped, and non-pointer values keep their toString text.
				category.add(o.toString());
			}
		}
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public int getPlayNum() {
		return playNum;
	}

	public void setPlayNum(int playNum) {
		this.playNum = playNum;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The order must match createFromParcel.
		out.writeString(photoUrl);
		out.writeString(objectId);
		out.writeInt(id);
		out.writeString(title);
		writeDate(out, pubDate);
		writeDate(out, updateTime);
		writeDate(out, createTime);
		out.writeString(articleUrl);
		out.writeInt(commentNum);
		out.writeString(content);
		out.writeString(rawContent);
		out.writeStringList(category);
		out.writeInt(typeId);
		out.writeInt(playNum);
	}

	private static void writeDate(Parcel out, Date date) {
		// A flag goes before the time because Parcel has no null long: null writes only 0, and a
		// date writes 1 followed by its millis.
		out.writeInt(date == null ? 0 : 1);
		if (date != null) {
			out.writeLong(date.getTime());
		}
	}

	private static Date readDate(Parcel in) {
		// With a flag of 1 and millis 1000, this reads 1, then 1000, and returns new Date(1000);
		// with a flag of 0 it reads nothing more and returns null.
		return in.readInt() == 0 ? null : new Date(in.readLong());
	}

	public static final Creator<Article> CREATOR = new Creator<Article>() {
		public Article createFromParcel(Parcel in) {
			Article article = new Article();
			article.photoUrl = in.readString();
			article.objectId = in.readString();
			article.id = in.readInt();
			article.title = in.readString();
			article.pubDate = readDate(in);
			article.updateTime = readDate(in);
			article.createTime = readDate(in);
			article.articleUrl = in.readString();
			article.commentNum = in.readInt();
			article.content = in.readString();
			article.rawContent = in.readString();
			// createStringArrayList gives back null when a null category list was written, so null
			// survives the round trip.
			article.category = in.createStringArrayList();
			article.typeId = in.readInt();
			article.playNum = in.readInt();
			return article;
		}

		public Article[] newArray(int size) {
			return new Article[size];
		}
	};
}
