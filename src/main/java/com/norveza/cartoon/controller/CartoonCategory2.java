/*
 * Lists the cartoons for one letter, taken from the launching intent, in a single paged list.
 * loadPage opens a progress dialog and starts a GetInfoThread; doTask fetches with the current
 * params, and initPage turns the result into rows, sets up the list and closes the dialog.
 * Scrolling onto the loading footer runs addList on a worker thread for the next page, and the
 * longer list reaches the adapter on the main thread through mHandler. params, list and the paging
 * counters are shared by these steps.
 */
package com.norveza.cartoon.controller;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norveza.cartoon.adapter.CartoonListAdapter;
import com.norveza.cartoon.app.CartoonCateApp;
import com.norveza.cartoon.base.ActivityBase;
import com.norveza.cartoon.base.AppBase;
import com.norveza.cartoon.beans.CartoonCategoryInfo;
import com.norveza.cartoon.beans.CartoonListInfo;
import com.norveza.cartoon.common.AsyncImageLoader;
import com.norveza.cartoon.common.Config;
import com.norveza.cartoon.common.GetInfoThread;
import com.norveza.cartoon.common.UIUpdateHandler;
import com.sq.sdk.version.ConfigVersion;

import java.util.ArrayList;
import java.util.List;

public class CartoonCategory2 extends ActivityBase implements AdapterView.OnItemClickListener, View.OnClickListener {
	private CartoonCategoryInfo[] infos;

	private CartoonCateApp app;
	private UIUpdateHandler handler;
	private String letter;
	/**
	 * Holds the request arguments: two empty fields, the letter, list type "1" and the page number
	 * counted from 1. doTask and getParams_2 use whatever addList last put here.
	 */
	private String[] params;

	/**
	 * Holds the rows shown by the list view; addList replaces the whole list each time a page
	 * loads.
	 */
	private List<CartoonListInfo> list = new ArrayList<CartoonListInfo>();

	private LinearLayout mLoadLayout;
	/**
	 * mLastItem holds the last visible position, which equals the adapter count when the footer is
	 * in view.
	 */
	private int mLastItem = 0;
	/**
	 * Holds the total number of items the server reports; pages keep loading while the adapter
	 * holds fewer rows than this.
	 */
	private int mCount = 0;
	/**
	 * Blocks a second fetch while a worker thread is loading a page.
	 */
	private boolean isLoadingNext;

	private final Handler mHandler = new Handler();

