package com.soltarix.master.news.model;

/**
 * One search term: a hot keyword from the backend or an entry of the local search history.
 */
public class SearchHotItem {

	private String gameName;

	public String getGameName() {
		return gameName;
	}

	public void setGameName(String gameName) {
		this.gameName = gameName;
	}
}
