package com.soltarix.master.news.model;

import android.text.TextUtils;

import com.soltarix.master.net.entity.SimpleHttpEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Asks the site's feed for the next page of home article ids, starting at offset. The answer is
 * {"count":n,"posts":[{"id":articleId},...]}; HttpRequest copies the posts text into posts.
 */
public class ArticleIDHttpEntity extends SimpleHttpEntity {

	private static final int PAGE_SIZE = 10;

	public ArticleIDHttpEntity(int offset) {
		getTypeUrl = "http://www.game-portal.example/api";
		op = "get_posts";
		getParams().put("offset", offset);
		getParams().put("count", PAGE_SIZE);
	}

	/**
	 * The article ids of the page in feed order; empty, never null, when there are none.
	 */
	public ArrayList<Integer> getArticleIDList() {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		if (TextUtils.isEmpty(posts)) {
			return ids;
		}
		try {
			JSONArray array = new JSONArray(posts);
			for (int i = 0; i < array.length(); i++) {
				JSONObject post = array.optJSONObject(i);
				if (post != null && post.has("id")) {
					ids.add(post.getInt("id"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ids;
	}
}
