/*
 * Carries what a comic's cover page holds: text details, a float popularity, an int chapter count
 * and two lists, a ChapterInfo list for new chapters and a CommentInfo list. Every field is set
 * through setters, with no check, and stays null or 0 until set.
 */
package com.norveza.cartoon.beans;

import java.util.List;

public class CartoonIndexInfo {

	private String imageUrl;
	private String name;
	private String author;
	private String category;
	private float popularity;
	private String statue;
	private int chapterCount;
	private String description;
	/**
	 * Both lists are kept as the caller's references, and the getters return those same objects,
	 * so a change made through either side alters this object's state.
	 */
	private List<ChapterInfo> newChapList;
	private List<CommentInfo> commentList;
	private String id;

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public float getPopularity() {
		return popularity;
	}

	public void setPopularity(float popularity) {
		this.popularity = popularity;
	}

	public String getStatue() {
		return statue;
	}

	public void setStatue(String statue) {
		this.statue = statue;
	}

	public int getChapterCount() {
		return chapterCount;
	}

	public void setChapterCount(int chapterCount) {
		this.chapterCount = chapterCount;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public List<ChapterInfo> getNewChapList() {
		return newChapList;
	}

	public void setNewChapList(List<ChapterInfo> newChapList) {
		this.newChapList = newChapList;
	}

	public List<CommentInfo> getCommentList() {
		return commentList;
	}

	public void setCommentList(List<CommentInfo> commentList) {
		this.commentList = commentList;
	}

	public void setId(String id) {
		this.id = id;
	}
}
