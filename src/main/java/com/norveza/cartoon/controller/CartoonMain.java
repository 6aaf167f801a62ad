/*
 * Shows a swipeable banner gallery above a paged grid of cartoons and routes taps to the host
 * screen. loadPage shows dialog 0 and starts a GetInfoThread on this activity. doTask fetches the
 * page named by params[0] into infos, and initPage splits infos into list1 (banners) and list2
 * (grid rows), wires the adapters and dismisses the dialog. Taps send message 7 with a cartoon id
 * and name to Main.mainHandler, while ad slots in the gallery launch or offer another app.
 * Scrolling the grid to its end fetches the next page on a worker thread and appends its rows
 * through mHandler.
 */
package com.norveza.cartoon.controller;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norveza.cartoon.adapter.GalleryAdapter;
import com.norveza.cartoon.adapter.GridViewAdapter;
import com.norveza.cartoon.app.CartoonMainApp;
import com.norveza.cartoon.base.ActivityBase;
import com.norveza.cartoon.base.AppBase;
import com.norveza.cartoon.beans.CartoonListInfo;
import com.norveza.cartoon.beans.CartoonMainInfo;
import com.norveza.cartoon.common.AsyncImageLoader;
import com.norveza.cartoon.common.BounceInterpolator;
import com.norveza.cartoon.common.Config;
import com.norveza.cartoon.common.EasingType;
import com.norveza.cartoon.common.GetInfoThread;
import com.norveza.cartoon.common.Panel;
import com.norveza.cartoon.common.UIUpdateHandler;
import com.sq.sdk.version.ConfigVersion;

import java.util.ArrayList;
import java.util.List;

