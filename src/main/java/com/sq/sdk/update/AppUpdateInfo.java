/*
 * Plain holder of three strings for one available update, filled and read only through its setters
 * and getters; being package-private, it can be used only by code in com.sq.sdk.update.
 */
package com.sq.sdk.update;

/**
 * 更新信息：版本号、下载地址和更新说明（MyHandler 解析所得）。
 */
class AppUpdateInfo {
	private String version;
	private String update_url;
	private String intro;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUpdate_url() {
		return update_url;
	}

	public void setUpdate_url(String update_url) {
		this.update_url = update_url;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}
}
