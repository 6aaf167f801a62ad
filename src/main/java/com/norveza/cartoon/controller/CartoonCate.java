/*
 * An Android screen with four tabs for browsing cartoons: a fixed list of twelve genres, a boys'
 * popularity list, a girls' popularity list, and a list of the 26 letters. The caller sets
 * currentTab (1 to 4, one higher than the TabHost index) and the params array, then calls
 * loadPage. loadPage shows dialog 0 and starts a GetInfoThread that is handed this activity.
 * doTask, which its own comment says runs on that worker thread, stores the data for currentTab,
 * and initPage binds that data to the tab's ListView and dismisses the dialog. The two lists
 * append later pages on plain threads through addList, and results return to the UI thread through
 * mHandler. Other screens can send message 1 through the static tabhandler_category to reload the
 * current tab.
 */
package com.norveza.cartoon.controller;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.norveza.cartoon.adapter.CartoonCateListAdapter1;
import com.norveza.cartoon.adapter.CartoonCateListAdapter2;
import com.norveza.cartoon.adapter.CartoonListAdapter;
import com.norveza.cartoon.app.CartoonCateApp;
import com.norveza.cartoon.base.ActivityBase;
import com.norveza.cartoon.base.AppBase;
import com.norveza.cartoon.beans.CartoonCateListInfo1;
import com.norveza.cartoon.beans.CartoonCateListInfo2;
import com.norveza.cartoon.beans.CartoonCategoryInfo;
import com.norveza.cartoon.beans.CartoonListInfo;
import com.norveza.cartoon.common.AsyncImageLoader;
import com.norveza.cartoon.common.Config;
import com.norveza.cartoon.common.GetInfoThread;
import com.norveza.cartoon.common.UIUpdateHandler;
import com.sq.sdk.version.ConfigVersion;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** 动漫分类 */

public class CartoonCate extends ActivityBase implements AdapterView.OnItemClickListener{
	/** 静态变量 */
	// tab_category handler
	public static Handler tabhandler_category;

	// 分类编号
	private final static String[] DATA_CATALOG = { "401", "411", "404", "402","409", "405", "407", "213", "410", "408","403", "406" };
	
	// 分类名称
	private final static String[] DATA_CATALOG_NAME = { "热血激斗", "华丽魔法", "恋爱情事", "爆笑搞怪", "体育竞技", "恐怖惊悚", 
		"悬疑推理", "奋斗励志", "王者格斗", "险境求生", "奇幻狂想", "宅腐校园" };
	
	// 字母列表
	private final static String[] DATA_LETTER = { "a", "b", "c", "d", "e", "f","g", "h", "i", "j", "k", "l","m", "n", "o", "p", "q", "r","s", "t", "u", "v", "w", "x","y", "z" };
	
	/** 变量 */
	private UIUpdateHandler handler;// ui更新handler
	/**
	 * Supplies the data for every load: getInfos1 and getInfos2 for the genre and letter tabs, and
	 * getInfos(params, this) for the paged boys' and girls' lists.
	 */
	private CartoonCateApp app;// app类
	/**
	 * Five request values, shared by loadPage, doTask and addList. addList replaces the whole
	 * array whenever it requests the next page.
	 */
	private String[] params;// 参数列表
		
	// 漫画分类列表1
	private CartoonCateListInfo1[] cclinfos1;// 自定义漫画分类列表基类数组
	/**
	 * The boys' first page as set by setInfos. Index 0 is always skipped when rows are copied into
	 * list2, and null here means the load failed.
	 */
	private CartoonCategoryInfo[] infos_boy;// 基类数组
	/**
	 * Rows shown on the boys' tab. addList replaces it with a longer copy, and the replacement is
	 * handed to the adapter on the UI thread.
	 */
	private List<CartoonListInfo> list2 = new ArrayList<CartoonListInfo>();// 本地集合
	/**
	 * Set before a next-page thread starts and cleared when it ends, so a second idle scroll at
	 * the bottom cannot start another request while one is running.
	 */
	private boolean isLoadingNext2;// 下一页
	
