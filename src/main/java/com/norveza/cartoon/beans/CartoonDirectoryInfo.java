/*
 * Describes one chapter row of a comic's directory: ids, names, image url, file name and bag size
 * as text, plus a DownloadTaskInfo and a selected flag that starts false. getBagBytes turns the
 * text size into a number.
 */
package com.norveza.cartoon.beans;

import com.sq.sdk.download.DownloadTaskInfo;

public class CartoonDirectoryInfo {

	private int chapterNumber;
	private String imageurl;
	private String chapterid;
	private String chaptername;
	private String bagsize;
	private String filename;
	private DownloadTaskInfo downloadTaskInfo;
	private boolean selected;
	private String cartoonname;

	public int getChapterNumber() {
		return chapterNumber;
	}

	public void setChapterNumber(int chapterNumber) {
		this.chapterNumber = chapterNumber;
	}

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	public String getChapterid() {
		return chapterid;
	}

	public void setChapterid(String chapterid) {
		this.chapterid = chapterid;
	}

	public String getChaptername() {
		return chaptername;
	}

	public void setChaptername(String chaptername) {
		this.chaptername = chaptername;
	}

	public String getBagsize() {
		return bagsize;
	}

	public void setBagsize(String bagsize) {
		this.bagsize = bagsize;
	}

	/** The bag size in bytes; 0 where it is empty or no number, which the lists show as no size. */
	public int getBagBytes() {
		// parseInt also throws NumberFormatException on null and on values beyond the int range,
		// so those give 0 too; " 12" with a space is not trimmed and gives 0, while "-3" comes
		// back as -3.
		try {
			return Integer.parseInt(bagsize);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public DownloadTaskInfo getDownloadTaskInfo() {
		return downloadTaskInfo;
	}

	public void setDownloadTaskInfo(DownloadTaskInfo downloadTaskInfo) {
		this.downloadTaskInfo = downloadTaskInfo;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setCartoonname(String cartoonname) {
		this.cartoonname = cartoonname;
	}
}
