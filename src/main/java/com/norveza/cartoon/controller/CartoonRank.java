/*
 * Shows four ranked cartoon lists in tabs, one per rank type "1" to "4", and pages in more entries
 * as the user scrolls to the end of a list. Each tab's entries live in map_type under its rank
 * type, next to a matching adapter, total count and page index in the numbered fields. A first
 * page goes through loadPage, which shows dialog 0 and starts a GetInfoThread. doTask fetches with
 * params into infos, and initPage turns infos into the tab's list and dismisses the dialog. Later
 * pages come from addList on a plain thread and are shown through mHandler. rankType and params
 * are shared by every path, so each must be set before a load starts.
 */
package com.norveza.cartoon.controller;

import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.norveza.cartoon.adapter.CartoonListAdapter;
import com.norveza.cartoon.app.CartoonRankApp;
import com.norveza.cartoon.base.ActivityBase;
import com.norveza.cartoon.base.AppBase;
import com.norveza.cartoon.beans.CartoonListInfo;
import com.norveza.cartoon.beans.CartoonRankInfo;
import com.norveza.cartoon.common.AsyncImageLoader;
import com.norveza.cartoon.common.Config;
import com.norveza.cartoon.common.GetInfoThread;
import com.norveza.cartoon.common.UIUpdateHandler;
import com.sq.sdk.version.ConfigVersion;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hosts the tab lists inside a ViewFlipper and receives row clicks for every tab's ListView; key
 * presses at the first view are passed on to the parent activity.
 */