	// 漫画分类列表2
	private CartoonCateListInfo2[] cclinfos2;// 自定义漫画分类列表基类数组
	/**
	 * The girls' first page, handled the same way as infos_boy but copied into list3.
	 */
	private CartoonCategoryInfo[] infos_girl;// 基类数组
	/**
	 * Rows shown on the girls' tab; changed the same way as list2.
	 */
	private List<CartoonListInfo> list3 = new ArrayList<CartoonListInfo>();// 本地集合
	/**
	 * The same guard as isLoadingNext2, for the girls' tab.
	 */
	private boolean isLoadingNext3;// 下一页
	
	// tab
	private LinearLayout mLoadLayout;// 加载布局
	/**
	 * Unselected tab backgrounds, indexed by TabHost position 0 to 3; data_selected holds the
	 * selected ones in the same order.
	 */
	private int[] data = {R.drawable.tabbg_cate1, R.drawable.tabbg_cate2, R.drawable.tabbg_cate3, R.drawable.tabbg_cate4};
	private int[] data_selected = {R.drawable.tabbg_cate1_f, R.drawable.tabbg_cate2_f, R.drawable.tabbg_cate3_f, R.drawable.tabbg_cate4_f};
	
	/**
	 * Adapter position of the last visible row, footer included, recorded in onScroll and compared
	 * with the row count to detect the bottom of the list.
	 */
	private int mLastItem2 = 0;//最后可见条目索引
	private int mLastItem3 = 0;//最后可见条目索引
	/**
	 * Total number of rows the server reports for the boys' list, taken from getListCount of the
	 * parsed rows. Paging stops and the footer is removed once the adapter reaches it.
	 */
	private int mCount2 = 0;// 总共显示条目
	private int mCount3 = 0;//总共显示条目
	
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted from
	 * paging threads run on the UI thread.
	 */
	private final Handler mHandler = new Handler();// handler
	
