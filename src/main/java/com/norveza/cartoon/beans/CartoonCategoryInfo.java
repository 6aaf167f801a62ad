/*
 * Mutable record for one comic in a category listing, filled field by field through setters.
 * Fields left unset stay at Java defaults: null for text and lists, 0 for listCount and
 * chapterCount, 0f for popularity.
 */
package com.norveza.cartoon.beans;

import java.util.List;

public class CartoonCategoryInfo {

	private int listCount;
	private String id;
	private String image;
	private String name;
	private float popularity;
	private String newchap;
	private String imageUrl;
	private String author;
	private String category;
	private String statue;
	private int chapterCount;
	private String description;
	/**
	 * Both lists are stored as the reference the caller passes, with no copy, so later changes to
	 * the caller's list show here too.
	 */
	private List<ChapterInfo> newChapList;
	private List<CommentInfo> commentList;

	public int getListCount() {
		return listCount;
	}

	public void setListCount(int listCount) {
		this.listCount = listCount;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public float getPopularity() {
		return popularity;
	}

	public void setPopularity(float popularity) {
		this.popularity = popularity;
	}

	public String getNewchap() {
		return newchap;
	}

	public void setNewchap(String newchap) {
		this.newchap = newchap;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setStatue(String statue) {
		this.statue = statue;
	}

	public void setChapterCount(int chapterCount) {
		this.chapterCount = chapterCount;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setNewChapList(List<ChapterInfo> newChapList) {
		this.newChapList = newChapList;
	}

	public void setCommentList(List<CommentInfo> commentList) {
		this.commentList = commentList;
	}
}
