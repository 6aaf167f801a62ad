/*
 * Runs downloads for a task list that subclasses load, size, persist and connect for through the
 * abstract hooks; onCreate fills the list and limits before any task starts. Each started task
 * gets its own thread, which waits while its status is 0. It then resumes the file from the saved
 * byte count with an HTTP Range request and reports progress to the task's listeners. nowTaskCount
 * counts tasks in status 2 against maxTaskCount. When a thread ends, it promotes the first waiting
 * task in the list, so queued tasks start in list order.
 */
package com.sq.sdk.download;

import android.app.Application;

import com.norveza.cartoon.common.MyLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

// 任务状态：0 等待，2 下载中，3 停止，4 完成，5 失败
public abstract class MyApplicationBase extends Application {
	static final int ACTION_START_NEW_TASK = 0;
	static final int ACTION_CONTINUE_TASK = 1;
	private int totalCount;// 总共可下载的任务数
	private int maxTaskCount;// 最大运行任务数
	private int nowTaskCount;// 正在进行的任务数

	private List<DownloadTaskInfo> downloadTaskInfos;

	@Override
	public void onCreate() {
		super.onCreate();
		maxTaskCount = 1;
		nowTaskCount = 0;
		initParams();// 初始化参数
		totalCount = initTotalTaskCount();// 初始化总共可下载的任务数
		downloadTaskInfos = initDownloadTaskInfos();// 初始任务列表
	}

	List<DownloadTaskInfo> getDownloadTaskInfos() {
		return downloadTaskInfos;
	}

	int getTotalCount() {
		return totalCount;
	}

	void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	int getMaxTaskCount() {
		return maxTaskCount;
	}

	void setMaxTaskCount(int maxTaskCount) {
		this.maxTaskCount = maxTaskCount;
	}

	int getNowTaskCount() {
		return nowTaskCount;
	}

	void setNowTaskCount(int nowTaskCount) {
		this.nowTaskCount = nowTaskCount;
	}

	/**
	 * Holding this object's lock keeps slot checks and counter changes from interleaving with the
	 * other queueing calls. The task is sized, listed and persisted before its thread starts.
	 */
	synchronized DownloadTaskInfo startNewTask(TaskInfoBase taskInfo, String url,
			String filePath, String name) {
		DownloadTaskInfo downloadTaskInfo;
		// 未超过最大下载数量
		if (nowTaskCount < maxTaskCount) {
			// The two constructions differ only in the fourth argument: 2 with a free slot, which
			// is counted at once, or 0 to wait.
			downloadTaskInfo = new DownloadTaskInfo(url,
					1073741824,
					0,
					2, filePath, name, taskInfo);
			nowTaskCount++;
		} else {// 队列已满
			downloadTaskInfo = new DownloadTaskInfo(url,
					1073741824,
					0,
					0, filePath, name,
					taskInfo);
		}
		setDownloadTaskInfoTotalSize(downloadTaskInfo);// 获得总大小
		downloadTaskInfos.add(downloadTaskInfo);// 加入任务列表
		insertDownloadTaskInfo(downloadTaskInfo);// 保存任务信息
		startTask(downloadTaskInfo);// 真正开始
		return downloadTaskInfo;
	}

	/**
	 * Starts a thread for every listed task with this URL, so duplicate URLs each get one. The
	 * caller sets the status and the counter first.
	 */
	void continueTask(String url) {
		for (int i = 0; i < downloadTaskInfos.size(); i++) {
			if (downloadTaskInfos.get(i).getUrl().equals(url)) {
				startTask(downloadTaskInfos.get(i));
			}
		}
	}

	/**
	 * Only stopped (3) and failed (5) tasks are restarted; those beyond the free slots get 0, and
	 * their threads wait.
	 */
	synchronized boolean allStart() {
		for (int i = 0; i < downloadTaskInfos.size(); i++) {
			if (downloadTaskInfos.get(i).getStatus() == 3
					|| downloadTaskInfos.get(i).getStatus() == 5) {
				if (nowTaskCount < maxTaskCount) {// 队列未满
					downloadTaskInfos.get(i)
							.setStatus(2);
					nowTaskCount++;
				} else {
					downloadTaskInfos.get(i).setStatus(
							0);
				}
				startTask(downloadTaskInfos.get(i));
			}
		}
		return true;
	}

	/**
	 * Waiting tasks are stopped first, so a finishing thread finds none to promote into a freed
	 * slot. Each running task then gives back its slot. Returns true only when the counter ends at
	 * 0.
	 */
	boolean allPause() {
		for (int i = 0; i < downloadTaskInfos.size(); i++) {
			if (downloadTaskInfos.get(i).getStatus() == 0)
				downloadTaskInfos.get(i).setStatus(3);
		}
		for (int i = 0; i < downloadTaskInfos.size(); i++) {
			if (downloadTaskInfos.get(i).getStatus() == 2) {
				downloadTaskInfos.get(i).setStatus(3);
				nowTaskCount--;
			}
		}
		return nowTaskCount == 0;
	}