	/**
	 * Holds the last page loaded; the next fetch asks for the page after it.
	 */
	private int currentPageIndex = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cartoon_category2);

		// ConfigVersion is given these settings again only when the activity is recreated from
		// saved state.
		if (savedInstanceState != null) {
			ConfigVersion.setTelInfos(this, R.string.placeid, R.string.fr, R.string.klink, Config.ROOT_PATH, Config.VERSION_INFO, Config.SOFT_ID, Config.MIN_SDK_VERSION, Config.ENC_KEY);
		}

		letter = getIntent().getStringExtra("letter");

		handler = new UIUpdateHandler(this);
		app = new CartoonCateApp();

		mLoadLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.loading, null);

		params = new String[] { "", "", letter, "1", "1" };
		loadPage();

	}

	/**
	 * 加载数据
	 */
	private void loadPage() {
		try {
			showDialog(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		GetInfoThread thread = new GetInfoThread(this);
		thread.start();
	}

	/**
	 * 初始化页面
	 */
	@Override
	public void initPage() {
		((TextView) findViewById(R.id.txt_cartoon_category2_title)).setText("字母" + letter.toUpperCase() + "检索");

		if (infos != null) {
			// Index 0 is skipped and null entries are only logged; mCount takes the value of the
			// last non-null entry.
			for (int i = 1; i < infos.length; i++) {

				if (infos[i] != null) {
					CartoonListInfo cinfo = new CartoonListInfo();
					mCount = infos[i].getListCount();//得到列表总个数
					cinfo.setCartoonId(infos[i].getId());
					cinfo.setCartoonName(infos[i].getName());
					cinfo.setPopularity(String.valueOf(infos[i].getPopularity()));
					cinfo.setUptodate(infos[i].getNewchap());
					cinfo.setImageUrl(infos[i].getImage());

					list.add(cinfo);
				} else {
					Log.e("###==CartoonCategory2.initPage=", "infos[" + i + "] is null!");
				}
			}
			final ListView listView = (ListView) findViewById(R.id.listView_cartoon_category2);

			final CartoonListAdapter adapter = new CartoonListAdapter(this, list, listView, new AsyncImageLoader());

			// The footer is added once and is not selectable, so clicked positions match list
			// indexes.
			if (listView.getFooterViewsCount() == 0) {
				listView.addFooterView(mLoadLayout, null, false);
			}

			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// With 10 rows the footer sits at position 10. A screen showing rows 3 to 10
					// gives mLastItem = 3 + 8 - 1 = 10, which matches the count and starts a fetch
					// when scrolling stops.
					if (mLastItem == adapter.getCount() && scrollState == SCROLL_STATE_IDLE) {
						if (adapter.getCount() < mCount && !isLoadingNext) {
							isLoadingNext = true;
							new Thread() {
								@Override
								public void run() {
									if (addList() == true) {
										mHandler.post(new Runnable() {
											@Override
											public void run() {
												adapter.list = list;
												adapter.notifyDataSetChanged();
											}
										});
									} else {
										Log.e("###==CartoonCategory2.initPage=", "error addList!");
									}

									// The flag is cleared whether the page loaded or not, so
									// scrolling again can retry a failed page.
									isLoadingNext = false;
								}
							}.start();
						}
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					/*-
					 * - mLastItem的值是从0开始的，表示当前屏幕显示的最后一项的位置
					 * - 在滚动的过程中他的值会一直变化：firstVisibleItem + visibleItemCount - 1
					 */
					mLastItem = (firstVisibleItem + visibleItemCount - 1);

					// 当个数已经加载到mCount的值时，删除底部的loadingItem
					if (adapter.getCount() >= mCount && listView.getFooterViewsCount() > 0) {
						// Once the footer is gone, the last visible position can reach only count
						// - 1, so no more fetches start.
						listView.removeFooterView(mLoadLayout);
					}
				}

			});
		} else {
			Log.e("###==CartoonCategory2.initPage=", "infos is null!");
			// This runs when doTask got no data; no adapter is set in this call, and only the back
			// button gets a listener below.
			showMsg("获取资源失败，请检查您的网络连接！");
		}

		findViewById(R.id.image_cartoon_category2_back).setOnClickListener(this);

		try {
			dismissDialog(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 加载更多的列表项
	 */
	private boolean addList() {

		boolean result = false;

		// Asks for the page after the counter, which advances only when the page has loaded, so the
		// first scroll load asks for page 2 (page 1 came from onCreate) and a failed page is asked
		// for again.
		params = new String[] { "", "", letter, "1", String.valueOf(currentPageIndex + 1) };

		// The fetch runs on the worker thread; a null or empty result returns false and keeps list
		// and currentPageIndex as they were.
		CartoonCategoryInfo[] newInfos = (CartoonCategoryInfo[]) app.getInfos(params, this);
		if (newInfos != null && newInfos.length > 0) {
			// The rows go into a copy of list, which replaces it once the whole page is in.
			List<CartoonListInfo> more = new ArrayList<CartoonListInfo>(list);
			for (int i = 1; i < newInfos.length; i++) {
				// A null entry stops the loop and returns false; list stays as it was.
				if (newInfos[i] == null) {
					return result;
				}

				CartoonListInfo cinfo = new CartoonListInfo();
				cinfo.setCartoonId(newInfos[i].getId());
				cinfo.setCartoonName(newInfos[i].getName());
				cinfo.setPopularity(String.valueOf(newInfos[i].getPopularity()));
				cinfo.setUptodate(newInfos[i].getNewchap());
				cinfo.setImageUrl(newInfos[i].getImage());

				more.add(cinfo);

			}

			list = more;
			currentPageIndex++;
			result = true;
		}

		return result;
	}

	@Override
	public UIUpdateHandler getHandler() {
		return this.handler;
	}

	@Override
	public AppBase getApp() {
		return this.app;
	}

	@Override
	public void setInfos(Object[] obj) {
		this.infos = (CartoonCategoryInfo[]) obj;
	}

	@Override
	public String[] getParams_2() {
		return params;
	}

	/**
	 * 请求数据
	 */
	@Override
	public void doTask() {
		// A null result clears infos, which initPage reports as a failed fetch.
		Object[] objs = this.app.getInfos(params, this);
		if (objs != null) {
			setInfos(objs);
		} else {
			infos = null;
			Log.e("###==CartoonCategory1.doTask=", "加载失败！");
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(CartoonCategory2.this, CartoonIndex.class);
		// position indexes list directly, matching the adapter's rows.
		intent.putExtra("id", list.get(position).getCartoonId());
		intent.putExtra("name", list.get(position).getCartoonName());
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.image_cartoon_category2_back :
				this.finish();
				break;
		}
	}

}
