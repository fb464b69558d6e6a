/*
 * An ArrayList of SearchGameItem, given its own name so that SearchGameAdapter can take and copy
 * it.
 */
package com.soltarix.master.news.model;

import java.util.ArrayList;

/** 搜索到的游戏列表 */
public class SearchGameList extends ArrayList<SearchGameItem> {

	private static final long serialVersionUID = 1L;
}
