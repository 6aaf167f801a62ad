/*
 * Shows one cartoon's chapters in a grid where several can be picked for download. onCreate reads
 * the cartoon id and name from the intent and sets up params. loadPage then fetches the first page
 * on a worker thread and posts HANDLER_INITPAGE, so initPage builds the grid on the main thread.
 * initPage attaches this cartoon's existing download tasks to matching chapters, pages in more
 * through addList when the grid is scrolled to its end, and starts tasks for the selected
 * chapters. Returning from DownloadManageOne resets params to page 1 and reloads.
 */
package com.norveza.cartoon.controller;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norveza.cartoon.adapter.DownloadListMultiAdapter;
import com.norveza.cartoon.app.CartoonDirectoryApp;
import com.norveza.cartoon.beans.CartoonDirectoryInfo;
import com.norveza.cartoon.beans.LocalChapterInfo;
import com.norveza.cartoon.common.Config;
import com.sq.sdk.download.DownloadTaskInfo;
import com.sq.sdk.download.DownloadUtil;
import com.sq.sdk.version.ConfigVersion;

import java.util.ArrayList;
import java.util.List;

/**
 * ClassName: DownloadListMulti
 * Function: 章节列表页，多选下载
 */
public class DownloadListMulti extends Activity {

	/**
	 * Written by the worker thread in doTask and read by initPage on the main thread once
	 * HANDLER_INITPAGE arrives.
	 */
	private CartoonDirectoryInfo[] infos;
	
	private String cartoonId;
	private String cartoonName;
	
	private Handler handler;
	/**
	 * Chapter total taken from the first fetched item; paging stops once the adapter holds this
	 * many items.
	 */
	private int count;
	
	/**
	 * Message codes handled by handler; they are distinct from dialog ids, so DIALOG_ID_WAITING
	 * may share the value 100.
	 */
	private static final int HANDLER_INITPAGE = 100;
	private static final int HANDLER_SHOW_WAITING_DIALOG = 101;
	private static final int HANDLER_DISMISS_WAITING_DIALOG = 102;
	
	private static final int DIALOG_ID_WAITING = 100;
	
	private CartoonDirectoryApp app;
	/**
	 * Set on the main thread before a page worker starts and cleared by that worker, so only one
	 * next-page load runs at a time.
	 */
	private boolean isLoadingNext = false;// 是否正在加载下一页
	
	/**
	 * Arguments passed to app.getInfos: element 0 is the cartoon id and element 2 is the page
	 * number as a string, raised by addList and reset to "1" in onActivityResult.
	 */
	public String[] params;
	
