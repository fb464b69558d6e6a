/*
 * A serializable value object for one subscription; each getter and setter stores or returns its
 * field unchanged, and the class holds no logic about which fields go together.
 */
package com.soltarix.master.subscription.model;

import java.io.Serializable;

/**
 * One subscription: a topic (subType 1, opened as a list of articles of a category, contentType
 * 1 with typeId, or of a tag, contentType 3 with tagId) or a site (subType 2, opened at siteUrl).
 */
public class Subscribe implements Serializable {

    /**
     * Fixed so that serialized instances stay readable across builds; change it only when the
     * fields change in a way that breaks existing serialized forms.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String title;
    /**
     * The int fields default to 0 when never set, and 0 is none of the subType or contentType
     * values named in the class comment, so an unset object matches no case.
     */
    private int subType;
    private String thumbnailUrl;
    private String siteUrl;
    private int contentType;
    private int typeId;
    private int tagId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getSiteUrl() {
        return siteUrl;
    }

    public void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public int getTagId() {
        return tagId;
    }

    public void setTagId(int tagId) {
        this.tagId = tagId;
    }
}
