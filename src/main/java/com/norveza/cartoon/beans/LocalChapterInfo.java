/*
 * Extends TaskInfoBase with a comic's and a chapter's ids and names, an image url and an int bag
 * size. All are fixed by the constructor and exposed read-only.
 */
package com.norveza.cartoon.beans;

import com.sq.sdk.download.TaskInfoBase;

public class LocalChapterInfo extends TaskInfoBase {

	private static final long serialVersionUID = 1L;

	private String cartoonId;
	private String cartoonName;
	private String chapterId;
	private String chapterName;
	private String imageUrl;
	/**
	 * An int, matching the number CartoonDirectoryInfo.getBagBytes makes from its text size.
	 */
	private int bagSize;

	public LocalChapterInfo(String cartoonId, String cartoonName, String chapterId, String chapterName, String imageUrl, int bagSize) {
		this.cartoonId = cartoonId;
		this.cartoonName = cartoonName;
		this.chapterId = chapterId;
		this.chapterName = chapterName;
		this.imageUrl = imageUrl;
		this.bagSize = bagSize;
	}

	public String getCartoonId() {
		return cartoonId;
	}

	public String getCartoonName() {
		return cartoonName;
	}

	public String getChapterId() {
		return chapterId;
	}

	public String getChapterName() {
		return chapterName;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public int getBagSize() {
		return bagSize;
	}
}