public class CartoonMain extends ActivityBase implements OnItemClickListener,
OnClickListener, OnScrollListener{

	private UIUpdateHandler handler;
	private CartoonMainApp app;
	/**
	 * Request parameters for app.getInfos; params[0] is the page number as a decimal string,
	 * starting at "1".
	 */
	private String[] params;
	private Handler mHandler;
	private Panel topPanel;
	/**
	 * Result of the latest full-page fetch; index 0 is skipped when lists are built, and index 22
	 * supplies the total page count for paging.
	 */
	private CartoonMainInfo[] infos;
	private GridView listView;

	private GridViewAdapter adapter;
	/**
	 * Gallery banners in fetch order; onItemClick reads indices 0 to 14 from it for each block of
	 * 19 gallery positions.
	 */
	private List<CartoonListInfo> list1;
	/**
	 * Grid rows of the first page; grid clicks index it directly by position.
	 */
	private List<CartoonListInfo> list2;
	private boolean isLoading;
	private LinearLayout mLayout;
	/**
	 * Download links for the advertised apps, parallel to packageName and indexed by ad slot.
	 */
	public static String[] softUrl = new String[] {"http://app.pp.cn/android/download.php?softid=5&siteid=41064","http://app.pp.cn/android/download.php?softid=13&siteid=121064","http://app.pp.cn/android/download.php?softid=10&siteid=91064","http://app.pp.cn/android/download.php?softid=104&siteid=1031064"};
	/**
	 * Entry k belongs to gallery slot 5 + 2k within each block of 19, so there are four entries
	 * for slots 5, 7, 9 and 11.
	 */
	public static String[] packageName = new String[] { "com.laona2.controller",  "com.laona.tuku.controller","com.norveza.tingshu.controller","com.laona.joke_net.controller"};
	/**
	 * Static so other screens can post what == 1 to reload page 1; each onCreate replaces it.
	 */
	public static Handler tabhandler_main;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cartoon_main);
		// This setup runs only when the activity is being recreated from saved state.
		if(savedInstanceState!=null){
			ConfigVersion.setTelInfos(CartoonMain.this,
					R.string.placeid,R.string.fr,R.string.klink,Config.ROOT_PATH,Config.VERSION_INFO,Config.SOFT_ID,Config.MIN_SDK_VERSION,Config.ENC_KEY);
		}
		handler = new UIUpdateHandler(this);
		app = new CartoonMainApp();
		mHandler = new Handler();
		listView = (GridView)findViewById(R.id.main_listview);	
		mLayout = new LinearLayout(this);
		mLayout.setOrientation(LinearLayout.HORIZONTAL);
		mLayout.setGravity(Gravity.CENTER);
		android.widget.LinearLayout.LayoutParams l_Params = new android.widget.LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		l_Params.bottomMargin = 5;
		l_Params.topMargin = 5;
		TextView _tipsView = new TextView(this);
		_tipsView.setGravity(Gravity.CENTER);
		_tipsView.setLayoutParams(l_Params);
		_tipsView.setTextSize(16);
		_tipsView.setText("正在加载，请稍候");
		_tipsView.setTextColor(Color.BLACK);
		ProgressBar mProgress = new ProgressBar(this);
		mLayout.addView(mProgress);
		mLayout.addView(_tipsView);
		// Starts from page 1 before the first load.
		params = new String[] {"1"};
		loadPage();

		// Built in onCreate on the UI thread, so handleMessage runs there and can touch views
		// through loadPage.
		tabhandler_main = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				case 1:
					Log.i("CartoonMain.tabhandler", "getMessage1");
					params = new String[] {"1"};
					loadPage();
					break;
				}
				super.handleMessage(msg);
			}	
		};

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {

		if(parent.getId() == R.id.cartoon_main_gallery){
			// The gallery repeats in blocks of 19; slots 5, 7, 9 and 11 advertise other apps
			if(position%19 == 5 || position%19 == 7 || position%19 == 9 || position%19==11){
				try {
					// A package that is not installed throws NameNotFoundException, leaving pi
					// null so the download dialog further down is shown.
					PackageInfo pi = null;
					try {
						// Slot to app: (5-5)/2 = 0, 7 gives 1, 9 gives 2, 11 gives 3, so position
						// 43 (43 % 19 = 5) asks for packageName[0].
						pi = getPackageManager().getPackageInfo(packageName[(position%19-5)/2], 0);
					} catch (NameNotFoundException e) {
						e.printStackTrace();
					}
					if (pi != null) {
						Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);  
						resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
						resolveIntent.setPackage(pi.packageName);
						// Looks up the launcher activity of the installed package so it can be
						// started by explicit component.
						List<ResolveInfo> apps = getPackageManager().queryIntentActivities(resolveIntent, 0); 

						ResolveInfo ri = apps.iterator().next();  

						if (ri != null) {  
							String packageName = ri.activityInfo.packageName;  
							String className = ri.activityInfo.name;  

							Intent intent = new Intent(Intent.ACTION_MAIN);

							ComponentName cn = new ComponentName(packageName, className);  

							intent.setComponent(cn);    
							intent.addCategory(Intent.CATEGORY_LAUNCHER);  
							// NEW_TASK starts the other app in its own task rather than on top of
							// this one.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);
						} else {
							AlertDialog.Builder builder = new AlertDialog.Builder(this);    
							builder.setMessage("下载就能看啦~");    
							builder.setPositiveButton("下载",  
									new DialogInterface.OnClickListener() {    
								public void onClick(DialogInterface dialog, int which) {     
									// The link is opened only when it starts with http, with "&"
									// and the value of ConfigVersion.getVersion() appended.
									if(softUrl[(position%19-5)/2].startsWith("http")){
										Intent web = new Intent(Intent.ACTION_VIEW,Uri.parse(softUrl[(position%19-5)/2] +"&"+ ConfigVersion.getVersion()));
										startActivity(web);
									}
								}}); 
							builder.setNegativeButton("返回", null);
							builder.show();
						}
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(this);    
						builder.setMessage("下载就能看啦~");    
						builder.setPositiveButton("下载",  
								new DialogInterface.OnClickListener() {    
							public void onClick(DialogInterface dialog, int which) {     
								if(softUrl[(position%19-5)/2].startsWith("http")){
									Intent web = new Intent(Intent.ACTION_VIEW,Uri.parse(softUrl[(position%19-5)/2] +"&"+ ConfigVersion.getVersion()));
									startActivity(web);
								}
							}}); 
						builder.setNegativeButton("返回", null);
						builder.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				// The message is obtained even when Main.mainHandler is null, but it is sent only
				// when that handler exists.
				Message message = Message.obtain(Main.mainHandler,    
						7);  
				Bundle bundle=new Bundle(); 
				// Non-ad slots map back to list1 by skipping the ad slots before them: 0-4 stay
				// 0-4, 6, 8 and 10 become 5, 6 and 7 through /2+2, and 12-18 become 8-14 by
				// subtracting 4.
				if(position%19 < 5){
					bundle.putString("id", list1.get(position%19).getCartoonId());
					bundle.putString("name", list1.get(position%19).getCartoonName());
				} else if(position%19 > 11) {
					bundle.putString("id", list1.get(position%19-4).getCartoonId());
					bundle.putString("name", list1.get(position%19-4).getCartoonName());
				} else {
					bundle.putString("id", list1.get(position%19/2+2).getCartoonId());
					bundle.putString("name", list1.get(position%19/2+2).getCartoonName());
				}

				message.setData(bundle);
				if(Main.mainHandler!=null)
					message.sendToTarget(); 
			}
		}else if(parent.getId() == R.id.main_listview){
			Message message = Message.obtain(Main.mainHandler,    
					7);  
			Bundle bundle=new Bundle(); 
			// Grid positions are used directly as list2 indices, with no slot mapping.
			bundle.putString("id", list2.get(position).getCartoonId());
			bundle.putString("name", list2.get(position).getCartoonName());
			message.setData(bundle);
			if(Main.mainHandler!=null)
				message.sendToTarget(); 
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Key presses are handed to the hosting parent activity, and its answer is returned.
		return getParent().onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.panel_left:
			Gallery gallery_left = (Gallery) findViewById(R.id.cartoon_main_gallery);
			// The arrows step the gallery selection one item left or right; the true flag animates
			// the move.
			gallery_left.setSelection(gallery_left.getSelectedItemPosition() - 1, true);
			break;
		case R.id.panel_right:
			Gallery gallery_right = (Gallery) findViewById(R.id.cartoon_main_gallery);
			gallery_right.setSelection(gallery_right.getSelectedItemPosition() + 1, true);
			break;
		default:
			break;
		}
	}

	private void loadPage() {
		try {
			// showDialog can throw, so it is guarded; initPage dismisses the same dialog id 0
			// whether the page was built or failed.
			showDialog(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		GetInfoThread thread = new GetInfoThread(this);
		thread.start();
	}

	@Override
	public void doTask() {
		// A null result clears infos so initPage reports the failure instead of showing an earlier
		// page.
		Object[] objs = app.getInfos(params, this);
		if (objs != null) {
			setInfos(objs);
		}else{
			infos = null;
		}
	}

	@Override
	public AppBase getApp() {
		return app;
	}

	@Override
	public UIUpdateHandler getHandler() {
		return handler;
	}

	@Override
	public String[] getParams_2() {
		// Returns the live array, so a page number written into params[0] is what later requests
		// use.
		return params;
	}

	@Override
	public void initPage() {
		if(infos != null){		
			// infos[1] must be present before the panel, gallery and grid are set up; otherwise
			// nothing is built, though the dialog is still dismissed.
			if (infos[1] != null) {
				topPanel = (Panel)findViewById(R.id.main_topPanel);
				topPanel.setInterpolator(new BounceInterpolator(EasingType.Type.OUT));
				topPanel.setHorizontalGravity(Gravity.FILL_HORIZONTAL);
				ImageView left = (ImageView) findViewById(R.id.panel_left);
				ImageView right = (ImageView) findViewById(R.id.panel_right);
				left.setOnClickListener(this);
				right.setOnClickListener(this);

				Gallery gallery = (Gallery) findViewById(R.id.cartoon_main_gallery);

				CartoonListInfo bannerInfo;
				CartoonListInfo gridInfo;
				list1 = new ArrayList<CartoonListInfo>(); 
				list2 = new ArrayList<CartoonListInfo>();
				// Entries without a name are gallery banners, the rest go into the grid
				for(int i=1;i<infos.length;i++) {
					// Index 0 is never read by this loop, and null entries are only logged.
					if(infos[i] != null && infos[i].getName().equals("")) {
						bannerInfo = new CartoonListInfo();
						bannerInfo.setCartoonId(infos[i].getId());
						bannerInfo.setImageUrl(infos[i].getImage());
						list1.add(bannerInfo);
					} else if(infos[i] != null && !infos[i].getName().equals("")) {
						gridInfo = new CartoonListInfo();
						gridInfo.setCartoonId(infos[i].getId());
						gridInfo.setCartoonName(infos[i].getName());
						gridInfo.setPopularity(String.valueOf(infos[i].getPopularity()));
						gridInfo.setUptodate(infos[i].getNewchap());
						gridInfo.setImageUrl(infos[i].getImage());
						list2.add(gridInfo);
					} else {
						Log.e("###==CartoonMain.initPage=", "infos["+i+"] is null!");
					}
				}	


				// Each adapter gets its own AsyncImageLoader for the cover images.
				GalleryAdapter adapter_gallery = new GalleryAdapter(this,list1,gallery,new AsyncImageLoader());
				gallery.setAdapter(adapter_gallery);
				gallery.setOnItemClickListener(this);
				gallery.setPadding(2, 10, 2, 10);
				// Start near the middle so the gallery can scroll both ways
				gallery.setSelection(Integer.MAX_VALUE/2-9);
				// The selection above is 1073741814, which leaves 1 mod 19, so the first selected
				// item maps to list1 index 1.
				adapter_gallery.notifyDataSetChanged();

				adapter = new GridViewAdapter(this,list2,listView,new AsyncImageLoader());
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(this);
				listView.setOnScrollListener(this);
			}
		}
		else
		{
			Log.e("###==CartoonMain.initPage=", "infos is null!");
			// Shown when the fetch returned nothing; the text asks the user to check the network
			// connection.
			showMsg("获取资源失败，请检查您的网络连接！");	
		} 
		try {
			// Runs on success and failure alike, closing the dialog opened by loadPage.
			dismissDialog(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setInfos(Object[] obj) {
		// The array from app.getInfos must be a CartoonMainInfo[], or the cast throws
		// ClassCastException.
		infos = (CartoonMainInfo[])obj;
	}


	@Override
	public void onScrollStateChanged(final AbsListView view, int scrollState) {
		// Paging fires only when the grid rests idle with its last item visible and the first page
		// carries a total page count at infos[22].
		if(view.getLastVisiblePosition() == view.getCount()-1 && scrollState == OnScrollListener.SCROLL_STATE_IDLE && infos != null && infos.length >= 19 && infos[22] != null){
			// isLoading blocks a second fetch while one is running. It is cleared only on the main
			// thread, after the new rows are shown or the page has failed.
			if(Integer.parseInt(infos[22].getTotalpage()) > Integer.parseInt(params[0]) && !isLoading){
				// With a total of "3" and params[0] at "1", page 2 is fetched; once params[0]
				// reaches "3" no more requests are made, since infos still holds the first page's
				// total.
				isLoading = true;
				findViewById(R.id.footer).setVisibility(View.VISIBLE);
				new Thread(){
					public void run() {
						// The page number is advanced before the request, so getInfos sees the
						// next page.
						params[0] = String.valueOf((Integer.parseInt(params[0]) + 1));
						final CartoonMainInfo[] newInfos = (CartoonMainInfo[]) app.getInfos(params,CartoonMain.this);
						// A usable page must again have index 22 filled; anything else takes the
						// failure branch.
						if(newInfos!=null&&newInfos.length>19&&newInfos[22]!=null){
							CartoonListInfo gridInfo;
							CartoonListInfo bannerInfo;
							final List<CartoonListInfo> more = new ArrayList<CartoonListInfo>();
							for(int i=1;i<newInfos.length;i++){
								if(newInfos[i] != null && newInfos[i].getName().equals("")){
									bannerInfo = new CartoonListInfo();
									bannerInfo.setCartoonId(newInfos[i].getId());
									bannerInfo.setImageUrl(newInfos[i].getImage());
								}else if(newInfos[i] != null && !newInfos[i].getName().equals("")){
									gridInfo = new CartoonListInfo();
									gridInfo.setCartoonId(newInfos[i].getId());
									gridInfo.setCartoonName(newInfos[i].getName());
									gridInfo.setPopularity(String.valueOf(newInfos[i].getPopularity()));
									gridInfo.setUptodate(newInfos[i].getNewchap());
									gridInfo.setImageUrl(newInfos[i].getImage());
									// Rows are gathered on this worker thread and handed to the
									// adapter's list in the posted runnable below.
									more.add(gridInfo);
								}else {
									Log.e("###==CartoonMain.initPage=", "infos["+i+"] is null!");
								}
							}
							// View changes, the new rows and notifyDataSetChanged must happen on the UI thread,
							// so they are posted through mHandler, which was created in onCreate.
							mHandler.post(new Runnable() {		
								public void run() {
									findViewById(R.id.footer).setVisibility(View.GONE);
									// New rows go after those already in adapter.list, so the grid
									// grows by one page per fetch.
									adapter.list.addAll(more);
									adapter.notifyDataSetChanged();
									isLoading = false;
								}
							});
						}else{
							// The page failed: its number is taken back and the footer hidden, so
							// the next scroll to the end asks for the same page again.
							params[0] = String.valueOf((Integer.parseInt(params[0]) - 1));
							mHandler.post(new Runnable() {
								public void run() {
									findViewById(R.id.footer).setVisibility(View.GONE);
									isLoading = false;
								}
							});
						}
					}
				}.start();
			}
		}
	}
	/**
	 * Only scroll state changes drive paging, so per-frame scroll callbacks do nothing.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

}
