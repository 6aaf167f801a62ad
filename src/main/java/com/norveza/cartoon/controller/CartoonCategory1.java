/*
 * Shows the cartoons of one catalog, taken from the launching intent, in two paged lists that the
 * tab buttons switch between: list11 uses request type "1" and list12 uses type "2". loadPage
 * opens a progress dialog and starts a GetInfoThread. doTask fetches with the current params and
 * stores the array, and initPage turns it into rows for whichever list params[3] names, then
 * closes the dialog. Scrolling onto a list's loading footer starts a worker thread that runs
 * addList for the next page and posts the longer list to that list's adapter. params, infos and
 * the per-list counters are shared by all these steps, so params must be set before each fetch.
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

public class CartoonCategory1 extends ActivityBase implements AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * Holds the result of the last fetch, or null after a failed one; initPage starts reading it
	 * at index 1.
	 */
	private CartoonCategoryInfo[] infos;

	private CartoonCateApp app;
	private UIUpdateHandler handler;
	private String catalog;
	private String catalog_name;
	/**
	 * Holds the request arguments read by doTask and returned by getParams_2: catalog, two empty
	 * fields, the list type ("1" for list11, "2" for list12) and the page number counted from 1.
	 */
	private String[] params;

	private List<CartoonListInfo> list11 = new ArrayList<CartoonListInfo>();
	private List<CartoonListInfo> list12 = new ArrayList<CartoonListInfo>();

	private LinearLayout mLoadLayout;
	private LinearLayout mLoadLayout12;
	/**
	 * Holds the position of the last visible row in each view, updated on every scroll; it equals
	 * the adapter count when the footer row is in view.
	 */
	private int mLastItem11 = 0;
	private int mLastItem12 = 0;
	/**
	 * Holds the total number of items the server reports for each list; more pages load and the
	 * footer stays only while the adapter holds fewer rows than this.
	 */
	private int mCount11 = 0;
	private int mCount12 = 0;
	/**
	 * Set while a worker thread fetches a page for that list, so another idle scroll does not
	 * start a second fetch.
	 */
	private boolean isLoadingNext11;
	private boolean isLoadingNext12;

	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it from
	 * worker threads update the adapters there.
	 */
	private final Handler mHandler = new Handler();

	/**
	 * Holds the last page loaded for each list; addList asks for the next page and increments this
	 * only on success.
	 */
	private int currentPageIndex11 = 1;
	private int currentPageIndex12 = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cartoon_category1);

		// ConfigVersion is given these settings again only when the activity is recreated from
		// saved state.
		if (savedInstanceState != null) {
			ConfigVersion.setTelInfos(this, R.string.placeid, R.string.fr, R.string.klink, Config.ROOT_PATH, Config.VERSION_INFO, Config.SOFT_ID, Config.MIN_SDK_VERSION, Config.ENC_KEY);
		}

		catalog = getIntent().getStringExtra("catalog");
		catalog_name = getIntent().getStringExtra("catalog_name");

		handler = new UIUpdateHandler(this);
		app = new CartoonCateApp();

		mLoadLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.loading, null);
		// Each list has its own loading row, as a view can be in one list only.
		mLoadLayout12 = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.loading, null);

		// The first request asks for page 1 of list type "1", which initPage puts into list11.
		params = new String[] { catalog, "", "", "1", "1" };
		loadPage();
	}

	/**
	 * 加载数据
	 */
	private void loadPage() {
		try {
			// A failure to show the dialog is only logged, so the fetch still starts.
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
		((TextView) findViewById(R.id.txt_cartoon_category1_title)).setText(catalog_name);

		// params[3] tells which tab the fetched page belongs to; the second tab's click sets it to
		// "2".
		if (params[3].equals("1")) {
			if (infos != null) {
				// Index 0 is skipped and null entries are logged and dropped, so 11 entries give
				// at most 10 rows; mCount11 ends up with the count of the last non-null entry.
				for (int i = 1; i < infos.length; i++) {

					if (infos[i] != null) {
						CartoonListInfo cinfo = new CartoonListInfo();
						mCount11 = infos[i].getListCount();//得到列表总个数
						cinfo.setCartoonId(infos[i].getId());
						cinfo.setCartoonName(infos[i].getName());
						cinfo.setPopularity(String.valueOf(infos[i].getPopularity()));
						cinfo.setUptodate(infos[i].getNewchap());
						cinfo.setImageUrl(infos[i].getImage());

						list11.add(cinfo);
					} else {
						Log.e("###==CartoonCategory1.initPage=", "infos[" + i + "] is null!");
					}
				}
				final ListView listView = (ListView) findViewById(R.id.listView_cartoon_category11);

				// Each call to initPage binds a new adapter over list11 and replaces the scroll
				// listener.
				final CartoonListAdapter adapter = new CartoonListAdapter(this, list11, listView, new AsyncImageLoader());

				// The footer is added only once and is not selectable (false), so clicked
				// positions match list11 indexes.
				if (listView.getFooterViewsCount() == 0) {
					listView.addFooterView(mLoadLayout, null, false);
				}

				listView.setAdapter(adapter);
				listView.setOnItemClickListener(this);
				listView.setOnScrollListener(new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						// More rows are fetched only when scrolling stops with the footer visible.
						// With 20 rows the footer sits at position 20, and a view showing rows 12
						// to 20 gives mLastItem11 = 12 + 9 - 1 = 20.
						if (mLastItem11 == adapter.getCount() && scrollState == SCROLL_STATE_IDLE) {
							// Fetching stops once the adapter holds mCount11 rows, and scrolls are
							// ignored while a fetch is running.
							if (adapter.getCount() < mCount11 && !isLoadingNext11) {
								isLoadingNext11 = true;
								new Thread() {
									@Override
									public void run() {
										// addList runs on this worker thread and builds the longer
										// list11 there; the adapter takes it on the main thread
										// through mHandler.
										if (addList(11) == true) {
											mHandler.post(new Runnable() {
												@Override
												public void run() {
													adapter.list = list11;
													adapter.notifyDataSetChanged();
												}
											});
										} else {
											Log.e("###==CartoonCategory1.initPage=", "error addList!");
										}

										// The flag is cleared after success or failure, so a
										// failed page can be asked for on the next idle scroll.
										isLoadingNext11 = false;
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
						mLastItem11 = (firstVisibleItem + visibleItemCount - 1);

						// 当个数已经加载到mCount的值时，删除底部的loadingItem
						if (adapter.getCount() >= mCount11 && listView.getFooterViewsCount() > 0) {
							// After this, the last visible position can reach only count - 1, so
							// mLastItem11 never matches the count again and no more fetches start.
							listView.removeFooterView(mLoadLayout);
						}
					}

				});
			} else {
				Log.e("###==CartoonCategory1.initPage=", "infos is null!");
				// This runs when doTask got no data for the page; no adapter is set in this call.
				showMsg("获取资源失败，请检查您的网络连接！");
			}
		} else {
			// The same steps as above run for list12, with its own view, footer, counters and
			// loading flag.
			if (infos != null) {
				for (int i = 1; i < infos.length; i++) {

					if (infos[i] != null) {
						CartoonListInfo cinfo = new CartoonListInfo();
						mCount12 = infos[i].getListCount();//得到列表总个数
						cinfo.setCartoonId(infos[i].getId());
						cinfo.setCartoonName(infos[i].getName());
						cinfo.setPopularity(String.valueOf(infos[i].getPopularity()));
						cinfo.setUptodate(infos[i].getNewchap());
						cinfo.setImageUrl(infos[i].getImage());

						list12.add(cinfo);
					} else {
						Log.e("###==CartoonCategory1.initPage=", "infos[" + i + "] is null!");
					}
				}
				final ListView listView = (ListView) findViewById(R.id.listView_cartoon_category12);

				final CartoonListAdapter adapter = new CartoonListAdapter(this, list12, listView, new AsyncImageLoader());

				if (listView.getFooterViewsCount() == 0) {
					listView.addFooterView(mLoadLayout12, null, false);
				}

				listView.setAdapter(adapter);
				listView.setOnItemClickListener(this);
				listView.setOnScrollListener(new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						if (mLastItem12 == adapter.getCount() && scrollState == SCROLL_STATE_IDLE) {
							if (adapter.getCount() < mCount12 && !isLoadingNext12) {
								isLoadingNext12 = true;
								new Thread() {
									@Override
									public void run() {
										// addList(12) asks for type "2", so later pages stay in
										// this list.
										if (addList(12) == true) {
											mHandler.post(new Runnable() {
												@Override
												public void run() {
													adapter.list = list12;
													adapter.notifyDataSetChanged();
												}
											});
										} else {
											Log.e("###==CartoonCategory1.initPage=", "error addList!");
										}

										isLoadingNext12 = false;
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
						mLastItem12 = (firstVisibleItem + visibleItemCount - 1);

						// 当个数已经加载到mCount的值时，删除底部的loadingItem
						if (adapter.getCount() >= mCount12 && listView.getFooterViewsCount() > 0) {
							listView.removeFooterView(mLoadLayout12);
						}
					}

				});
			} else {
				Log.e("###==CartoonCategory1.initPage=", "infos is null!");
				showMsg("获取资源失败，请检查您的网络连接！");
			}
		}

		// The tab and back listeners are set even when the fetch failed, so the user can still
		// switch tabs or leave.
		findViewById(R.id.txt_cartoon_category1).setOnClickListener(this);
		findViewById(R.id.txt_cartoon_category2).setOnClickListener(this);
		findViewById(R.id.image_cartoon_category1_back).setOnClickListener(this);

		try {
			// Closes the dialog that loadPage opened.
			dismissDialog(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 加载更多的列表项
	 */
	private boolean addList(int currentIndex) {

		boolean result = false;

		// The worker thread of each list passes its own number, 11 or 12, to pick the list.
		if (currentIndex == 11) {
			// Asks for the page after the counter, which advances only when the page has loaded,
			// so the first call asks for page 2 (page 1 came from doTask) and a failed page is
			// asked for again. params is also overwritten here, so a later tab reload must set it
			// again.
			params = new String[] { catalog, "", "", "1", String.valueOf(currentPageIndex11 + 1) };

			// The network fetch runs on the calling worker thread; a null or empty result leaves
			// the list and page counter unchanged and returns false.
			CartoonCategoryInfo[] newInfos = (CartoonCategoryInfo[]) app.getInfos(params, this);
			if (newInfos != null && newInfos.length > 0) {
				// The rows go into a copy of list11, which replaces it once the whole page is in;
				// a null entry ends the loop and returns false, and list11 stays as it was.
				List<CartoonListInfo> more = new ArrayList<CartoonListInfo>(list11);
				for (int i = 1; i < newInfos.length; i++) {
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

				list11 = more;
				currentPageIndex11++;
				result = true;
			}
		} else if (currentIndex == 12) {
			// Same as the branch above, with list type "2" and the list12 counter.
			params = new String[] { catalog, "", "", "2", String.valueOf(currentPageIndex12 + 1) };

			CartoonCategoryInfo[] newInfos = (CartoonCategoryInfo[]) app.getInfos(params, this);
			if (newInfos != null && newInfos.length > 0) {
				List<CartoonListInfo> more = new ArrayList<CartoonListInfo>(list12);
				for (int i = 1; i < newInfos.length; i++) {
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

				list12 = more;
				currentPageIndex12++;
				result = true;
			}
		} else {
			// Any other index fetches nothing and still reports success.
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
		// Returns the current array, which addList and the tab clicks replace, so its value
		// depends on the last of those calls.
		return params;
	}

	/**
	 * 请求数据
	 */
	@Override
	public void doTask() {
		// A null result sets infos to null, which initPage reports as a failed fetch.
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
		Intent intent = new Intent(CartoonCategory1.this, CartoonIndex.class);
		// The parent's id picks which list the position indexes.
		if (parent.getId() == R.id.listView_cartoon_category11) {
			intent.putExtra("id", list11.get(position).getCartoonId());
			intent.putExtra("name", list11.get(position).getCartoonName());
		} else {
			intent.putExtra("id", list12.get(position).getCartoonId());
			intent.putExtra("name", list12.get(position).getCartoonName());
		}

		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.image_cartoon_category1_back :
				this.finish();
				break;
			case R.id.txt_cartoon_category1 :
				findViewById(R.id.txt_cartoon_category1).setBackgroundResource(R.drawable.category_rank2);
				findViewById(R.id.txt_cartoon_category2).setBackgroundResource(R.drawable.category_new);

				// Page 1 of a tab is loaded only if its list is still empty; otherwise the rows
				// kept from before are shown again.
				if (list11.size() == 0) {
					params = new String[] { catalog, "", "", "1", "1" };
					loadPage();
				}

				// Only the chosen list's view stays visible; the other is hidden but keeps its
				// rows and scroll state.
				findViewById(R.id.listView_cartoon_category11).setVisibility(View.VISIBLE);
				findViewById(R.id.listView_cartoon_category12).setVisibility(View.GONE);

				break;
			case R.id.txt_cartoon_category2 :
				findViewById(R.id.txt_cartoon_category1).setBackgroundResource(R.drawable.category_rank);
				findViewById(R.id.txt_cartoon_category2).setBackgroundResource(R.drawable.category_new2);

				if (list12.size() == 0) {
					params = new String[] { catalog, "", "", "2", "1" };
					loadPage();
				}

				findViewById(R.id.listView_cartoon_category11).setVisibility(View.GONE);
				findViewById(R.id.listView_cartoon_category12).setVisibility(View.VISIBLE);

				break;
		}
	}

}
