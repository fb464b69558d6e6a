/*
 * An ArrayList of SearchHotItem, shared by the hot-keyword and search-history lists that
 * SearchHotAdapter shows.
 */
package com.soltarix.master.news.model;

import java.util.ArrayList;

/** 搜索关键字列表（热门搜索和我的搜索） */
public class SearchHotList extends ArrayList<SearchHotItem> {

	private static final long serialVersionUID = 1L;
}