	private LinearLayout mLoadLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.download_list_multi);
        
        // setTelInfos runs only when the activity is recreated from saved state, not on a first
        // start.
        if(savedInstanceState != null){
        	ConfigVersion.setTelInfos(this, R.string.placeid, R.string.fr,
    				R.string.klink, Config.ROOT_PATH, Config.VERSION_INFO, Config.SOFT_ID, Config.MIN_SDK_VERSION,Config.ENC_KEY);
        }
        
        app = new CartoonDirectoryApp();
        
        cartoonId = getIntent().getStringExtra("id");
        cartoonName = getIntent().getStringExtra("name");
        
		// Built with no looper argument inside onCreate, so it is bound to the main thread; worker
		// threads reach the UI through it.
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
				case HANDLER_INITPAGE : // 加载初始页
					initPage();
					break;
				case HANDLER_SHOW_WAITING_DIALOG :
					// Errors here are printed and ignored, for example dismissDialog throws when
					// no dialog with that id was shown.
					try
					{
						showDialog(DIALOG_ID_WAITING);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					break;
				case HANDLER_DISMISS_WAITING_DIALOG :
					try
					{
						dismissDialog(DIALOG_ID_WAITING);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					break;
				}
			}
		};
	
		
		// Builds a horizontal row with a spinner and a loading text, centered and at least 60
		// pixels high.
		mLoadLayout = new LinearLayout(this);
		mLoadLayout.setMinimumHeight(60);
		mLoadLayout.setGravity(Gravity.CENTER);
		mLoadLayout.setOrientation(LinearLayout.HORIZONTAL);
		mLoadLayout.removeAllViews();
		ProgressBar mProgressBar = new ProgressBar(this);
		mProgressBar.setPadding(0, 0, 15, 0);
		mLoadLayout.addView(mProgressBar, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		TextView mTipContent = new TextView(this);
		mTipContent.setText("加载中...");
		mLoadLayout.addView(mTipContent, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		// The first request uses page "1"; the first scroll to the end makes addList request "2".
		params = new String[]{cartoonId, "2", "1", "desc", "100"};
		loadPage();
	}
	
	private void loadPage(){
		// The show message is queued before the worker can post HANDLER_INITPAGE, so the dismiss
		// sent from initPage is always handled after the show.
		handler.sendEmptyMessage(HANDLER_SHOW_WAITING_DIALOG);
		new Thread(){
			@Override
			public void run(){
				doTask();
				handler.sendEmptyMessage(HANDLER_INITPAGE);
			}
		}.start();
		
	}
	
	private void doTask(){
       	// Blocking fetch, kept off the main thread by loadPage; its result is cast to the chapter
       	// array type.
       	infos = (CartoonDirectoryInfo[]) app.getInfos(params , DownloadListMulti.this);
	}
	
	private void initPage(){
		// Only the first item is checked here. The chapter total is read from it, and a null, empty
		// or missing result shows a toast and closes the waiting dialog without building the grid.
		if(infos != null && infos.length > 0 && infos[0] != null){
			count = infos[0].getChapterNumber();
		}else{
			Toast.makeText(this, "获取资源失败，请检查网络连接", Toast.LENGTH_SHORT).show();
        	handler.sendEmptyMessage(HANDLER_DISMISS_WAITING_DIALOG);
        	return;
		}
		// A mutable copy, since paging appends to it later and the adapter is given this same
		// list.
		final List<CartoonDirectoryInfo> list = new ArrayList<CartoonDirectoryInfo>();
		for(int i=0; i<infos.length; i++){
			list.add(infos[i]);
		}
		
		TextView txt_title = (TextView) findViewById(R.id.txt_download_manage_multi_title);
		txt_title.setText(cartoonName);
		
		// Tasks are first filtered by cartoon id, then each chapter gets the task whose chapter id
		// matches its own; if several tasks match, the last one wins.
		List<DownloadTaskInfo> downloadTaskInfos = DownloadUtil.getDownloadInfos(this);
		if(downloadTaskInfos != null && downloadTaskInfos.size() > 0){
			List<DownloadTaskInfo> downloadTaskInfos_this = new ArrayList<DownloadTaskInfo>();
			for(int i=0; i<downloadTaskInfos.size(); i++){
				if(((LocalChapterInfo)downloadTaskInfos.get(i).getTaskInfo()).getCartoonId().equals(this.cartoonId)){
					downloadTaskInfos_this.add(downloadTaskInfos.get(i));
				}
			}

			if(downloadTaskInfos_this != null && downloadTaskInfos_this.size() > 0){
				for(int i=0; i<list.size(); i++){
					CartoonDirectoryInfo infos_i = list.get(i);
					for(int j=0; j<downloadTaskInfos_this.size(); j++){
						if(((LocalChapterInfo)downloadTaskInfos_this.get(j).getTaskInfo()).getChapterId().equals(infos_i.getChapterid())){
							infos_i.setDownloadTaskInfo(downloadTaskInfos_this.get(j));
						}
					}
				}
			}
		}
		
		GridView gridView = (GridView) findViewById(R.id.grid_download_manage_multi);
    	// A transparent selector, so tapping a cell shows no highlight.
    	gridView.setSelector(new ColorDrawable(0));
    	final DownloadListMultiAdapter downloadManageMultiAdapter = new DownloadListMultiAdapter(this, list, cartoonId, cartoonName);
    	gridView.setAdapter(downloadManageMultiAdapter);
  
		gridView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 当不滚动时
				if (view.getLastVisiblePosition() == (view.getCount() - 1) && ( scrollState == OnScrollListener.SCROLL_STATE_IDLE )) {
					// Example: count is 250 and the adapter holds 100, so the next page loads;
					// once it holds 250, the else branch hides the footer.
					if ( downloadManageMultiAdapter.getCount() < count && !isLoadingNext) {// 加载更多
							findViewById(R.id.linear_download_manage_multi_footer).setVisibility(View.VISIBLE);
							isLoadingNext = true;
							
							// 加载下一页
							new Thread() {
								@Override
								public void run() {
									// addList appends to a list of its own on this worker thread;
									// the list the adapter holds takes it on the main thread, where
									// the adapter is told.
									final List<CartoonDirectoryInfo> more = new ArrayList<CartoonDirectoryInfo>();
									if (addList(more)) {// 加载下一页成功(下一页有数据)
										handler.post(new Runnable() {
											@Override
											public void run() {
												findViewById(R.id.linear_download_manage_multi_footer).setVisibility(View.GONE);
												list.addAll(more);
												downloadManageMultiAdapter.notifyDataSetChanged();
											}
										});
									} else { //error
										// Undoes the increment made at the start of addList, so
										// the same page is requested on the next try.
										params[2] = String.valueOf(Integer.parseInt(params[2]) - 1);
										Log.e("###==DownloadListMulti.initPage=", "error addList!");
									}
									// Cleared on the worker thread whether the page loaded or not,
									// so a failed page can be retried on the next scroll to the
									// end; its page number was stepped back above.
									isLoadingNext = false;
								}
							}.start();
					}else{ //全部加载完毕
						findViewById(R.id.linear_download_manage_multi_footer).setVisibility(View.GONE);
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
    	
    	findViewById(R.id.image_download_manage_multi_goto).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(DownloadListMulti.this, DownloadManageOne.class);
				// CLEAR_TOP reuses an existing DownloadManageOne; onActivityResult reloads on
				// return whatever the request and result codes are.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("id", cartoonId);
				intent.putExtra("name", cartoonName);
		        startActivityForResult(intent, 1);//返回时重新加载列表
			}
		});
    	
    	findViewById(R.id.image_download_manage_multi_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				DownloadListMulti.this.finish();
			}
		});
    	
    	findViewById(R.id.btn_download_manage_multi_bottom).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(HANDLER_SHOW_WAITING_DIALOG);
				// Made unclickable before the worker starts, so a second tap cannot queue the same
				// chapters again meanwhile.
				findViewById(R.id.btn_download_manage_multi_bottom).setClickable(false);
				new Thread(){
					@Override
					public void run(){
						// Reads the selection flags on the worker thread from the list the adapter
						// shows.
						List<CartoonDirectoryInfo> list_select = new ArrayList<CartoonDirectoryInfo>();
						for(int i=0; i<list.size(); i++){
							if(list.get(i).isSelected()){
								list_select.add(list.get(i));
							}
						}

						//判断下载个数是否已满
						if(!DownloadUtil.isDownloadedFull(DownloadListMulti.this, list_select.size())){ //如果没满
							//添加任务
					        for(int i=0; i<list_select.size(); i++){
					        	LocalChapterInfo info = new LocalChapterInfo(cartoonId, cartoonName, list_select.get(i).getChapterid(), list_select.get(i).getChaptername(), 
					        			list_select.get(i).getImageurl(), list_select.get(i).getBagBytes());
					        	// The task key joins the cartoon id, the chapter id and 4, for
					        	// example "12_345_4" for cartoon 12, chapter 345.
					        	DownloadUtil.startNewTask(DownloadListMulti.this, info, list_select.get(i).getFilename(), Config.BOOKBAG_PATH, 
								cartoonId+"_"+list_select.get(i).getChapterid()+"_4");
					        }
					        
					        //跳转下载管理页1
							Intent intent = new Intent(DownloadListMulti.this, DownloadManageOne.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("id", cartoonId);
							intent.putExtra("name", cartoonName);
					        startActivityForResult(intent, 1);//返回时重新加载列表
						}else{ //如果已满
							handler.post(new Runnable(){
								@Override
								public void run() {
									Toast.makeText(DownloadListMulti.this, "下载个数最多80", Toast.LENGTH_SHORT).show();
								}
							});
						}
						// Sent on both branches, so the dialog shown at the tap always closes.
						handler.sendEmptyMessage(HANDLER_DISMISS_WAITING_DIALOG);
					}
				}.start();
			}
		});
    	findViewById(R.id.btn_download_manage_multi_bottom).setClickable(false);
    	// Closes the waiting dialog opened by loadPage once the grid is built.
    	handler.sendEmptyMessage(HANDLER_DISMISS_WAITING_DIALOG);
	}
	
	/**
	 * Raises the page number before fetching, so each call asks for the page after the last one
	 * tried. On success it appends the fetched items to the given list, each with its matching
	 * download task attached, and returns true. A null or empty response returns false.
	 */
	private boolean addList(List<CartoonDirectoryInfo> list){
		params[2] = String.valueOf(Integer.parseInt(params[2]) + 1);
		boolean isSuccess;
		CartoonDirectoryInfo[] infos_ = (CartoonDirectoryInfo[]) app.getInfos(params , DownloadListMulti.this);
		if(infos_ != null && infos_.length>0){
			// The task list is read again on each page, so tasks added since the first load are
			// also matched.
			List<DownloadTaskInfo> downloadTaskInfos = DownloadUtil.getDownloadInfos(this);
			List<DownloadTaskInfo> downloadTaskInfos_this = new ArrayList<DownloadTaskInfo>();
			if(downloadTaskInfos != null && downloadTaskInfos.size() > 0){
				for(int i=0; i<downloadTaskInfos.size(); i++){
					if(((LocalChapterInfo)downloadTaskInfos.get(i).getTaskInfo()).getCartoonId().equals(this.cartoonId)){
						downloadTaskInfos_this.add(downloadTaskInfos.get(i));
					}
				}
			}

			// Both branches append items one by one and stop at the first null. Items added before
			// it stay in the list, but false is returned and the caller drops them.
			if(downloadTaskInfos_this.size() > 0){
				for(int i=0; i<infos_.length; i++){
					if(infos_ != null && infos_[i] != null){
						CartoonDirectoryInfo infos_i = infos_[i];
						for(int j=0; j<downloadTaskInfos_this.size(); j++){
							if(((LocalChapterInfo)downloadTaskInfos_this.get(j).getTaskInfo()).getChapterId().equals(infos_i.getChapterid())){
								infos_i.setDownloadTaskInfo(downloadTaskInfos_this.get(j));
							}
						}
						list.add(infos_i);
					}else{ //error
						Log.e("###==DownloadListMulti.addList=", "infos_["+i+"] is null!");
						return false;
					}
				}
			}else{
				for(int i=0; i<infos_.length; i++){
					if(infos_ != null && infos_[i] != null){
						list.add(infos_[i]);
					}else{ //error
						Log.e("###==DownloadListMulti.addList=", "infos_["+i+"] is null!");
						return false;
					}
				}
			}
			isSuccess = true;
		}else{ //error
			Log.e("###==DownloadListMulti.addList=", "infos_ is null!");
			isSuccess = false;
		}
		return isSuccess;
	}
	
	@Override
    protected Dialog onCreateDialog(int id){
    	// Only the waiting dialog is handled: an untitled dialog with a transparent background and
    	// the loading layout. Activity reuses it on later showDialog calls.
    	Dialog dialog;
    	switch(id){
    	case DIALOG_ID_WAITING:
    	    dialog = new Dialog(this);
    	    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
    	    dialog.setContentView(R.layout.layout_loading);
    	    break;
    	default:
    		dialog = super.onCreateDialog(id);
    	}
    	return dialog;
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		super.onActivityResult(requestCode, resultCode, data);
			
		// Paging starts over from page 1, and initPage then builds a new list and adapter from the
		// fresh fetch.
		params[2] = "1";
		loadPage();
	}
}
