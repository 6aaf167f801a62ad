/*
 * Mutable record for one collected comic: id, name, image and a chapter name, each a string that
 * stays null until set and is read back unchanged.
 */
package com.norveza.cartoon.beans;

public class CollectionInfo {

	private String id;
	private String name;
	private String chapterName;
	private String image;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getChapterName() {
		return chapterName;
	}

	public void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
