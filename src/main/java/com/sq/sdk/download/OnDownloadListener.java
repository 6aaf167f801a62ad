package com.sq.sdk.download;

/**
 * Callbacks run on the download worker thread, not the main thread.
 */
public interface OnDownloadListener {
	/**
	 * 下载开始时会调用此方法
	 */
	public void onStart();

	/**
	 * 下载完成时调用此方法
	 */
	public void onFinish();

	/**
	 * 下载失败时调用此方法
	 */
	public void onFaild();

	/**
	 * 断点记录变化时调用此方法
	 * 
	 * @param totalSize
	 *            总大小
	 * @param donwloadedSize
	 *            已下载大小
	 */
	public void onChange(int totalSize, int donwloadedSize);
}
