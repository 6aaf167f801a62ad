/*
 * Shows one cartoon's chapter list so chapters can be picked for download, loading it one page at
 * a time. loadPage starts a GetInfoThread on this activity; doTask fills infos from the app object
 * using params, and initPage builds the list from them. params holds the request state shared by
 * every load: the cartoon id, a fixed "2", the page number as a decimal string, and the sort
 * order. The first load, an order toggle and a return from any started activity each reset the
 * page to "1" and rebuild the list. Scrolling to the footer fetches the next page on a plain
 * thread and appends it through uiHandler.
 */
package com.norveza.cartoon.controller;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norveza.cartoon.adapter.DownloadListAdapter;
import com.norveza.cartoon.adapter.MenuGridViewAdapter;
import com.norveza.cartoon.app.CartoonDirectoryApp;
import com.norveza.cartoon.base.ActivityBase;
import com.norveza.cartoon.base.AppBase;
import com.norveza.cartoon.beans.CartoonDirectoryInfo;
import com.norveza.cartoon.beans.LocalChapterInfo;
import com.norveza.cartoon.common.Config;
import com.norveza.cartoon.common.GetInfoThread;
import com.norveza.cartoon.common.UIUpdateHandler;
import com.norveza.cartoon.http.Urls;
import com.sq.sdk.ad.ADView;
import com.sq.sdk.download.DownloadTaskInfo;
import com.sq.sdk.download.DownloadUtil;
import com.sq.sdk.version.ConfigVersion;

import java.util.ArrayList;
import java.util.List;

/**
* 漫画-资源下载列表 UI
*/
public class DownloadList extends ActivityBase implements View.OnTouchListener {

