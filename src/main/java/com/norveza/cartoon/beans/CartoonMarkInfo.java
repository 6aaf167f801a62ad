/*
 * Reading record for one cartoon: which chapter and page were reached, how many pages that chapter
 * has, whether an update exists and its chapter, a mode string and a flag for whether reminders
 * were checked. Every string field starts as "", except isNew and mode, which start as "0", and
 * remind starts false. A new record therefore has no nulls until a setter is given one. Page
 * numbers are stored as text, so callers must parse them before doing any arithmetic or
 * comparison.
 */
package com.norveza.cartoon.beans;

public class CartoonMarkInfo {

	/*
	 * 漫画id
	 */
	private String cartoonId = "";

	/*
	 * 章节id
	 */
	private String chapterId = "";

	/*
	 * 漫画名称
	 */
	private String cartoonName = "";

	/*
	 * 章节名称
	 */
	private String chapterName = "";

	/*
	 * 图片标识
	 */
	private String imageIndex = "";

	/*
	 * 类型
	 */
	private String type = "";

	/*
	 * 漫画保存的地址
	 */
	private String indexUrl = "";

	/*
	 * 阅读到第几页
	 */
	private String cutIndex = "";

	/*
	 * 标记该章总共有多少页
	 */
	private String allCutIndex = "";

	/*
	 * 是否有更新，默认"0"
	 */
	private String isNew = "0";

	/*
	 * 更新到第几章
	 */
	private String newChapter = "";

	/*
	 * 更新章节名称
	 */
	private String newChapterName = "";

	/*
	 * 标记数据是新的还是旧的
	 */
	private String mode = "0";

	private boolean remind = false;// 是否检查过提醒

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getCartoonId() {
		return cartoonId;
	}

	public void setCartoonId(String cartoonId) {
		this.cartoonId = cartoonId;
	}

	public String getChapterId() {
		return chapterId;
	}

	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}

	public String getCartoonName() {
		return cartoonName;
	}

	public void setCartoonName(String cartoonName) {
		this.cartoonName = cartoonName;
	}

	public String getChapterName() {
		return chapterName;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

	public String getImageIndex() {
		return imageIndex;
	}

	public void setImageIndex(String imageIndex) {
		this.imageIndex = imageIndex;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getIndexUrl() {
		return indexUrl;
	}

	public void setIndexUrl(String indexUrl) {
		this.indexUrl = indexUrl;
	}

	public String getCutIndex() {
		return cutIndex;
	}

	/**
	 * Takes any string unchecked; comparing it with allCutIndex as numbers needs parsing by the
	 * caller.
	 */
	public void setCutIndex(String cutIndex) {
		this.cutIndex = cutIndex;
	}

	public String getAllCutIndex() {
		return allCutIndex;
	}

	public void setAllCutIndex(String allCutIndex) {
		this.allCutIndex = allCutIndex;
	}

	public String getIsNew() {
		return isNew;
	}

	/**
	 * Only the default "0" is fixed here; any other value that marks an update comes from callers.
	 */
	public void setIsNew(String isNew) {
		this.isNew = isNew;
	}

	public String getNewChapter() {
		return newChapter;
	}

	public void setNewChapter(String newChapter) {
		this.newChapter = newChapter;
	}

	public String getNewChapterName() {
		return newChapterName;
	}

	public void setNewChapterName(String newChapterName) {
		this.newChapterName = newChapterName;
	}

	public boolean isRemind() {
		return remind;
	}

	public void setRemind(boolean remind) {
		this.remind = remind;
	}

}
