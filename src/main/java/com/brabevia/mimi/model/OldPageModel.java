package com.brabevia.mimi.model;

/** A page of an older list response: the page's items as JSON text plus the paging numbers. */
public class OldPageModel {

	private String list;
	private String count;
	private String limit;
	private String currentPage;
	private String nextPage;

	public String getList() {
		return list;
	}

	public void setList(String list) {
		this.list = list;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getLimit() {
		return limit;
	}

	public void setLimit(String limit) {
		this.limit = limit;
	}

	public String getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(String currentPage) {
		this.currentPage = currentPage;
	}

	public String getNextPage() {
		return nextPage;
	}

	public void setNextPage(String nextPage) {
		this.nextPage = nextPage;
	}
}
