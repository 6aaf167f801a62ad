/*
 * One recommended item on the search page, as text fields set and read with no checks; each stays
 * null until set.
 */
package com.norveza.cartoon.beans;

public class SearchInitInfo {

	private String id;
	private String name;
	private String image;
	private String stype;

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

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getStype() {
		return stype;
	}

	public void setStype(String stype) {
		this.stype = stype;
	}
}