	private void startTask(final DownloadTaskInfo downloadTaskInfo) {
		new Thread() {
			@Override
			public void run() {
				try {
					while (downloadTaskInfo.getStatus() == 0) {
						sleep(500);
					}
					if (downloadTaskInfo.getStatus() ==3) {
						return;
					}
					HttpURLConnection http = null;
					int i=0;
					// Up to ten tries, 500 ms apart, until the response carries Content-Range. A
					// request such as bytes=5000- resumes at byte 5000. If no try yields the
					// header, i ends at 10 and the task fails through the catch block.
					for ( i = 0; i < 10; i++) {
						URL url = new URL(downloadTaskInfo.getUrl());
						http = getHttpURLConnectionFromURL(url);

						// 格式为 bytes=已下载大小-
						http.setRequestProperty("Range", "bytes="
								+ downloadTaskInfo.getDownloadedSize() + "-");
						
						MyLog.v("Range:"+"bytes="
								+ downloadTaskInfo.getDownloadedSize() + "-"
								+ downloadTaskInfo.getTotalSize());
						
						String contentRange = http
								.getHeaderField("Content-Range");
						
						MyLog.w("http Content-Range is "+contentRange);
						
						if (contentRange == null
								|| "".equals(contentRange))
							Thread.sleep(500);
						else {
							break;
						}
					}
					if(i==10){
						throw new Exception();
					}

					InputStream is = http.getInputStream();
					byte[] buffer = new byte[1024 * 10];

					// 这个是存放的本地文件
					File saveFile = new File(downloadTaskInfo.getFilePath(),
							downloadTaskInfo.getFileName());
					int offset = 0;
					// Seeking to the saved count continues the file where the last run stopped. In
					// rwd mode, each write reaches the device before it returns.
					saveFile.getParentFile().mkdirs();// 书包目录可能还不存在
					if (!saveFile.exists())
						saveFile.createNewFile();
					int downloaded_size = downloadTaskInfo.getDownloadedSize();
					RandomAccessFile raf = new RandomAccessFile(saveFile, "rwd");
					for (raf.seek(downloaded_size); (offset = is.read(buffer, 0,
							1024 * 10)) != -1;) {
						// A pause or delete ends the loop here and drops the chunk just read, so
						// the saved count still matches the file for a later resume.
						if (downloadTaskInfo.getStatus() != 2)
							break;
						raf.write(buffer, 0, offset);
						downloaded_size = downloaded_size + offset;

						// 做保存动作
						downloadTaskInfo.setDownloadedSize(downloaded_size);
						updateDownloadedSize(downloadTaskInfo,
								downloaded_size);
						// 调用接口
						Map<String, OnDownloadListener> map = downloadTaskInfo
								.getMap();
						Iterator<OnDownloadListener> iterator = map.values()
								.iterator();
						while (iterator.hasNext()) {
							OnDownloadListener listener = iterator.next();
							listener.onChange(downloadTaskInfo.getTotalSize(),
									downloadTaskInfo
											.getDownloadedSize());
						}
						MyLog.v(downloadTaskInfo.getDownloadedSize()
								+ "/" + downloadTaskInfo.getTotalSize());
					}
					raf.close();
					is.close();

					http.disconnect();
					// End of stream counts as complete only while the task is still running; a
					// stopped task keeps status 3.
					if (downloadTaskInfo.getStatus() ==2) {
						nowTaskCount = nowTaskCount - 1;
						downloadTaskInfo
								.setStatus(4);
						updateDownloadStatus(downloadTaskInfo,4);
						Map<String, OnDownloadListener> map = downloadTaskInfo
								.getMap();
						for (OnDownloadListener listener : map.values()) {
							listener.onFinish();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure, including the ten failed tries, sets status 5; only a task that
					// held a slot gives it back.
					if (downloadTaskInfo.getStatus() == 2) {
						nowTaskCount = nowTaskCount - 1;
						downloadTaskInfo
								.setStatus(5);
						updateDownloadStatus(downloadTaskInfo,5);
					} else {
						downloadTaskInfo
								.setStatus(5);
						updateDownloadStatus(downloadTaskInfo,5);
					}
					Map<String, OnDownloadListener> map = downloadTaskInfo
							.getMap();
					for (OnDownloadListener listener : map.values()) {
						listener.onFaild();
					}
				} finally {
					// 启动下一个等待中的任务
					// Under the lock that queueing a task holds (startNewTask, allStart and
					// DownloadUtil.continueTask), so a task set to wait while this one ends is
					// already waiting when the next waiting task is looked for.
					synchronized (MyApplicationBase.this) {
						// Takes the first waiting task in list order, marks it running and
						// persists that. Its thread, already sleeping on status 0, then proceeds.
						for (int i = 0; i < downloadTaskInfos.size(); i++) {
							if (downloadTaskInfos.get(i).getStatus() == 0
									&& nowTaskCount < maxTaskCount) {
								nowTaskCount = nowTaskCount + 1;
								downloadTaskInfos.get(i).setStatus(
										2);
								updateDownloadStatus(downloadTaskInfos.get(i),
										2);

								Map<String, OnDownloadListener> map = downloadTaskInfos
										.get(i).getMap();
								for (OnDownloadListener listener : map.values()) {
									listener.onStart();
								}
								break;
							}
						}
					}
				}
			}
		}.start();
	}

	protected abstract void initParams();

	protected abstract int initTotalTaskCount();

	protected abstract List<DownloadTaskInfo> initDownloadTaskInfos();

	protected abstract void setDownloadTaskInfoTotalSize(
			DownloadTaskInfo downloadTaskInfo);

	protected abstract void insertDownloadTaskInfo(
			DownloadTaskInfo downloadTaskInfo);

	protected abstract void updateDownloadedSize(
			DownloadTaskInfo downloadTaskInfo, int size);

	protected abstract void updateDownloadStatus(
			DownloadTaskInfo downloadTaskInfo, int status);

	protected abstract HttpURLConnection getHttpURLConnectionFromURL(URL url)
			throws MalformedURLException, IOException;
}
