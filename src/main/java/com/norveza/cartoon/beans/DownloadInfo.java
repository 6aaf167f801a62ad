/*
 * Immutable snapshot of a chapter download: every field is set once by the constructor and only
 * getters follow, so a new status or progress needs a new instance. The size stays text in
 * file_size; status and progress are plain ints with no range check.
 */
package com.norveza.cartoon.beans;

public class DownloadInfo {

	private String cartoonId;
	private String cartoonName;
	private String chapterId;
	private String chapterName;
	private String type;
	private String image;
	private String fileName;
	private int status;
	private String file_size;
	private String downloadUrl;
	private int progress;

	/**
	 * Arguments map to fields in declaration order; nine of the eleven are strings, so swapping
	 * two of them still compiles.
	 */
	public DownloadInfo(String cartoonId, String cartoonName, String chapterId, String chapterName, String type, String image, String fileName, int status, String file_size, String downloadUrl, int progress) {
		this.cartoonId = cartoonId;
		this.cartoonName = cartoonName;
		this.chapterId = chapterId;
		this.chapterName = chapterName;
		this.type = type;
		this.image = image;
		this.fileName = fileName;
		this.status = status;
		this.file_size = file_size;
		this.downloadUrl = downloadUrl;
		this.progress = progress;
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

	public String getType() {
		return type;
	}

	public String getImage() {
		return image;
	}

	public String getFileName() {
		return fileName;
	}

	public int getStatus() {
		return status;
	}

	public String getFile_size() {
		return file_size;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public int getProgress() {
		return progress;
	}
}
