/*
 * A flat search-result row: one class serves both the tip row and game rows, told apart by type.
 * It is filled through setters and parcelled field by field. writeToParcel and CREATOR must keep
 * the same order of eight strings followed by the int type, or every field after a mismatch is
 * read into the wrong slot.
 */
package com.soltarix.master.news.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of the game search: type 1 is the tip row before the recommended games, type 2 a game.
 * imgUrl and url hold JSON array text; instruction holds the main download URL.
 */
public class SearchGameItem implements Parcelable {

	private String name;
	private String imgUrl;
	private String intro;
	private String url;
	private String thumb;
	/**
	 * For a game row, this is the URL handed to the download button, not descriptive text.
	 */
	private String instruction;
	private String enName;
	private String firstTid;
	/**
	 * The row view chooses its layout by this value: 1 for the tip row, 2 for a game.
	 */
	private int type;

	public SearchGameItem() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getInstruction() {
		return instruction;
	}

	public void setInstruction(String instruction) {
		this.instruction = instruction;
	}

	public String getEnName() {
		return enName;
	}

	public void setEnName(String enName) {
		this.enName = enName;
	}

	public String getFirstTid() {
		return firstTid;
	}

	public void setFirstTid(String firstTid) {
		this.firstTid = firstTid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The order must match createFromParcel.
		out.writeString(name);
		out.writeString(imgUrl);
		out.writeString(intro);
		out.writeString(url);
		out.writeString(thumb);
		out.writeString(instruction);
		out.writeString(enName);
		out.writeString(firstTid);
		// type goes last as an int, so the reader must call readInt after all eight readString
		// calls.
		out.writeInt(type);
	}

	public static final Creator<SearchGameItem> CREATOR = new Creator<SearchGameItem>() {
		public SearchGameItem createFromParcel(Parcel source) {
			// Fields are set directly here, matching the write order exactly; a string field
			// written as null reads back as null.
			SearchGameItem item = new SearchGameItem();
			item.name = source.readString();
			item.imgUrl = source.readString();
			item.intro = source.readString();
			item.url = source.readString();
			item.thumb = source.readString();
			item.instruction = source.readString();
			item.enName = source.readString();
			item.firstTid = source.readString();
			item.type = source.readInt();
			return item;
		}

		public SearchGameItem[] newArray(int size) {
			return new SearchGameItem[size];
		}
	};
}
