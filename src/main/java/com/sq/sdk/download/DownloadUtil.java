/*
 * Static entry points into the download engine, reached through the calling Activity's
 * Application, which must be a MyApplicationBase. Starting, continuing, deleting and status
 * changes all work on the task list and the running-task counter held there. continueTask and
 * setStatus move a task into or out of status 2 while keeping nowTaskCount in step.
 */
package com.sq.sdk.download;

import android.app.Activity;
import android.content.Context;

import java.util.List;

public class DownloadUtil {
	/**
	 * 开始下载操作
	 * 
	 * @param context
	 *            上下文
	 * @param taskInfo
	 *            所有数据，可以传NULL
	 * @param url
	 *            文件地址
	 * @param filePath
	 *            保存文件路径
	 * @param fileName
	 *            文件名
	 */
	static public DownloadTaskInfo startNewTask(Context context,
			TaskInfoBase taskInfo, String url, String filePath, String fileName) {
		// The context must be an Activity whose Application subclasses MyApplicationBase; any
		// other context fails this cast with ClassCastException.
		MyApplicationBase myAppliaction = (MyApplicationBase) ((Activity) context)
				.getApplication();
		return myAppliaction.startNewTask(taskInfo, url, filePath,
				fileName);
	}

	/**
	 * 继续下载
	 * 
	 * @param context
	 *            上下文
	 * @param downloadTaskInfo
	 *            要继续的任务
	 * @return 任务状态
	 */
	static public int continueTask(Context context,
			DownloadTaskInfo downloadTaskInfo) {
		MyApplicationBase myAppliaction = (MyApplicationBase) ((Activity) context)
				.getApplication();
		// Locking the application object makes the check and the increment one step with respect
		// to startNewTask, allStart and each download thread's finally block, which lock the same
		// object. Example: with maxTaskCount 1 and one task running, this task gets status 0.
		synchronized (myAppliaction) {
			if (myAppliaction.getNowTaskCount() < myAppliaction.getMaxTaskCount()) {
				downloadTaskInfo.setStatus(2);
				myAppliaction.setNowTaskCount(myAppliaction.getNowTaskCount() + 1);
			} else {// 队列已满
				downloadTaskInfo.setStatus(0);
			}
		}
		// The thread is started even for a waiting task; it sleeps while the status stays 0 and
		// goes on once a finishing download promotes it.
		myAppliaction.continueTask(downloadTaskInfo.getUrl());
		return downloadTaskInfo.getStatus();
	}

	/**
	 * 删除任务
	 * 
	 * @param context
	 *            上下文
	 * @param downloadTaskInfo
	 *            删除的任务
	 */
	static public void deleteTask(Context context,
			DownloadTaskInfo downloadTaskInfo) {
		// A waiting task holds no slot, so it is stopped directly. A running one goes through
		// setStatus so that nowTaskCount drops by one. Stopping makes its thread return before
		// downloading or leave the read loop.
		if (downloadTaskInfo.getStatus() == 0) {
			downloadTaskInfo.setStatus(3);
		} else if (downloadTaskInfo.getStatus() == 2) {
			DownloadUtil.setStatus(context, downloadTaskInfo,
					3);
		}
		MyApplicationBase myAppliaction = (MyApplicationBase) ((Activity) context)
				.getApplication();
		myAppliaction.getDownloadTaskInfos().remove(downloadTaskInfo);
	}

	/**
	 * 获得所有任务列表
	 * 
	 * @param context
	 *            上下文
	 * @return 所有任务列表
	 */
	static public List<DownloadTaskInfo> getDownloadInfos(Context context) {
		MyApplicationBase myAppliaction = (MyApplicationBase) ((Activity) context)
				.getApplication();
		return myAppliaction.getDownloadTaskInfos();
	}

	/**
	 * 设置任务状态，进入或离开下载中状态时同步调整正在下载的任务数。
	 * 
	 * @param context
	 *            上下文
	 * @param downloadTaskInfo
	 *            任务
	 * @param status
	 *            任务要设置的状态
	 */
	static public void setStatus(Context context,
			DownloadTaskInfo downloadTaskInfo, int status) {
		MyApplicationBase myAppliaction = (MyApplicationBase) ((Activity) context)
				.getApplication();
		// Only a change across status 2 moves the counter: 2 to 3 subtracts one, 3 to 2 adds one,
		// and 2 to 2 leaves it alone.
		if (downloadTaskInfo.getStatus() == 2
				&& status != 2) {// 下载任务中->其他状态
			myAppliaction.setNowTaskCount(myAppliaction.getNowTaskCount() - 1);// 现下载任务数量减一
		} else if (downloadTaskInfo.getStatus() != 2
				&& status == 2) {// 其他状态->下载任务中
			myAppliaction.setNowTaskCount(myAppliaction.getNowTaskCount() + 1);
		}
		downloadTaskInfo.setStatus(status);
	}

	/**
	 * 所有下载任务开始
	 * 
	 * @param context
	 * @return 始终返回true
	 */
	static public boolean allStart(Context context) {
		System.out.println("Downutil....allStart之前。。。");
		MyApplicationBase myAppliaction = (MyApplicationBase) ((Activity) context)
				.getApplication();
		System.out.println("Downutil....allStart转换之后");
		return myAppliaction.allStart();
	}

	/**
	 * 所有下载任务暂停
	 * 
	 * @param context
	 * @return true表示暂停后正在下载的任务数为0
	 */
	static public boolean allPause(Context context) {
		MyApplicationBase myAppliaction = (MyApplicationBase) ((Activity) context)
				.getApplication();
		return myAppliaction.allPause();
	}

	/**
	 * 检查是否超过最大可下载数
	 * 
	 * @param context
	 * @param addNum
	 *            新添加的数量
	 * @return true表示超过可下载，false表示未超过可下载数
	 */
	static public boolean isDownloadedFull(Context context, int addNum) {
		boolean res = false;
		MyApplicationBase myAppliaction = (MyApplicationBase) ((Activity) context)
				.getApplication();
		// Example: 3 tasks listed, addNum 2 and totalCount 4 give 5 > 4, so true; with totalCount
		// 5 it is false.
		if (myAppliaction.getDownloadTaskInfos().size() + addNum > myAppliaction
				.getTotalCount()) {
			res = true;
		}
		return res;
	}
}
