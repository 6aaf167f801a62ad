/*
 * Immutable pair of a category name and its description, both fixed by the constructor.
 */
package com.norveza.cartoon.beans;

public class CartoonCateListInfo1 {

	private String categoryname;
	private String description;

	public CartoonCateListInfo1(String categoryname, String description) {
		this.categoryname = categoryname;
		this.description = description;
	}

	public String getCategoryname() {
		return categoryname;
	}

	public String getDescription() {
		return description;
	}
}
