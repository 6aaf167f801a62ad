/*
 * Pairs a chapter's id with its name, both strings set and read without any checks.
 */
package com.norveza.cartoon.beans;

public class ChapterInfo {

	private String chapterId;
	private String chapterName;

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
}
