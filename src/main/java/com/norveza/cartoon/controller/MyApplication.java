/*
 * Supplies the download framework in MyApplicationBase with this app's pieces: a task limit from
 * Config.BAG_LIMIT, storage of download task records through a DBService, and HTTP connections
 * made by Tip. Each storage hook forwards straight to DBService, which initParams creates, so the
 * other hooks need initParams to have run first or they hit a null dbService.
 */
package com.norveza.cartoon.controller;

import com.norveza.cartoon.beans.LocalChapterInfo;
import com.norveza.cartoon.common.Config;
import com.norveza.cartoon.common.Tip;
import com.norveza.cartoon.db.DBService;
import com.sq.sdk.download.DownloadTaskInfo;
import com.sq.sdk.download.MyApplicationBase;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class MyApplication extends MyApplicationBase {
	private DBService dbService;
	
	@Override
	protected void initParams() {
		dbService = new DBService(this);
	}
	
	@Override
	protected int initTotalTaskCount() {
		return Config.BAG_LIMIT;
	}
	
	@Override
	protected List<DownloadTaskInfo> initDownloadTaskInfos() {
		return dbService.getDownloadInfos();
	}
	
	@Override
	protected void insertDownloadTaskInfo(DownloadTaskInfo downloadTaskInfo) {
		dbService.insert(downloadTaskInfo);
	}
	
	@Override
	protected void setDownloadTaskInfoTotalSize(DownloadTaskInfo downloadTaskInfo) {
		// The task's payload must be a LocalChapterInfo, or this cast throws ClassCastException;
		// its bag size becomes the expected download size.
		LocalChapterInfo localChapterInfo = (LocalChapterInfo) downloadTaskInfo.getTaskInfo();
		int totalSize = localChapterInfo.getBagSize();
		// The size is set on the in-memory task and also saved to the database, so both agree
		// after a restart.
		downloadTaskInfo.setTotalSize(totalSize);
		dbService.updateTotalSize(downloadTaskInfo, totalSize);
	}
	
	@Override
	protected void updateDownloadedSize(DownloadTaskInfo downloadTaskInfo, int downloaded_size) {
		dbService.updateDownloadedSize(downloadTaskInfo, downloaded_size);
	}
	
	@Override
	protected void updateDownloadStatus(DownloadTaskInfo downloadTaskInfo,
			int status) {
		dbService.updateDownloadStatus(downloadTaskInfo, status);
	}
	
	@Override
	protected HttpURLConnection getHttpURLConnectionFromURL(URL url)
			throws MalformedURLException, IOException {
		return Tip.getHttpURLConnectionFromURL(url);
	}
}
