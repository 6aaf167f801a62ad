/*
 * One entry that NewChapterHandler builds from a newchapter element: a comic id and name plus a
 * chapter id and name, each null when its attribute was absent.
 */
package com.norveza.cartoon.beans;

public class NewChapterInfo {

	private String id;
	private String chapterId;
	private String chapterName;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getChapterId() {
		return chapterId;
	}

	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}

	public String getChapterName() {
		return chapterName;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

	public void setName(String name) {
		this.name = name;
	}
}
