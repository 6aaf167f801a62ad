/*
 * Mutable entry for a ranking list, holding a comic's id, name, image, float popularity and
 * newchap with an int listCount, all written and read through plain setters and getters.
 */
package com.norveza.cartoon.beans;

public class CartoonRankInfo {

	private int listCount;
	private String id;
	private String image;
	private String name;
	private float popularity;
	private String newchap;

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
}