	/**
	 * The last page loaded. It starts at 1 because doTask fetches page 1, and addList increases it
	 * only after a full page has been added.
	 */
	private int currentPageIndex2 = 1;//分页
	private int currentPageIndex3 = 1;//分页
	private int currentTab = 1;// 当前tab
	/**
	 * The widget's private strip drawables, located by reflection so that they can be replaced
	 * with transparent drawables.
	 */
	private Field mBottomLeftStrip;// 反射取得属性左下边框
	private Field mBottomRightStrip;// 反射取得属性右下边框
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cartoon_cate);
		
		// 设置接口ID
		if (savedInstanceState != null) {
			// Runs only when the activity is recreated from saved state. It passes the app's
			// identity and path settings to the SDK again.
			ConfigVersion.setTelInfos(CartoonCate.this, R.string.placeid, R.string.fr, R.string.klink, Config.ROOT_PATH, Config.VERSION_INFO, Config.SOFT_ID, Config.MIN_SDK_VERSION, Config.ENC_KEY);
		}
		
		// 初始化参数
		handler = new UIUpdateHandler(this);
		// The tab widgets, the footer and the first load are all set up before the method returns,
		// and the first load uses currentTab's default of 1.
		app = new CartoonCateApp();
		
		// 初始化tab
		final TabHost mTabHost = (TabHost) findViewById(R.id.tabHost_cartoon_cate);
		final TabWidget tabWidget = (TabWidget)findViewById(android.R.id.tabs);
		mTabHost.setup();
		
		// 为TabHost添加标签
		LayoutInflater inflater_tab1 = LayoutInflater.from(this);
		// All four ListViews live in one inflated layout, and each tab uses one of them as its
		// content by id.
		inflater_tab1.inflate(R.layout.cartooncate_tab, mTabHost.getTabContentView());
		mTabHost.addTab(mTabHost.newTabSpec("tab1").setIndicator("").setContent(R.id.listview_cartooncate_tab1));
		mTabHost.addTab(mTabHost.newTabSpec("tab2").setIndicator("").setContent(R.id.listview_cartooncate_tab2));
		mTabHost.addTab(mTabHost.newTabSpec("tab3").setIndicator("").setContent(R.id.listview_cartooncate_tab3));
		mTabHost.addTab(mTabHost.newTabSpec("tab4").setIndicator("").setContent(R.id.listview_cartooncate_tab4));
		// Tab 1 is selected before the change listener is attached, so this call does not trigger
		// a load; the explicit load near the end of onCreate does.
		mTabHost.setCurrentTabByTag("tab1");
		
		// 设置tab的各属性
		for(int i=0; i<tabWidget.getChildCount(); i++) {
			// The height comes from a string resource parsed as an integer, so a non-numeric value
			// would throw here. The width is a fixed 45 pixels.
			tabWidget.getChildAt(i).getLayoutParams().height = Integer.valueOf(getResources().getString(R.string.tab_height_rank));
	    	tabWidget.getChildAt(i).getLayoutParams().width = 45;
			TextView tv = (TextView) tabWidget.getChildAt(i).findViewById(android.R.id.title);
			tv.setTextColor(this.getResources().getColorStateList(android.R.color.white));
			tv.setTextSize(15.0f);
			View tabView = tabWidget.getChildAt(i);
			if(i == 0) {
				// Tab 0 starts selected, so it gets the focused background and the other tabs get
				// the plain one.
				tabView.setBackgroundDrawable(this.getResources().getDrawable(data_selected[i]));
			} else {
				tabView.setBackgroundDrawable(this.getResources().getDrawable(data[i]));
			}
		}
		
		// 设置tab下边框（旧版本字段名不同）
		int sdk = new Integer(Build.VERSION.SDK).intValue();
		// API 7 and lower name the fields mBottomLeftStrip and mBottomRightStrip, and later
		// versions name them mLeftStrip and mRightStrip. ColorDrawable(0) is fully transparent,
		// which hides the strip.
		if(sdk <= Build.VERSION_CODES.ECLAIR_MR1){
			try {
				mBottomLeftStrip = (tabWidget.getClass().getDeclaredField("mBottomLeftStrip"));
				mBottomRightStrip = (tabWidget.getClass().getDeclaredField("mBottomRightStrip"));
				if(!mBottomLeftStrip.isAccessible()){
					mBottomLeftStrip.setAccessible(true);
				}if(!mBottomRightStrip.isAccessible()){
					mBottomRightStrip.setAccessible(true);
				}
				mBottomLeftStrip.set(tabWidget, new ColorDrawable(0));
				mBottomRightStrip.set(tabWidget, new ColorDrawable(0));
			} catch (Exception e) {
				// If the field is not found, the exception is only printed and the tabs keep their
				// default strips.
				e.printStackTrace();
			}
		} else {
			try {
				mBottomLeftStrip = (tabWidget.getClass().getDeclaredField("mLeftStrip"));
				mBottomRightStrip = (tabWidget.getClass().getDeclaredField("mRightStrip"));
				if(!mBottomLeftStrip.isAccessible()){
					mBottomLeftStrip.setAccessible(true);
				}if(!mBottomRightStrip.isAccessible()){
					mBottomRightStrip.setAccessible(true);
				}
				mBottomLeftStrip.set(tabWidget, new ColorDrawable(0));
				mBottomRightStrip.set(tabWidget, new ColorDrawable(0));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		
		// 标签切换事件处理，
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// Gives the new tab its selected background and all others the plain one. A tab's
				// first page is loaded only while its data is still null or empty, so going back
				// to a tab reuses what was loaded before.
				for(int i=0; i<tabWidget.getChildCount(); i++) {
					View tabView = tabWidget.getChildAt(i);
					if(mTabHost.getCurrentTab() == i) {
						tabView.setBackgroundDrawable(getResources().getDrawable(data_selected[i]));
						// 载入分类主页1
						if (i == 0 && cclinfos1==null){
							currentTab = 1;
							params = new String[5];// 参数列表
							params[0] = "";
							params[1] = "";
							params[2] = "";
							params[3] = "";
							params[4] = "";
							loadPage();
						}
						// 载入分类主页2
						else if (i == 1 && list2.size()==0){
							currentTab = 2;
							params = new String[5];// 参数列表
							params[0] = "";
							params[1] = "1";// 按男生
							params[2] = "";
							params[3] = "1";// 按人气
							params[4] = "1";// 按第一页
							loadPage();
						}
						// 载入分类主页3
						else if (i == 2 && list3.size()==0){
							currentTab = 3;
							params = new String[5];// 参数列表
							params[0] = "";
							params[1] = "2";// 按女生
							params[2] = "";
							params[3] = "1";// 按人气
							params[4]= "1";// 按第一页
							loadPage();
						}
						// 载入分类主页4
						else if (i == 3 && cclinfos2==null){
							currentTab = 4;
							params = new String[5];// 参数列表
							params[0] = "";
							params[1] = "";
							params[2] = "";
							params[3] = "";
							params[4] = "";
							loadPage();
						}
					}else{
						tabView.setBackgroundDrawable(getResources().getDrawable(data[i]));
					}
				}
			}
		});
		
		// 分类
		mTabHost.getTabWidget().getChildAt(0).setOnClickListener(new View.OnClickListener() {
			// A click listener on an indicator replaces the default tab switching, so each
			// listener sets the header title itself and then changes the tab.
			public void onClick(View v) {
				((TextView)findViewById(R.id.txt_cartoon_cate_title)).setText("传统分类");// 设置标题
				mTabHost.setCurrentTab(0);
			}
		});
		
		// 男生
		mTabHost.getTabWidget().getChildAt(1).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((TextView)findViewById(R.id.txt_cartoon_cate_title)).setText("男生最爱");// 设置标题
				mTabHost.setCurrentTab(1);
			}
		});
		
		// 女生
		mTabHost.getTabWidget().getChildAt(2).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((TextView)findViewById(R.id.txt_cartoon_cate_title)).setText("女生喜欢");// 设置标题
				mTabHost.setCurrentTab(2);
			}
		});
		
		// 字母
		mTabHost.getTabWidget().getChildAt(3).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((TextView)findViewById(R.id.txt_cartoon_cate_title)).setText("字母查找");// 设置标题
				mTabHost.setCurrentTab(3);
			}
		});
		
		//加载布局并设置为页脚
		mLoadLayout = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.loading, null);
		
		// 载入默认分类1
		params = new String[5];// 参数列表
		params[0] = "";
		params[1] = "";
		params[2] = "";
		params[3] = "";
		params[4] = "";
		// The first load, for tab 1, with all parameters empty.
		loadPage();
		
		// tab_category handler
		tabhandler_category = new Handler() {
			// Only what == 1 is handled. It rebuilds the params for currentTab just as the tab
			// listener does and reloads. For tabs 2 and 3, initPage adds the page's rows to the
			// existing list2 or list3.
			public void handleMessage(Message msg){
				switch (msg.what) {
					case 1:// 重新加载
						switch (currentTab) {
							case 1:
								params = new String[5];// 参数列表
								params[0] = "";
								params[1] = "";
								params[2] = "";
								params[3] = "";
								params[4] = "";
								break;
								
							case 2:
								params = new String[5];// 参数列表
								params[0] = "";
								params[1] = "1";// 按男生
								params[2] = "";
								params[3] = "1";// 按人气
								params[4] = "1";// 按第一页
								break;
								
							case 3:
								params = new String[5];// 参数列表
								params[0] = "";
								params[1] = "2";// 按女生
								params[2] = "";
								params[3] = "1";// 按人气
								params[4] = "1";// 按第一页
								break;
							case 4:
								params = new String[5];// 参数列表
								params[0] = "";
								params[1] = "";
								params[2] = "";
								params[3] = "";
								params[4] = "";
								break;
								
						}
						loadPage();
						break;
				}
				super.handleMessage(msg);
			}
		};
	}
	
	/** 加载页面内容 */
	private void loadPage() {
		// If showing dialog 0 throws, the exception is printed and the load thread still starts.
		try {
			showDialog(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		GetInfoThread thread = new GetInfoThread(this);
		thread.start();
	}
	
	/** 初始化页面 */
	public void initPage() {
		// Each branch binds only the tab named by currentTab, so doTask must have filled that
		// tab's fields first.
		if (currentTab == 1){
			ListView listView = (ListView) findViewById(R.id.listview_cartooncate_tab1);
			CartoonCateListAdapter1 adapter = new CartoonCateListAdapter1(this, cclinfos1);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
		}else if (currentTab==2){
			// 解析infos
			if (infos_boy!=null){
				// Index 0 of the page is skipped. mCount2 is overwritten by each non-null row, so
				// the last non-null row's list count is the one kept.
				for (int i=1;i<infos_boy.length;i++){
					if (infos_boy[i]!=null){
						CartoonListInfo info = new CartoonListInfo();
						mCount2 = infos_boy[i].getListCount();
						info.setCartoonId(infos_boy[i].getId());// id
						info.setCartoonName(infos_boy[i].getName());// 名称
						info.setPopularity(String.valueOf(infos_boy[i].getPopularity()));// 人气
						info.setUptodate(infos_boy[i].getNewchap());// 集数
						info.setImageUrl(infos_boy[i].getImage());// 图片地址
						list2.add(info);
					}else{
						Log.e("###==CartoonCate.initPage=", "infos_boy["+i+"] is null!");
					}
				}
				
				final ListView listView2 = (ListView) findViewById(R.id.listview_cartooncate_tab2);
				final CartoonListAdapter adapter2 = new CartoonListAdapter(this, list2, listView2, new AsyncImageLoader());
				
				//添加并显示
				if(listView2.getFooterViewsCount() == 0)
				{
					// Added before setAdapter, which older Android requires. The count check stops
					// a second footer from being added when initPage runs again after a reload.
					listView2.addFooterView(mLoadLayout, null, false);
				}
				listView2.setAdapter(adapter2);
				listView2.setOnItemClickListener(this);
				
				listView2.setOnScrollListener(new AbsListView.OnScrollListener(){
					
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount){
						// The index of the last visible row. For example, with 20 rows the footer
						// sits at position 20, so firstVisibleItem 14 and visibleItemCount 7 give
						// 20, which equals getCount().
						mLastItem2 = firstVisibleItem + visibleItemCount - 1;
						// When the adapter holds every row the server reports, the loading footer
						// is removed, and the bottom check below can no longer pass.
						if (adapter2.getCount()>=mCount2){
							//加载完毕后移除FootView
							if(listView2.getFooterViewsCount() > 0)
							{
								listView2.removeFooterView(mLoadLayout);
							}
						}
					}
					
					// A page is requested only when the footer is the last visible item, scrolling
					// has stopped, rows remain, and no request is running.
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						// 判断是否到达底部
						if (mLastItem2 == adapter2.getCount() && scrollState == SCROLL_STATE_IDLE && adapter2.getCount()<mCount2 && !isLoadingNext2)
						{
							// Set on the UI thread before the worker starts, so a second idle
							// event cannot start another request.
							isLoadingNext2 = true;
							new Thread(){
								public void run() {
									if (addList(2)){// 加载成功
										// addList runs on a worker thread, so handing the longer
										// list2 to the adapter is posted to the UI thread through
										// mHandler.
										mHandler.post(new Runnable(){
											public void run(){
												adapter2.list = list2;
												adapter2.notifyDataSetChanged();
											}
										});
									}else{// 失败
										Log.e("###==CartoonCate.initPage=", "error addList!");
									}
									isLoadingNext2 = false;
								}
							}.start();
						}
					}
				});
			}else {
				// Reached when doTask got no page. The tab stays empty until a reload.
				Log.e("###==CartoonCate.initPage=", "infos is null!");
				showMsg("获取资源失败，请检查您的网络连接！");
			}
		}else if (currentTab==3){
			// 解析infos
			if (infos_girl!=null){
				for (int i=1;i<infos_girl.length;i++){
					if (infos_girl[i]!=null){
						CartoonListInfo info = new CartoonListInfo();
						mCount3 = infos_girl[i].getListCount();
						info.setCartoonId(infos_girl[i].getId());// id
						info.setCartoonName(infos_girl[i].getName());// 名称
						info.setPopularity(String.valueOf(infos_girl[i].getPopularity()));// 人气
						info.setUptodate(infos_girl[i].getNewchap());// 集数
						info.setImageUrl(infos_girl[i].getImage());// 图片地址
						list3.add(info);
					}else{
						Log.e("###==CartoonCate.initPage=", "infos_girl["+i+"] is null!");
					}
				}
				
				final ListView listView3 = (ListView) findViewById(R.id.listview_cartooncate_tab3);
				final CartoonListAdapter adapter3 = new CartoonListAdapter(this, list3, listView3, new AsyncImageLoader());
				
				//添加并显示
				if(listView3.getFooterViewsCount() == 0)
				{
					listView3.addFooterView(mLoadLayout, null, false);
				}
				listView3.setAdapter(adapter3);
				listView3.setOnItemClickListener(this);
				
				listView3.setOnScrollListener(new AbsListView.OnScrollListener(){
					
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount){
						// The same last-visible-row index as mLastItem2, used for the girls' list.
						mLastItem3 = firstVisibleItem + visibleItemCount - 1;
						if (adapter3.getCount()>=mCount3){
							//加载完毕后移除FootView
							if(listView3.getFooterViewsCount() > 0)
							{
								listView3.removeFooterView(mLoadLayout);
							}
						}
					}
					
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						// 判断是否到达底部
						if (mLastItem3 == adapter3.getCount() && scrollState == SCROLL_STATE_IDLE && adapter3.getCount()<mCount3 && !isLoadingNext3)
						{
							isLoadingNext3 = true;
							new Thread(){
								public void run() {
									if (addList(3)){// 加载成功
										// The adapter's list and notifyDataSetChanged must change on
										// the UI thread, so they are posted through mHandler.
										mHandler.post(new Runnable(){
											public void run(){
												adapter3.list = list3;
												adapter3.notifyDataSetChanged();
											}
										});
									}else{// 失败
										Log.e("###==CartoonCate.initPage=", "error addList!");
									}
									isLoadingNext3 = false;
								}
							}.start();
						}
						
					}
				});
			}else {
				Log.e("###==CartoonCate.initPage=", "infos is null!");
				showMsg("获取资源失败，请检查您的网络连接！");
			}
			
		}else if (currentTab==4){
			ListView listView = (ListView) findViewById(R.id.listview_cartooncate_tab4);
			CartoonCateListAdapter2 adapter = new CartoonCateListAdapter2(this, cclinfos2);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
		}
		
		// Pairs with showDialog(0) in loadPage and runs for every currentTab branch.
		dismissDialog(0);
	}
	
	/** ui更新handler */
	public UIUpdateHandler getHandler ()
	{
		return handler;
	}
	
	/** 获取app类 */
	public AppBase getApp ()
	{
		return app;
	}
	
	/** 设置加工过的数据基类 */
	public void setInfos(Object [] obj)
	{
		// Only the two paged tabs keep a result here. For tabs 1 and 4 the array is ignored,
		// because doTask stores their data directly.
		if (currentTab==2){
			infos_boy = (CartoonCategoryInfo[]) obj;
		}else if (currentTab==3){
			infos_girl = (CartoonCategoryInfo[]) obj;
		}
	}
	
	/** 获取参数列表 */
	public String [] getParams_2()
	{
		return params;
	}
	
	/** 业务逻辑（供业务线程调用） */
	public void doTask() {
		// On tabs 2 and 3 a failed fetch sets the array to null, which makes initPage show the
		// network error instead of building the list.
		if (currentTab==1){
			cclinfos1 = app.getInfos1();
		}else if (currentTab==2){
			Object[] page = app.getInfos(params, this);// 获取第一页数据
			if (page!=null){
				setInfos(page);
			}else{
				infos_boy = null;
				Log.e("###==CartoonCate.doTask=", "加载失败！");
			}
		}else if (currentTab==3){
			Object[] page = app.getInfos(params, this);// 获取第一页数据
			if (page!=null){
				setInfos(page);
			}else{
				infos_girl = null;
				Log.e("###==CartoonCate.doTask=", "加载失败！");
			}
		}else if (currentTab==4){
			cclinfos2 = app.getInfos2();
		}
	}
	
	/** 添加数据 */
	private boolean addList(int cTab)
	{
		// Returns whether the next page was added. A cTab other than 2 or 3 does nothing and
		// returns true.
		if (cTab==2){
			params = new String[5];// 参数列表
			params[0] = "";
			params[1] = "1";// 按男生
			params[2] = "";
			params[3] = "1";// 按人气
			// The page after the counter, which advances only when the page has loaded. Page 1
			// comes from doTask, so the first call here requests page 2, and a failed page is
			// requested again.
			params[4] = String.valueOf(currentPageIndex2 + 1);// 页码
			CartoonCategoryInfo[] infos_ = (CartoonCategoryInfo[]) app.getInfos(params, this);
			// A null or empty response fails the whole call. The rows go into a copy of list2 that
			// replaces it once the whole page is in, so a null element returns false with list2
			// unchanged.
			if (infos_!=null&&infos_.length>0){
				List<CartoonListInfo> more = new ArrayList<CartoonListInfo>(list2);
				// As in initPage, index 0 of the page is skipped and only indexes 1 and higher
				// become rows.
				for (int i=1;i<infos_.length;i++){
					if (infos_[i]!=null){
						CartoonListInfo info = new CartoonListInfo();
						info.setCartoonId(infos_[i].getId());// id
						info.setCartoonName(infos_[i].getName());// 名称
						info.setPopularity(String.valueOf(infos_[i].getPopularity()));// 人气
						info.setUptodate(infos_[i].getNewchap());// 集数
						info.setImageUrl(infos_[i].getImage());// 图片地址
						more.add(info);
					}else{
						Log.e("###==CartoonCate.addList=", "infos_["+i+"] is null!");
						return false;
					}
				}
				list2 = more;
				currentPageIndex2++;
			}else{
				Log.e("###==CartoonCate.addList=", "infos_ is null!");
				return false;
			}
		}
		else if (cTab==3){
			params = new String[5];// 参数列表
			params[0] = "";
			params[1] = "2";// 按女生
			params[2] = "";
			params[3] = "1";// 按人气
			// The page after the counter; the first call asks for page 2.
			params[4] = String.valueOf(currentPageIndex3 + 1);// 页码
			CartoonCategoryInfo[] infos_ = (CartoonCategoryInfo[]) app.getInfos(params, this);
			// A null or empty page, or a null row, returns false with list3 unchanged. A
			// successful page replaces list3 and advances the counter.
			if (infos_!=null&&infos_.length>0){
				List<CartoonListInfo> more = new ArrayList<CartoonListInfo>(list3);
				for (int i=1;i<infos_.length;i++){
					if (infos_[i]!=null){
						CartoonListInfo info = new CartoonListInfo();
						info.setCartoonId(infos_[i].getId());// id
						info.setCartoonName(infos_[i].getName());// 名称
						info.setPopularity(String.valueOf(infos_[i].getPopularity()));// 人气
						info.setUptodate(infos_[i].getNewchap());// 集数
						info.setImageUrl(infos_[i].getImage());// 图片地址
						more.add(info);
					}else{
						Log.e("###==CartoonCate.addList=", "infos_["+i+"] is null!");
						return false;
					}
				}
				list3 = more;
				currentPageIndex3++;
			}else{
				Log.e("###==CartoonCate.addList=", "infos_ is null!");
				return false;
			}
		}
		// Also reached after a page was added for tab 2 or tab 3.
		return true;
	}

	/**
	 * Dispatches by the id of the ListView that was clicked. Tabs 1 and 4 open a detail screen,
	 * and tabs 2 and 3 hand the chosen cartoon to the main screen.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Intent intent;
		Message msg;
		Bundle b;
		switch (parent.getId()) {
		case R.id.listview_cartooncate_tab1:
				intent = new Intent(this, CartoonCategory1.class);
				// position indexes the parallel arrays DATA_CATALOG and DATA_CATALOG_NAME, so both
				// must keep the same order as the rows of the genre list.
				intent.putExtra("catalog", DATA_CATALOG[position]);
				intent.putExtra("catalog_name", DATA_CATALOG_NAME[position]);
				startActivity(intent);
				break;
			
		case R.id.listview_cartooncate_tab2:
			// Message 7 carries the cartoon's id and name. If position is past the end of list2,
			// the bundle stays empty but the message is still sent. It is sent only while
			// Main.mainHandler exists.
			msg = Message.obtain(Main.mainHandler, 7);
			b = new Bundle();
			if (list2!=null && position<list2.size()){
				b.putString("id", list2.get(position).getCartoonId());// 动漫id
				b.putString("name", list2.get(position).getCartoonName());// 动漫名称
			}
			msg.setData(b);
			if (Main.mainHandler!=null){
				msg.sendToTarget();
			}
			break;
			
		case R.id.listview_cartooncate_tab3:
			msg = Message.obtain(Main.mainHandler, 7);
			b = new Bundle();
			if (list3!=null && position<list3.size()){
				b.putString("id", list3.get(position).getCartoonId());// 动漫id
				b.putString("name", list3.get(position).getCartoonName());// 动漫名称
			}
			msg.setData(b);
			if (Main.mainHandler!=null){
				msg.sendToTarget();
			}
			break;
			
		case R.id.listview_cartooncate_tab4:
				intent = new Intent(this, CartoonCategory2.class);
				// position maps straight to a letter, so row 0 is "a" and row 25 is "z".
				intent.putExtra("letter", DATA_LETTER[position]);
				startActivity(intent);
				break;
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key events go to the parent activity, so this screen must run embedded in one;
		// getParent() is null otherwise.
		return getParent().onKeyDown(keyCode, event);
	}
}
