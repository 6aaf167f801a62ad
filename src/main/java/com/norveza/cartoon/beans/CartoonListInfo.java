/*
 * One entry in a cartoon list: id, name, popularity, latest-chapter text and cover image URL, all
 * kept as strings. SearchResultHandler fills one entry per Item element.
 */
package com.norveza.cartoon.beans;

public class CartoonListInfo {
	
	private String cartoonId;// id
	
	private String cartoonName;// 漫画名
	
	private String popularity;// 人气值
	
	private String uptodate;// 最新章节信息
	
	private String imageUrl;// 漫画封面地址
	
	/**
	 * Every field starts as "". A setter given a missing XML attribute (SAX returns null for it)
	 * puts null back in.
	 */
	public CartoonListInfo() {
		this.cartoonId = "";
		this.cartoonName = "";
		this.popularity = "";
		this.uptodate = "";
		this.imageUrl = "";
	}
	
	/**
	 * The bookname parameter becomes cartoonName. Popularity is kept as text, so a caller that
	 * sorts by it must parse it first.
	 */
	public CartoonListInfo(String id, String bookname, String popularity,
			String uptodate, String imageUrl) {
		super();
		this.cartoonId = id;
		this.cartoonName = bookname;
		this.popularity = popularity;
		this.uptodate = uptodate;
		this.imageUrl = imageUrl;
	}
	
	public String getCartoonId() {
		return cartoonId;
	}
	
	public void setCartoonId(String cartoonId) {
		this.cartoonId = cartoonId;
	}
	
	public String getCartoonName() {
		return cartoonName;
	}
	
	public void setCartoonName(String cartoonName) {
		this.cartoonName = cartoonName;
	}
	
	public String getPopularity() {
		return popularity;
	}
	
	public void setPopularity(String popularity) {
		this.popularity = popularity;
	}
	
	public String getUptodate() {
		return uptodate;
	}
	
	public void setUptodate(String uptodate) {
		this.uptodate = uptodate;
	}
	
	public String getImageUrl() {
		return imageUrl;
	}
	
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	

}
