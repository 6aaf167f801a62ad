/*
 * Holds one download's address, sizes, status, save location, caller data and listeners keyed by a
 * string. Every field is set and read through its setter and getter, with no checks and no derived
 * values.
 */
package com.sq.sdk.download;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 下载任务：地址、大小、状态、保存位置、调用方数据和监听器。
 * 任务状态：0 等待，2 下载中，3 停止，4 完成，5 失败
 * The download thread reads the status and sizes and walks the listeners while the UI thread
 * changes them, so the fields are volatile and the listener map is concurrent.
 */
public class DownloadTaskInfo {
	private volatile String url;
	private volatile int totalSize;
	private volatile int downloadedSize;
	private volatile int status;
	private volatile String filePath;
	private volatile String fileName;
	private volatile TaskInfoBase taskInfo;
	/**
	 * Keys are strings chosen by the caller. ConcurrentHashMap rejects a null key or a null
	 * listener with NullPointerException.
	 */
	private final Map<String, OnDownloadListener> map = new ConcurrentHashMap<String, OnDownloadListener>();

	public DownloadTaskInfo() {
	}

	/**
	 * Sets every field except the listener map, which always starts empty.
	 */
	public DownloadTaskInfo(String url, int totalSize, int downloadedSize,
			int status, String filePath, String fileName, TaskInfoBase taskInfo) {
		this.url = url;
		this.totalSize = totalSize;
		this.downloadedSize = downloadedSize;
		this.status = status;
		this.filePath = filePath;
		this.fileName = fileName;
		this.taskInfo = taskInfo;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(int totalSize) {
		this.totalSize = totalSize;
	}

	public int getDownloadedSize() {
		return downloadedSize;
	}

	public void setDownloadedSize(int downloadedSize) {
		this.downloadedSize = downloadedSize;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public TaskInfoBase getTaskInfo() {
		return taskInfo;
	}

	public void setTaskInfo(TaskInfoBase taskInfo) {
		this.taskInfo = taskInfo;
	}

	/**
	 * Returns the task's own map rather than a copy, so a caller that adds or removes entries
	 * through it changes this task's registrations.
	 */
	public Map<String, OnDownloadListener> getMap() {
		return map;
	}

	/**
	 * 注册监听器；同一个 key 再注册时替换原来的。
	 */
	public void setOnDownloadListener(String key, OnDownloadListener listener) {
		map.put(key, listener);
	}
}