	/**
	 * Result of the latest full load, set by doTask or setInfos and read by initPage.
	 */
	private CartoonDirectoryInfo[] infos;
	private UIUpdateHandler handler;
	private CartoonDirectoryApp app;
	public String[] params;
	/**
	 * Total chapter count read from infos[0]; paging stops and the footer is removed once the
	 * adapter holds this many rows.
	 */
	private int count;
	/**
	 * Footer with a spinner and loading text, built once here and reused by every initPage.
	 */
	private LinearLayout mLoadLayout;
	/** 最后一个可见项的位置 */
	private int mLastItem;
	/** 是否正在加载下一页 */
	private boolean isLoadingNext = false;
	private String cartoonName, cartoonId;
	/**
	 * Created on the UI thread here, so runnables posted to it from the paging thread run on the
	 * UI thread.
	 */
	private Handler uiHandler;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.download_list);

		// 配置SDK版本信息
		if (savedInstanceState != null) {
			// Runs only when the activity is restored from saved state, not on a first launch.
			ConfigVersion.setTelInfos(this, R.string.placeid, R.string.fr,
					R.string.klink, Config.ROOT_PATH, Config.VERSION_INFO,
					Config.SOFT_ID, Config.MIN_SDK_VERSION, Config.ENC_KEY);
		}

		// 广告
		new ADView(this, 0, R.id.adcontain, 1, Urls.getAdvertisingURL(new String[]{"1"}), ConfigVersion.getVersion(),
				-1, new Object[][]{{0},
				new Object[0], new Object[0],
				new Object[0],
				new Object[0], new Object[0],
				{"YOUR_AD_APP_ID", "YOUR_AD_APP_KEY"},
				new Object[0],
				new Object[0],
				new Object[0],
				new Object[0], {"56OJyMmIuMDGu6kjU+"}}).checkIsAdShown();

		// 实例化
		handler = new UIUpdateHandler(this);
		app = new CartoonDirectoryApp();

		Intent intent = getIntent();
		cartoonId = intent.getStringExtra("id");
		cartoonName = intent.getStringExtra("name");

		uiHandler = new Handler();

		// 列表底部的loading条
		mLoadLayout = new LinearLayout(this);
		mLoadLayout.setMinimumHeight(60);
		mLoadLayout.setGravity(Gravity.CENTER);
		mLoadLayout.setOrientation(LinearLayout.HORIZONTAL);
		mLoadLayout.removeAllViews();
		ProgressBar mProgressBar = new ProgressBar(this);
		mProgressBar.setPadding(0, 0, 15, 0);
		mLoadLayout.addView(mProgressBar, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		TextView mTipContent = new TextView(this);
		mTipContent.setText("加载中...");
		mLoadLayout.addView(mTipContent, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		// Page "1", newest first; params[1] stays "2" for every request made here.
		params = new String[4];
		params[0] = cartoonId;
		params[1] = "2";
		params[2] = "1";
		params[3] = "desc"; // 顺序为asc，倒叙为desc
		loadPage();
	}

	/**
	 * 加载某页
	 */
	private void loadPage() {
		// A failure to show dialog 0 is only printed, and the load still starts; initPage
		// dismisses the same dialog on both of its branches.
		try {
			showDialog(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		GetInfoThread thread = new GetInfoThread(this);
		thread.start();
	}

	@Override
	public void doTask() {
		// The result is cast to CartoonDirectoryInfo[], so the app object must return that array
		// type for these params.
		infos = (CartoonDirectoryInfo[]) this.app.getInfos(params, this);
	}

	@Override
	public AppBase getApp() {
		return this.app;
	}

	@Override
	public UIUpdateHandler getHandler() {
		return this.handler;
	}

	@Override
	public String[] getParams_2() {
		return this.params;
	}

	@Override
	public void initPage() {
		// count is taken from the first element only. So an empty result, or one whose first slot
		// is null, is treated as a failed load.
		if ((infos == null) || (infos.length == 0) || (infos[0] == null)) {
			showMsg("获取资源失败，请检查网络连接");
		} else {
			// For example, if infos[0] reports 45 chapters and a page holds 20, scrolling keeps
			// fetching until the adapter holds 45 rows.
			count = infos[0].getChapterNumber();
			// 转换
			List<CartoonDirectoryInfo> list = new ArrayList<CartoonDirectoryInfo>();
			for (int i = 0; i < infos.length; i++) {
				list.add(infos[i]);
			}

			// 设置标题
			((TextView) this.findViewById(R.id.txt_cartoon_download_name))
					.setText(cartoonName);

			// 设置下载信息
			List<DownloadTaskInfo> downloadInfo = DownloadUtil
					.getDownloadInfos(this);
			// Keep only download tasks whose LocalChapterInfo belongs to this cartoon, then attach
			// to each entry the task with the same chapter id; with several matches the last one
			// wins.
			if ((downloadInfo != null) && (downloadInfo.size() > 0)) {
				List<DownloadTaskInfo> mDownloadInfo = new ArrayList<DownloadTaskInfo>();
				for (int i = 0; i < downloadInfo.size(); i++) {
					if (((LocalChapterInfo) downloadInfo.get(i).getTaskInfo())
							.getCartoonId().equals(cartoonId)) {
						mDownloadInfo.add(downloadInfo.get(i));
					}
				}

				if ((mDownloadInfo != null) && (mDownloadInfo.size() > 0)) {
					for (int i = 0; i < list.size(); i++) {
						CartoonDirectoryInfo info = list.get(i);
						for (int j = 0; j < mDownloadInfo.size(); j++) {
							if (((LocalChapterInfo) mDownloadInfo.get(j)
									.getTaskInfo()).getChapterId().equals(
									info.getChapterid())) {
								info.setDownloadTaskInfo(mDownloadInfo.get(j));
							}
						}
					}
				}
			}

			final ListView listView = (ListView) this
					.findViewById(R.id.listview_cartoon_download);

			// initPage runs again after each reload on the same ListView, so the footer is added
			// only when none is present.
			if (listView.getFooterViewsCount() == 0) {
				Log.v("###==CartoonDownload.initPage=", "add footer!");
				listView.addFooterView(mLoadLayout);
			}
			// Each load gives the ListView a new adapter over a fresh list, which drops pages
			// appended earlier by scrolling.
			final DownloadListAdapter cartoonDownloadAdapter = new DownloadListAdapter(
					this, list, cartoonId, cartoonName);
			listView.setAdapter(cartoonDownloadAdapter);

			listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {

					// Index of the last visible row, footer included. With 20 rows the footer sits
					// at index 20; first visible 13 and 8 visible gives 13 + 8 - 1 = 20.
					mLastItem = firstVisibleItem + visibleItemCount - 1;

					if (cartoonDownloadAdapter != null) {
						// Once every chapter is loaded, say 45 of 45, the footer goes away and no
						// further page is requested.
						if ((cartoonDownloadAdapter.getCount() >= count)
								&& listView.getFooterViewsCount() > 0) {
							listView.removeFooterView(mLoadLayout);
						}
					}
				}

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					// A next page is fetched only when scrolling stops with the footer as the last
					// visible row, fewer rows than count are loaded, and no fetch is in flight.
					if (mLastItem == cartoonDownloadAdapter.getCount()
							&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						if ((cartoonDownloadAdapter.getCount() < count)
								&& !isLoadingNext) {
							// Set before the thread starts and cleared at the end of run(),
							// whether addList succeeded or failed. This lets a later scroll retry
							// the same page.
							isLoadingNext = true;
							Thread thread = new Thread() {
								public void run() {
									// 载入下页, into a list of its own that joins the adapter's on the UI thread
									final List<CartoonDirectoryInfo> more = new ArrayList<CartoonDirectoryInfo>();
									if (addList(more)) {
										// 更新UI
										uiHandler.post(new Runnable() {
											public void run() {
												// The adapter was built over this same list object,
												// so it is appended on the UI thread before the
												// change is announced.
												list.addAll(more);
												cartoonDownloadAdapter
														.notifyDataSetChanged();
											}
										});
									} else {
										// Steps the page back after a failed fetch, so a later
										// scroll asks for the same page number again.
										params[2] = (Integer.parseInt(params[2]) - 1) + "";
										Log.e("###==DownloadList.initPage=",
												"error addList!");
									}
									isLoadingNext = false;
								}
							};
							thread.start();
						}
					}
				}
			});

			// 返回
			this.findViewById(R.id.btn_cartoon_download_topback)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					});
			// 批量下载
			this.findViewById(R.id.btn_cartoon_download_multi)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(DownloadList.this,
									DownloadListMulti.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("id", cartoonId);
							intent.putExtra("name", cartoonName);
							startActivityForResult(intent, 3);
						}
					});
			// 顺序、倒叙
			this.findViewById(R.id.btn_cartoon_download_order)
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Toggling the order restarts at page "1"; any other value in
							// params[3] leaves the button doing nothing.
							if ("asc".equals(params[3])) {
								params[2] = "1";
								params[3] = "desc";
								loadPage();
							} else if ("desc".equals(params[3])) {
								params[2] = "1";
								params[3] = "asc";
								loadPage();
							}
						}
					});
		}

		try {
			dismissDialog(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The array must really be a CartoonDirectoryInfo[], or the cast throws.
	 */
	public void setInfos(Object[] infos) {
		this.infos = (CartoonDirectoryInfo[]) infos;
	}

	/**
	 * ListView加入更多数据
	 * 
	 * @param list
	 *            主列表集合
	 */
	private boolean addList(List<CartoonDirectoryInfo> list) {
		// The page number is kept as a decimal string in params[2]. It is advanced before the
		// request, so "1" becomes "2" for the second page; the caller steps it back when this
		// returns false.
		params[2] = (Integer.parseInt(params[2]) + 1) + "";
		// Called from the paging thread, so this request blocks that thread and not the UI.
		CartoonDirectoryInfo[] infos_ = (CartoonDirectoryInfo[]) this.app
				.getInfos(params, this);

		// A null or empty page returns false and the caller steps the page number back.
		if (infos_ == null || infos_.length <= 0) {
			Log.e("###==DownloadList.addList=", "infos_ is null!");
			return false;
		} else {
			// 转换
			List<DownloadTaskInfo> downloadInfo = DownloadUtil
					.getDownloadInfos(this);
			List<DownloadTaskInfo> mDownloadInfo = new ArrayList<DownloadTaskInfo>();
			if ((downloadInfo != null) && (downloadInfo.size() > 0)) {
				for (int i = 0; i < downloadInfo.size(); i++) {
					if (((LocalChapterInfo) downloadInfo.get(i).getTaskInfo())
							.getCartoonId().equals(cartoonId)) {
						mDownloadInfo.add(downloadInfo.get(i));
					}
				}
			}

			// The two branches differ only in attaching matching download tasks; both append
			// entries in page order.
			if ((mDownloadInfo != null) && (mDownloadInfo.size() > 0)) {
				for (int i = 0; i < infos_.length; i++) {
					// A null entry stops the append at that point. Entries before it have already
					// been added to the list, which the caller then drops.
					if (infos_[i] == null) {
						Log.e("###==DownloadList.addList=", "infos_[" + i
								+ "] is null!");
						return false;
					} else {
						CartoonDirectoryInfo info = infos_[i];
						for (int j = 0; j < mDownloadInfo.size(); j++) {
							if (((LocalChapterInfo) mDownloadInfo.get(j)
									.getTaskInfo()).getChapterId().equals(
									info.getChapterid())) {
								info.setDownloadTaskInfo(mDownloadInfo
										.get(j));
							}
						}
						list.add(info);
					}
				}
			} else {
				for (int i = 0; i < infos_.length; i++) {
					if (infos_[i] == null) {
						Log.e("###==DownloadList.addList=", "infos_[" + i
								+ "] is null!");
						return false;
					} else {
						list.add(infos_[i]);
					}
				}
			}
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every returning activity reloads from page 1 in the current order, whatever the request
		// code or result.
		params[2] = "1";
		loadPage();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			// Pressing Menu toggles the overlay, sliding it down by its own height to hide it or
			// in from above to show it.
			RelativeLayout layout_menu = (RelativeLayout) this
					.findViewById(R.id.relative_download_menu);
			if (layout_menu.getVisibility() == View.VISIBLE) {
				TranslateAnimation animation = new TranslateAnimation(0, 0, 0,
						layout_menu.getHeight());

				layout_menu.startAnimation(animation);
				layout_menu.setVisibility(View.GONE);
			} else {
				TranslateAnimation animation = new TranslateAnimation(0, 0,
						-layout_menu.getHeight(), 0);

				layout_menu.startAnimation(animation);
				layout_menu.setVisibility(View.VISIBLE);
				// The touch listener, grid adapter and item listener are set again each time the
				// menu opens.
				layout_menu.setOnTouchListener(this);

				GridView gridView = (GridView) this
						.findViewById(R.id.grid_download_menu);
				MenuGridViewAdapter mgvAdapter = new MenuGridViewAdapter(this,
						new int[] { R.drawable.icon_index_menu1_select,
								R.drawable.icon_index_menu2_select,
								R.drawable.icon_index_menu3_select });
				gridView.setAdapter(mgvAdapter);
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Positions 0 to 2 open the download manager, this cartoon's downloads and
						// batch selection; their request codes 1 to 3 all end in a reload through
						// onActivityResult, and any tap hides the menu.
						switch (position) {
						case 0:
							Intent intent1 = new Intent(DownloadList.this,
									DownloadManage.class);
							startActivityForResult(intent1, 1);
							break;
						case 1:
							Intent intent2 = new Intent(DownloadList.this,
									DownloadManageOne.class);
							intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent2.putExtra("id", cartoonId);
							intent2.putExtra("name", cartoonName);
							startActivityForResult(intent2, 2);
							break;
						case 2:
							Intent intent3 = new Intent(DownloadList.this,
									DownloadListMulti.class);
							intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent3.putExtra("id", cartoonId);
							intent3.putExtra("name", cartoonName);
							startActivityForResult(intent3, 3);
							break;
						}
						DownloadList.this.findViewById(
								R.id.relative_download_menu).setVisibility(
								View.GONE);
					}
				});
			}
			break;
		// Back only closes an open menu and is consumed; with the menu hidden it falls through to
		// default and the superclass handles it.
		case KeyEvent.KEYCODE_BACK:
			if (this.findViewById(R.id.relative_download_menu).getVisibility() == android.view.View.VISIBLE) {
				this.findViewById(R.id.relative_download_menu).setVisibility(
						android.view.View.GONE);
				break;
			}
		default:
			handled = super.onKeyDown(keyCode, event);
			break;
		}
		return handled;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touching the menu overlay hides it and consumes the event; touches on any other view are
		// reported as unhandled.
		boolean handled = true;
		switch (v.getId()) {
		case R.id.relative_download_menu:
			if (this.findViewById(R.id.relative_download_menu).getVisibility() == android.view.View.VISIBLE) {
				this.findViewById(R.id.relative_download_menu).setVisibility(
						android.view.View.GONE);
			}
			break;
		default:
			handled = false;
		}
		return handled;
	}
}
