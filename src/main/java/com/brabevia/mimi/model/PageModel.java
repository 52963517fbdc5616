/*
 * Holds one page of a list response: the paging numbers as Integer, the items and several optional
 * parts as text, and a nested UserModel. hasNextPage is the only logic, and everything else is a
 * plain getter or setter. It implements Serializable, which works for the nested user because
 * UserModel is Serializable too.
 */
package com.brabevia.mimi.model;

import java.io.Serializable;

/** A page of a list response: the paging numbers, the items as JSON text and extra parts some lists send. */
public class PageModel implements Serializable {

	/**
	 * currentPage and nextPage are boxed Integers, so they are null when not set.
	 */
	private Integer currentPage;
	private Integer nextPage;
	/**
	 * list holds all the items as one String; it is not split into models here.
	 */
	private String list;
	private String currentUser;
	private UserModel user;
	private String admin;
	private String member;
	private String sort;
	private String albumImg;
	private String storeList;
	private String storeType;

	public Integer getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(Integer currentPage) {
		this.currentPage = currentPage;
	}

	public Integer getNextPage() {
		return nextPage;
	}

	public void setNextPage(Integer nextPage) {
		this.nextPage = nextPage;
	}

	public String getList() {
		return list;
	}

	public void setList(String list) {
		this.list = list;
	}

	public String getCurrentUser() {
		return currentUser;
	}

	public void setCurrentUser(String currentUser) {
		this.currentUser = currentUser;
	}

	public UserModel getUser() {
		return user;
	}

	public void setUser(UserModel user) {
		this.user = user;
	}

	public String getAdmin() {
		return admin;
	}

	public void setAdmin(String admin) {
		this.admin = admin;
	}

	public String getMember() {
		return member;
	}

	public void setMember(String member) {
		this.member = member;
	}

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public String getAlbumImg() {
		return albumImg;
	}

	public void setAlbumImg(String albumImg) {
		this.albumImg = albumImg;
	}

	public String getStoreList() {
		return storeList;
	}

	public void setStoreList(String storeList) {
		this.storeList = storeList;
	}

	public String getStoreType() {
		return storeType;
	}

	public void setStoreType(String storeType) {
		this.storeType = storeType;
	}

	/** True when the server reported a next page (nextPage above 0). */
	public boolean hasNextPage() {
		// The null check comes first because unboxing a null nextPage would throw. So null gives
		// false, 0 gives false, and 2 gives true.
		return nextPage != null && nextPage > 0;
	}
}
