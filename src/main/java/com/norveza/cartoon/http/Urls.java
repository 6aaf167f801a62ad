package com.norveza.cartoon.http;

import com.norveza.cartoon.common.Config;
import com.sq.sdk.version.ConfigVersion;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 接口地址。
 * The XML lists are fetched through common/XMLHelper, which puts the standby servers in place of
 * API_HOST and API1_HOST; the other requests do not pass through it, so they are built on the
 * standby server here once one is set.
 */
public class Urls {
	public static final String API_HOST = "api.comics-host.example";
	public static final String API1_HOST = "api1.comics-host.example";

	/**
	 * Always the main hosts; a standby server enters only through api() or XMLHelper.
	 */
	private static final String API = "http://" + API_HOST + "/api/";
	private static final String API1 = "http://" + API1_HOST + "/api/";

	/** 首页：{page} */
	public static String getCartoonMainUrl(String[] params) {
		return build(API, "main", params, "page");
	}

	/** 排行：{"1", "000", type, page} */
	public static String getCartoonRankUrl(String[] params) {
		return build(API, "rank", params, "a", "b", "type", "page");
	}

	/** 分类：{catalog, sex, letter, sort, page} */
	public static String getCartoonCategoryUrl(String[] params) {
		return build(API, "category", params, "catalog", "sex", "letter", "sort", "page");
	}

	/** 漫画封面页：{id} */
	public static String getCartoonIndexUrl(String[] params) {
		return build(API, "index", params, "id");
	}

	/** 目录：{id, "2", page, order[, size]} */
	public static String getCartoonDirectoryUrl(String[] params) {
		// size is optional: build stops at the shorter of names and params, so four values leave
		// it out.
		return build(API1, "directory", params, "id", "t", "page", "order", "size");
	}

	/** 在线阅读一页：{id, chapter, type, page} */
	public static String getCartoonContentUrl(String[] params) {
		return build(API1, "content", params, "id", "chapter", "type", "page");
	}

	/** 评论列表：{id, page} */
	public static String getCartoonCommentUrl(String[] params) {
		return build(API, "comments", params, "id", "page");
	}

	/** 发表评论：{id, nickname, content} */
	public static String getCommitCommentUrl(String[] params) {
		// Built with api(), so the standby server is used once set.
		return build(api(), "comment/add", params, "id", "name", "content");
	}

	/** 搜索页推荐：{count} */
	public static String getSearchInit(String[] params) {
		return build(API, "searchinit", params, "n");
	}

	/** 搜索结果：{keyword, page} */
	public static String getSearchResult(String[] params) {
		return build(API, "search", params, "key", "page");
	}

	/** 搜索联想 */
	public static String getAutoCompleteInfo(String keyword) {
		// A null keyword is sent as an empty key=.
		return build(API, "suggest", new String[] { keyword }, "key");
	}

	/** 书签新章节：{ids joined by "_"} */
	public static String getNewChapter(String[] params) {
		return build(API, "newchapter", params, "ids");
	}

	public static String getOfferWallUrl() {
		return build(API, "offerwall", null);
	}

	public static String getStandbyServerList() {
		return build(API, "standby", null);
	}

	/** 广告配置：{pos} */
	public static String getAdvertisingURL(String... params) {
		return build(api(), "ad", params, "pos");
	}

	public static String getAppUpdateUrl() {
		return build(api(), "update", null);
	}

	/** 积分墙开关 */
	public static String getStatus() {
		return build(api(), "offerswitch", null);
	}

	/** 意见反馈：{text, contact} */
	public static String getCartoonComentSubmitUrl(String[] params) {
		return build(api(), "feedback", params, "text", "contact");
	}

	/** 求漫画：{text, contact} */
	public static String getCartoonrequest(String[] params) {
		return build(api(), "request", params, "text", "contact");
	}

	/** 图片报错：{id, chapter, page, type} */
	public static String getErrImage(String[] params) {
		return build(api(), "errimage", params, "id", "chapter", "page", "type");
	}

	/** 翻页数统计：{id, count} */
	public static String getDownloadNumURL(String[] params) {
		return build(api(), "downloadnum", params, "id", "n");
	}

	/**
	 * The API base for requests that common/XMLHelper does not fetch: the standby server once one
	 * is chosen.
	 */
	private static String api() {
		// Read on each call, so a standby set later applies to the next URL built.
		return Config.STANDBY_SERVER == null ? API : "http://" + Config.STANDBY_SERVER + "/api/";
	}

	/**
	 * base + path + "?" + each name=value (UTF-8 encoded) that params holds + the client's
	 * version fragment.
	 */
	private static String build(String base, String path, String[] params, String... names) {
		StringBuilder sb = new StringBuilder(base).append(path).append('?');
		// params beyond names are dropped, missing ones leave their names out, and null params
		// adds no pairs.
		for (int i = 0; params != null && i < names.length && i < params.length; i++) {
			// Each pair ends with '&' before the version fragment: {"42", "3"} for comments gives
			// /api/comments?id=42&page=3& then the version.
			sb.append(names[i]).append('=').append(encode(params[i])).append('&');
		}
		return sb.append(ConfigVersion.getVersion()).toString();
	}

	private static String encode(String value) {
		try {
			// null becomes an empty value; "a b" becomes "a+b", and non-ASCII text its UTF-8 bytes
			// as %XX.
			return value == null ? "" : URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
}
