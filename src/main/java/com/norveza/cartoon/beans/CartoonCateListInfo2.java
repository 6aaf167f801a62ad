/*
 * Same shape as CartoonCateListInfo1: a category name and description fixed at construction.
 */
package com.norveza.cartoon.beans;

public class CartoonCateListInfo2 {

	private String categoryname;
	private String description;

	public CartoonCateListInfo2(String categoryname, String description) {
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
