/*
 * Mutable record for one offer wall entry, with every value kept as a string. size and versionCode
 * are not parsed, so comparing them needs a conversion by the caller, who must also handle text
 * that is no number.
 */
package com.norveza.cartoon.beans;

public class OfferWallInfo {

	private String title;
	private String intro;
	private String img;
	private String url;
	private String size;
	private String packageName;
	private String versionCode;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}
}
