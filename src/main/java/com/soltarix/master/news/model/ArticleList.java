/*
 * An ArrayList of Article with a named type, used by adapters that copy it with addAll.
 */
package com.soltarix.master.news.model;

import java.util.ArrayList;

/** 文章列表 */
public class ArticleList extends ArrayList<Article> {

	private static final long serialVersionUID = 1L;
}