public class CartoonRank extends ActivityBase implements
		AdapterView.OnItemClickListener {

	/**
	 * Rank type that the next load or scroll event works on. Tab clicks and handler reloads set
	 * it, and initPage files results under it.
	 */
	private String rankType = "1"; // 当前排行类型
	private ViewFlipper viewFlipper;
	/**
	 * Static so other screens can reach it: what 0 flips back to the first view, and what 1
	 * reloads the current rank type from page 1.
	 */
	public static Handler tabhandler_rank;
	/**
	 * Query for app.getInfos. The third element is the rank type and the fourth the page number;
	 * the first two are constant.
	 */
	private String[] params;
	/**
	 * Last result written by setInfos during doTask. initPage reads it, and null means the fetch
	 * failed.
	 */
	private CartoonRankInfo[] infos;
	private ListView cartoonlist1, cartoonlist2, cartoonlist3, cartoonlist4; // tab页面列表
	/**
	 * One shared "loading" footer, added to the bottom of a list while more pages remain.
	 */
	private LinearLayout mLoadLayout; // 列表载入中页面
	/**
	 * Index of the last visible row from the latest onScroll. It equals the adapter count exactly
	 * when the footer row is the last one on screen.
	 */
	private int mLastItem = 0; // 列表尾部索引
	private CartoonListAdapter mListViewAdapter1, mListViewAdapter2,
			mListViewAdapter3, mListViewAdapter4; // 列表适配类
	/**
	 * Keys are rank types "1" to "4". A key with a non-empty list means that tab's first page is
	 * already loaded.
	 */
	private Map<String, List<CartoonListInfo>> map_type; // 用来存放列表数据
	/**
	 * Total entries the server reports for each rank type; paging stops once an adapter holds this
	 * many.
	 */
	private int mCount1 = 0, mCount2 = 0, mCount3 = 0, mCount4 = 0; // 列表数据总数量
	private boolean isLoadingNext;// 是否载入下一页数据
	/**
	 * Created on the main thread, so runnables posted from the paging thread run on the main
	 * thread, where adapters may be touched.
	 */
	private final Handler mHandler = new Handler();
	/**
	 * Last page loaded per tab. initPage sets it to 1, each successful addList result adds 1, and
	 * the next request asks for this value plus 1.
	 */
	private int currentPageIndex1, currentPageIndex2, currentPageIndex3,
			currentPageIndex4; // 当前列表页数
	private UIUpdateHandler handler;
	private CartoonRankApp app;
	/**
	 * Private TabWidget fields reached by reflection so the strip drawn under the tabs can be made
	 * transparent.
	 */
	private Field mBottomLeftStrip; // tab额外线条1
	private Field mBottomRightStrip; // tab额外线条2

	/**
	 * Unselected tab backgrounds, indexed by tab position 0 to 3; data_selected holds the matching
	 * selected ones.
	 */
	private int[] data = { R.drawable.tabbg_rank1,
			R.drawable.tabbg_rank2,
			R.drawable.tabbg_rank3, R.drawable.tabbg_rank4 };

	private int[] data_selected = { R.drawable.tabbg_rank1_selected,
			R.drawable.tabbg_rank2_selected,
			R.drawable.tabbg_rank3_selected,
			R.drawable.tabbg_rank4_selected };
	/**
	 * Index of the ViewFlipper child now shown; 0 is the rank lists.
	 */
	private int currentView = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The ConfigVersion setup runs only when the activity is being recreated from saved state.
		if (null != savedInstanceState) {
			ConfigVersion.setTelInfos(this, R.string.placeid, R.string.fr,
					R.string.klink, Config.ROOT_PATH, Config.VERSION_INFO,
					Config.SOFT_ID, Config.MIN_SDK_VERSION,
					Config.ENC_KEY);
		}
		handler = new UIUpdateHandler(this);
		app = new CartoonRankApp();
		map_type = new HashMap<String, List<CartoonListInfo>>();

		setContentView(R.layout.cartoon_rank);
		viewFlipper = (ViewFlipper) findViewById(R.id.rank_viewflipper);

		final TabHost mTabHost = (TabHost) findViewById(R.id.tabHost_main);
		final TabWidget tabWidget = (TabWidget) findViewById(android.R.id.tabs);
		// setup() must run before tabs are added when the TabHost is found by id rather than
		// hosted by a TabActivity.
		mTabHost.setup();
		LayoutInflater inflater_tab1 = LayoutInflater.from(this);
		// Inflates the four list views into the tab content area, so the setContent ids below can
		// be found.
		inflater_tab1.inflate(R.layout.cartoonrank_tab,
				mTabHost.getTabContentView());

		mTabHost.addTab(mTabHost.newTabSpec("tab1").setIndicator("")
				.setContent(R.id.listview_tab1));
		mTabHost.addTab(mTabHost.newTabSpec("tab2").setIndicator("")
				.setContent(R.id.listview_tab2));

		mTabHost.addTab(mTabHost.newTabSpec("tab3").setIndicator("")
				.setContent(R.id.listview_tab3));

		mTabHost.addTab(mTabHost.newTabSpec("tab4").setIndicator("")
				.setContent(R.id.listview_tab4));

		// Tab 1 is current at start, to match the first load of rank type "1" further down.
		mTabHost.setCurrentTabByTag("tab1");
		for (int i = 0; i < tabWidget.getChildCount(); i++) {
			// Height comes from a string resource parsed as an integer; a non-numeric value would
			// throw here and stop onCreate.
			tabWidget.getChildAt(i).getLayoutParams().height = Integer
					.valueOf(getResources().getString(R.string.tab_height_rank));
			tabWidget.getChildAt(i).getLayoutParams().width = 45;

			TextView tv = (TextView) tabWidget.getChildAt(i).findViewById(
					android.R.id.title);
			tv.setTextColor(this.getResources().getColorStateList(
					android.R.color.white));
			tv.setTextSize(15);

			View tabView = tabWidget.getChildAt(i);

			// Only tab 0 starts with its selected background, since it is the current tab.
			if (i == 0) {
				tabView.setBackgroundDrawable(getResources().getDrawable(
						data_selected[i]));
			} else {
				tabView.setBackgroundDrawable(getResources().getDrawable(
						data[i]));
			}
		}
		// 消除底部tab线条
		int sdk = new Integer(Build.VERSION.SDK).intValue();
		// Build.VERSION.SDK is the API level as a string. Through ECLAIR_MR1 (level 7) TabWidget
		// names its strips mBottomLeftStrip and mBottomRightStrip; later levels use mLeftStrip and
		// mRightStrip.
		if (sdk <= Build.VERSION_CODES.ECLAIR_MR1) {
			try {
				mBottomLeftStrip = tabWidget.getClass().getDeclaredField(
						"mBottomLeftStrip");
				mBottomRightStrip = tabWidget.getClass().getDeclaredField(
						"mBottomRightStrip");
				if (!mBottomLeftStrip.isAccessible()) {
					mBottomLeftStrip.setAccessible(true);
				}
				if (!mBottomRightStrip.isAccessible()) {
					mBottomRightStrip.setAccessible(true);
				}
				// ColorDrawable(0) is fully transparent, which hides the strip.
				mBottomLeftStrip.set(tabWidget, new ColorDrawable(0));
				mBottomRightStrip.set(tabWidget, new ColorDrawable(0));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				mBottomLeftStrip = tabWidget.getClass().getDeclaredField(
						"mLeftStrip");
				mBottomRightStrip = tabWidget.getClass().getDeclaredField(
						"mRightStrip");
				if (!mBottomLeftStrip.isAccessible()) {
					mBottomLeftStrip.setAccessible(true);
				}
				if (!mBottomRightStrip.isAccessible()) {
					mBottomRightStrip.setAccessible(true);
				}
				mBottomLeftStrip.set(tabWidget, new ColorDrawable(0));
				mBottomRightStrip.set(tabWidget, new ColorDrawable(0));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Repaints every tab background on each change, so exactly the current tab shows its
		// selected drawable.
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			public void onTabChanged(String tabId) {

				for (int i = 0; i < tabWidget.getChildCount(); i++) {
					View tabView = tabWidget.getChildAt(i);
					if (mTabHost.getCurrentTab() == i) {
						tabView.setBackgroundDrawable(getResources()
								.getDrawable(data_selected[i]));
					} else {
						tabView.setBackgroundDrawable(getResources()
								.getDrawable(data[i]));
					}
				}
			}
		});

		mTabHost.getTabWidget().getChildAt(0)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// rankType is set before the check so that a load started here files its
						// result under this tab's type in initPage.
						rankType = "1";
						// Cached entries mean the tab only switches. Otherwise an empty adapter is
						// installed at once and page 1 of this type is requested.
						if (map_type != null
								&& map_type.get(rankType) != null
								&& map_type.get(rankType).size() > 0) {
							mTabHost.setCurrentTab(0);
						} else {
							ListView cartoonlist1 = (ListView) findViewById(R.id.listview_tab1);
							List<CartoonListInfo> list1 = new ArrayList<CartoonListInfo>();
							mListViewAdapter1 = new CartoonListAdapter(
									CartoonRank.this, list1, cartoonlist1,
									new AsyncImageLoader());
							cartoonlist1.setAdapter(mListViewAdapter1);

							params = new String[] { "1", "000", rankType, "1" };
							loadPage();
							mTabHost.setCurrentTab(0);
						}
					}
				});

		mTabHost.getTabWidget().getChildAt(1)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						rankType = "2";
						if (map_type != null
								&& map_type.get(rankType) != null
								&& map_type.get(rankType).size() > 0) {
							mTabHost.setCurrentTab(1);
						} else {
							ListView cartoonlist2 = (ListView) findViewById(R.id.listview_tab2);
							List<CartoonListInfo> list2 = new ArrayList<CartoonListInfo>();
							mListViewAdapter2 = new CartoonListAdapter(
									CartoonRank.this, list2, cartoonlist2,
									new AsyncImageLoader());
							cartoonlist2.setAdapter(mListViewAdapter2);

							params = new String[] { "1", "000", rankType, "1" };
							loadPage();
							mTabHost.setCurrentTab(1);
						}
					}
				});

		mTabHost.getTabWidget().getChildAt(2)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						rankType = "3";
						if (map_type != null
								&& map_type.get(rankType) != null
								&& map_type.get(rankType).size() > 0) {
							mTabHost.setCurrentTab(2);
						} else {
							ListView cartoonlist3 = (ListView) findViewById(R.id.listview_tab3);
							List<CartoonListInfo> list3 = new ArrayList<CartoonListInfo>();
							mListViewAdapter3 = new CartoonListAdapter(
									CartoonRank.this, list3, cartoonlist3,
									new AsyncImageLoader());
							cartoonlist3.setAdapter(mListViewAdapter3);

							params = new String[] { "1", "000", rankType, "1" };
							loadPage();
							mTabHost.setCurrentTab(2);
						}
					}
				});

		mTabHost.getTabWidget().getChildAt(3)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						rankType = "4";
						if (map_type != null
								&& map_type.get(rankType) != null
								&& map_type.get(rankType).size() > 0) {
							mTabHost.setCurrentTab(3);
						} else {
							ListView cartoonlist4 = (ListView) findViewById(R.id.listview_tab4);
							List<CartoonListInfo> list4 = new ArrayList<CartoonListInfo>();
							mListViewAdapter4 = new CartoonListAdapter(
									CartoonRank.this, list4, cartoonlist4,
									new AsyncImageLoader());
							cartoonlist4.setAdapter(mListViewAdapter4);

							params = new String[] { "1", "000", rankType, "1" };
							loadPage();
							mTabHost.setCurrentTab(3);
						}
					}
				});

		mLoadLayout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.loading, null);

		// First load at start: rank type "1", page 1. rankType still holds its initial "1", so
		// initPage files the result under tab 1.
		params = new String[] { "1", "000", "1", "1" };
		loadPage();

		tabhandler_rank = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case 0:
					// 返回到首页
					while (currentView > 0) {
						currentView--;
						viewFlipper.setAnimation(null);
						viewFlipper.showPrevious();
					}
					break;
				// 重新加载排行榜列表
				case 1:
					// Reload restarts the current type at page 1. initPage then replaces that
					// type's list and resets its page index.
					params = new String[] { "1", "000", rankType, "1" };
					loadPage();
					break;
				}

				super.handleMessage(msg);
			}
		};
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Message 7 to the main screen's handler carries the clicked cartoon's id and name.
		// Message.obtain accepts a null target; sending is skipped in that case.
		Message message = Message.obtain(Main.mainHandler, 7);
		Bundle bundle = new Bundle();

		// The position indexes straight into this tab's list; the loading footer is not
		// selectable, so no click reaches here from it.
		bundle.putString("id", map_type.get(rankType).get(position)
				.getCartoonId());
		bundle.putString("name", map_type.get(rankType).get(position)
				.getCartoonName());
		message.setData(bundle);

		if (null != Main.mainHandler) {
			message.sendToTarget();
		}
	}

	public boolean onKeyDown(int keycode, KeyEvent keyevent) {

		boolean handled = false;

		if (currentView == 0) {
			// At the first view every key goes to the parent activity, which also decides what
			// Back does.
			handled = getParent().onKeyDown(keycode, keyevent);
		} else {
			switch (keycode) {
			case KeyEvent.KEYCODE_BACK:
				// Back from any deeper view jumps currentView straight to 0 but flips back one
				// child, sliding right.
				currentView = 0;
				viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
						R.anim.push_right_out));
				viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
						R.anim.push_right_in));

				viewFlipper.showPrevious();
				handled = true;
				break;
			default:
				handled = getParent().onKeyDown(keycode, keyevent);
			}

		}

		return handled;
	}

	/**
	 * The dialog is opened here and closed in initPage. Failures to show it are only printed, so
	 * loading still starts.
	 */
	private void loadPage() {
		try {
			showDialog(0);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		GetInfoThread thread = new GetInfoThread(this);
		thread.start();
	}

	@Override
	public void doTask() {
		// Runs the fetch with whatever params holds right now. A null result clears infos, which
		// initPage reports as a network failure.
		Object[] objs = app.getInfos(params, this);
		if (objs != null) {
			setInfos(objs);
		} else {
			infos = null;
			Log.v("###==CartoonRank.doTask=", "加载失败！");
		}
	}

	@Override
	public AppBase getApp() {
		return this.app;
	}

	@Override
	public UIUpdateHandler getHandler() {
		return handler;
	}

	@Override
	public String[] getParams_2() {
		return params;
	}

	@Override
	public void initPage() {

		// A new list is built only when infos[0] is null. Entries are read from index 1 on, and
		// the same index-0 skip is used by addList for later pages.
		if (infos != null) {
			if (infos[0] == null) {
				if (map_type != null) {
					// Replaces any earlier list for this type, so a reload starts again from page
					// 1 with no duplicate rows.
					map_type.put(rankType, new ArrayList<CartoonListInfo>());
				}
				for (int i = 1; i < infos.length; i++) {
					if (infos[i] != null) {
						CartoonListInfo info = new CartoonListInfo();

						if (rankType.equals("1")) {
							// Every non-null entry carries the total count, so the last one read
							// sets mCount for this type.
							mCount1 = infos[i].getListCount();
						} else if (rankType.equals("2")) {
							mCount2 = infos[i].getListCount();
						} else if (rankType.equals("3")) {
							mCount3 = infos[i].getListCount();
						} else if (rankType.equals("4")) {
							mCount4 = infos[i].getListCount();
						}

						info.setCartoonId(infos[i].getId());
						info.setCartoonName(infos[i].getName());
						info.setPopularity(String.valueOf(infos[i]
								.getPopularity()));
						info.setUptodate(infos[i].getNewchap());
						info.setImageUrl(infos[i].getImage());
						map_type.get(rankType).add(info);
					} else {
						Log.e("###==CartoonRank.initPage=", "infos[" + i
								+ "] is null!");
					}
				}

				// Looks up the list view for this type, then hands it to setListViewAdapter, which
				// binds it to the new list.
				switch (Integer.parseInt(rankType)) {
				case 1:
					cartoonlist1 = (ListView) findViewById(R.id.listview_tab1);
					break;
				case 2:
					cartoonlist2 = (ListView) findViewById(R.id.listview_tab2);
					break;
				case 3:
					cartoonlist3 = (ListView) findViewById(R.id.listview_tab3);
					break;
				case 4:
					cartoonlist4 = (ListView) findViewById(R.id.listview_tab4);
					break;

				}
				if (rankType.equals("1")) {
					setListViewAdapter(cartoonlist1);
				} else if (rankType.equals("2")) {
					setListViewAdapter(cartoonlist2);
				} else if (rankType.equals("3")) {
					setListViewAdapter(cartoonlist3);
				} else if (rankType.equals("4")) {
					setListViewAdapter(cartoonlist4);
				}
			} else {
				Log.e("###==CartoonRank.initPage=", "infos[0] is null!");
			}
			// Page index goes back to 1 whenever infos is non-null, even if no list was built.
			if (rankType.equals("1")) {
				currentPageIndex1 = 1;
			} else if (rankType.equals("2")) {
				currentPageIndex2 = 1;
			} else if (rankType.equals("3")) {
				currentPageIndex3 = 1;
			} else if (rankType.equals("4")) {
				currentPageIndex4 = 1;
			}
		} else {
			Log.e("###==CartoonRank.initPage=", "infos is null!");
			showMsg("获取资源失败，请检查您的网络连接！");
		}
		// Pairs with showDialog(0) in loadPage. A dismiss with no open dialog is caught and
		// printed.
		try {
			dismissDialog(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setInfos(Object[] obj) {
		this.infos = (CartoonRankInfo[]) obj;
	}

	/**
	 * 设置动漫列表Adapter
	 * 
	 * @param cartoonlist
	 */
	private void setListViewAdapter(final ListView cartoonlist) {
		// Added once per list view and before setAdapter, since older platform versions accept
		// footers only before an adapter is set. The footer is not selectable, so clicks never
		// report its position.
		if (cartoonlist.getFooterViewsCount() == 0) {
			Log.v("###==CartoonRank.initPage=", "add footer!");
			cartoonlist.addFooterView(mLoadLayout, null, false);
		}

		// A fresh adapter over the map's list replaces the empty one a tab click may have
		// installed.
		if (rankType.equals("1")) {
			mListViewAdapter1 = new CartoonListAdapter(this,
					map_type.get(rankType), cartoonlist1,
					new AsyncImageLoader());
			cartoonlist1.setAdapter(mListViewAdapter1);
		} else if (rankType.equals("2")) {
			mListViewAdapter2 = new CartoonListAdapter(this,
					map_type.get(rankType), cartoonlist2,
					new AsyncImageLoader());
			cartoonlist2.setAdapter(mListViewAdapter2);
		} else if (rankType.equals("3")) {
			mListViewAdapter3 = new CartoonListAdapter(this,
					map_type.get(rankType), cartoonlist3,
					new AsyncImageLoader());
			cartoonlist3.setAdapter(mListViewAdapter3);
		} else if (rankType.equals("4")) {
			mListViewAdapter4 = new CartoonListAdapter(this,
					map_type.get(rankType), cartoonlist4,
					new AsyncImageLoader());
			cartoonlist4.setAdapter(mListViewAdapter4);
		}

		cartoonlist.setOnItemClickListener(this);

		// 滚动翻页
		cartoonlist.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Example: first visible row 5 with 8 rows on screen gives 12. With 12 entries,
				// rows 0 to 11, row 12 is the footer.
				mLastItem = firstVisibleItem + visibleItemCount - 1;

				// These checks follow the current rankType, not the list this listener belongs to,
				// and drop the footer once the adapter holds the reported total.
				if (rankType.equals("1")) {
					if (mListViewAdapter1.getCount() >= mCount1
							&& cartoonlist.getFooterViewsCount() > 0) {
						cartoonlist.removeFooterView(mLoadLayout);
					}
				} else if (rankType.equals("2")) {
					if (mListViewAdapter2.getCount() >= mCount2
							&& cartoonlist.getFooterViewsCount() > 0) {
						cartoonlist.removeFooterView(mLoadLayout);
					}
				} else if (rankType.equals("3")) {
					if (mListViewAdapter3.getCount() >= mCount3
							&& cartoonlist.getFooterViewsCount() > 0) {
						cartoonlist.removeFooterView(mLoadLayout);
					}
				} else if (rankType.equals("4")) {
					if (mListViewAdapter4.getCount() >= mCount4
							&& cartoonlist.getFooterViewsCount() > 0) {
						cartoonlist.removeFooterView(mLoadLayout);
					}
				}
			}

			public void onScrollStateChanged(AbsListView view, int scrollState) {

				boolean footerVisible = false;

				if (rankType.equals("1")) {
					// The footer counts as visible only when the last visible row index equals the
					// entry count, as in the example above.
					footerVisible = (mLastItem == mListViewAdapter1.getCount()) ? true
							: false;
				} else if (rankType.equals("2")) {
					footerVisible = (mLastItem == mListViewAdapter2.getCount()) ? true
							: false;
				} else if (rankType.equals("3")) {
					footerVisible = (mLastItem == mListViewAdapter3.getCount()) ? true
							: false;
				} else if (rankType.equals("4")) {
					footerVisible = (mLastItem == mListViewAdapter4.getCount()) ? true
							: false;
				}

				// Fetches the next page only when scrolling has stopped with the footer on screen.
				if (footerVisible && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

					boolean hasMore = false;

					if (rankType.equals("1")) {
						// Example: 20 entries shown and mCount1 of 45 means more exist, so page
						// currentPageIndex1 + 1 is requested.
						hasMore = (mListViewAdapter1.getCount() < mCount1) ? true
								: false;
					} else if (rankType.equals("2")) {
						hasMore = (mListViewAdapter2.getCount() < mCount2) ? true
								: false;
					} else if (rankType.equals("3")) {
						hasMore = (mListViewAdapter3.getCount() < mCount3) ? true
								: false;
					} else if (rankType.equals("4")) {
						hasMore = (mListViewAdapter4.getCount() < mCount4) ? true
								: false;
					}

					// isLoadingNext stays true until the posted runnable finishes, so at most one
					// next-page request is pending at a time across all tabs.
					if (hasMore && !isLoadingNext) {
						// rankType is captured here because the user may switch tabs during the
						// request; the result must go to the tab that asked for it, not the one
						// shown later.
						final String rankType_ = rankType;

						isLoadingNext = true;
						// addList fetches the page on a worker thread; the runnable shows it on the
						// main thread.
						new Thread() {
							public void run() {
								final boolean added = addList(rankType_);
								mHandler.post(new Runnable() {
									public void run() {
										if (added) {
											if (rankType_.equals("1")) {
												// The adapter is pointed at the new list that
												// addList put in map_type, then redrawn. The page
												// index moves forward only on success.
												mListViewAdapter1.list = map_type
														.get(rankType_);
												mListViewAdapter1.notifyDataSetChanged();
												currentPageIndex1++;
											} else if (rankType_.equals("2")) {
												mListViewAdapter2.list = map_type
														.get(rankType_);
												mListViewAdapter2.notifyDataSetChanged();
												currentPageIndex2++;
											} else if (rankType_.equals("3")) {
												mListViewAdapter3.list = map_type
														.get(rankType_);
												mListViewAdapter3.notifyDataSetChanged();
												currentPageIndex3++;
											} else if (rankType_.equals("4")) {
												mListViewAdapter4.list = map_type
														.get(rankType_);
												mListViewAdapter4.notifyDataSetChanged();
												currentPageIndex4++;
											}
										} else {
											Log.e("###==CartoonRank.initPage=",
													"error addList!");
										}
										// Cleared after both success and failure, so a failed page
										// can be asked for again on the next idle scroll at the
										// footer.
										isLoadingNext = false;
									}
								});
							}
						}.start();
					}
				}
			}
		});
	}

	/**
	 * Runs off the main thread and blocks on the network. It also overwrites the shared params
	 * field with the next-page query.
	 */
	private boolean addList(String rankType) {

		if (rankType.equals("1")) {
			// Example: currentPageIndex1 of 2 gives page "3" for rank type "1".
			params = new String[] { "1", "000", rankType,
					String.valueOf(currentPageIndex1 + 1) };
		} else if (rankType.equals("2")) {
			params = new String[] { "1", "000", rankType,
					String.valueOf(currentPageIndex2 + 1) };
		} else if (rankType.equals("3")) {
			params = new String[] { "1", "000", rankType,
					String.valueOf(currentPageIndex3 + 1) };
		} else if (rankType.equals("4")) {
			params = new String[] { "1", "000", rankType,
					String.valueOf(currentPageIndex4 + 1) };
		}

		CartoonRankInfo[] infos_ = (CartoonRankInfo[]) app.getInfos(params,
				CartoonRank.this);
		// An empty or null result returns false and leaves the list and page index as they were.
		if (infos_ != null && infos_.length > 0) {
			// Index 0 of a page result is skipped; only entries from index 1 are copied into a copy
			// of the list, which replaces it once the whole page is in. A null entry aborts the
			// whole page and returns false, and the list stays as it was.
			List<CartoonListInfo> more = new ArrayList<CartoonListInfo>(map_type.get(rankType));
			for (int i = 1; i < infos_.length; i++) {
				if (infos_[i] == null) {
					Log.e("###==CartoonRank.addList=", "infos_[" + i
							+ "] is null!");
					return false;
				} else {
					CartoonListInfo info = new CartoonListInfo();
					info.setCartoonId(infos_[i].getId());
					info.setCartoonName(infos_[i].getName());
					info.setPopularity(String.valueOf(infos_[i].getPopularity()));
					info.setUptodate(infos_[i].getNewchap());
					info.setImageUrl(infos_[i].getImage());
					more.add(info);
				}
			}
			// Putting the finished copy into the map means readers never see a half-built page.
			map_type.put(rankType, more);
			return true;
		} else {
			Log.e("###==CartoonRank.addList=", "infos_ is null!");
			return false;
		}
	}

}
