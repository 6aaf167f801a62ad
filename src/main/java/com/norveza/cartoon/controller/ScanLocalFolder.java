/*
 * Browses external storage as a list of folders and files: tapping a folder makes it the current
 * path and re-lists it, and tapping a jpg, gif or png opens LocalView with that folder's image
 * list. Started with the "setDownloadPath" extra, it instead works as a folder picker that starts
 * at the saved download path and, on confirm, saves the path to the "downloadpath" preferences and
 * Config.BOOKBAG_PATH and returns it with result code 1. ScanLocalFolderTools.getAdapterList
 * refills listdata and photoFiles in place, and the adapter shows listdata. If the SD card cannot
 * be used, only a warning shows, and tapping it closes the screen.
 */
package com.norveza.cartoon.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norveza.cartoon.adapter.SDSimpleAdapter;
import com.norveza.cartoon.common.Config;
import com.norveza.cartoon.common.ScanLocalFolderTools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 扫描本地文件/文件夹 类
 */
public class ScanLocalFolder extends Activity implements View.OnClickListener{

	private String rootpath;//SD卡根目录
	private String currentpath;//要扫描的当前目录  //并不一定是SD卡根目录
	private SDSimpleAdapter listAdapter;
	private List<Map<String, Object>> listdata;
	private List<String> photoFiles;	//一个目录下的文件列表
	/**
	 * Zero lists the folder directly on the UI thread; any other value makes refresh list it on a
	 * worker thread behind dialog 0.
	 */
	private int searchType = 0;			//搜索类型
	private String needFileSuffix;//需要的文件的后缀

	private ListView listView ;
	private TextView tvCurrentPath;
	private Button setpathButton;
	private Button canclepathButton;
	private LinearLayout setpathLayout;
	/**
	 * True when the caller asked for a download folder to be chosen, which shows the path bar and
	 * the confirm and cancel buttons.
	 */
	private boolean isSetDownloadPath = false;
	private SharedPreferences sp;
	private static final String TAG = "app_ScanLocalFolder";
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.scan);
		listView = (ListView)findViewById(R.id.scan_listview);
		isSetDownloadPath = getIntent().getBooleanExtra("setDownloadPath", false);
		if(ScanLocalFolderTools.isCanUseSdCard()==false){//sd卡不可用 
			findViewById(R.id.scan_warning).setVisibility(View.VISIBLE);			
			findViewById(R.id.scan_warning).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			Log.e(TAG, "SD卡不可用");
		}else{//可用
			Log.i(TAG, "SD卡可用");
			listdata = new ArrayList<Map<String,Object>>();
			photoFiles = new ArrayList<String>();
			rootpath = Environment.getExternalStorageDirectory().getPath();
			
			if(isSetDownloadPath) {
				sp = getSharedPreferences("downloadpath", Context.MODE_PRIVATE);
				// With no saved choice, the picker starts at norveza/cartoon/cartoonbag under
				// external storage.
				currentpath = sp.getString("path", Environment.getExternalStorageDirectory().getPath() + "/norveza/cartoon/cartoonbag");
				setpathLayout = (LinearLayout)findViewById(R.id.ll_setpath);
				setpathLayout.setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.scan_title)).setText("选择下载路径");
				tvCurrentPath = (TextView)findViewById(R.id.scan_path);
				tvCurrentPath.setVisibility(View.VISIBLE);
				tvCurrentPath.setText(currentpath.substring(4));
				setpathButton = (Button)findViewById(R.id.setpath_yes);
				setpathButton.setOnClickListener(this);
				canclepathButton = (Button)findViewById(R.id.setpath_no);
				canclepathButton.setOnClickListener(this);
			}else {
				currentpath = rootpath;
			}
			// The first listing uses no suffix filter and search type 0, and fills listdata and
			// photoFiles in place.
			ScanLocalFolderTools.getAdapterList(rootpath, currentpath, null, 0, listdata,photoFiles,isSetDownloadPath);	//获取当前目录下的文件夹与文件
			// On an empty folder the tip is shown and no adapter is set, so listAdapter stays null
			// and refresh does nothing later.
			if(listdata.size() ==0){
				setTip(true);
				
			}else{
				listAdapter = new SDSimpleAdapter(ScanLocalFolder.this, listdata,R.layout.scan_list_item, new String[]{"img","title"}, 
						new int[]{R.id.scan_item_img,R.id.scan_item_title});
				listView.setAdapter(listAdapter);
				
			}
			setViews();	
			if(!isSetDownloadPath) {
				Toast.makeText(ScanLocalFolder.this, "本地可查看jpg、gif、png格式的文件", Toast.LENGTH_LONG).show();
			}
			
		}//else	
		
		
	}	//onCreate()
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home:
			
			finish();
			break;
		case R.id.setpath_yes:
			// commit writes the preference synchronously before the screen closes, so the next
			// reader of "downloadpath" sees the new folder.
			sp = getSharedPreferences("downloadpath", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("path", currentpath);
			editor.commit();
			// Updating the static Config value lets the rest of the running app use the new path
			// without reading the preferences again.
			Config.BOOKBAG_PATH = currentpath;
			System.out.println("currentPath:" + Config.BOOKBAG_PATH);
			Intent intent = new Intent();
			intent.putExtra("path", currentpath);
			// The caller gets result code 1 and the chosen folder under the "path" extra.
			setResult(1, intent);
			finish();
			break;
		case R.id.setpath_no:
			finish();
			break;
		}
	}
	
	/**
	 * Shows the home button, which closes the screen through onClick, and sends every list tap to
	 * onItemClickDispose with its row index.
	 */
	private void setViews(){
		ImageView home = (ImageView) findViewById(R.id.home);
		home.setVisibility(View.VISIBLE);
		home.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Log.i(TAG, "点击位置" + position);
				onItemClickDispose(position);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back opens the first entry only when its type is "0" (the row back up a folder); in
			// every other case it falls through to the default handling.
			if(listdata !=null && listdata.size() > 0 && 
					listdata.get(0) !=null && listdata.get(0) !=null &&
																		"0".equals(listdata.get(0).get("type"))){
				onItemClickDispose(0);
				handled =true;
				break;
			}
			// otherwise handled like any other key
		default:
			handled= super.onKeyDown(keyCode, event);
			break;
		}
		return handled;
	}
	
	/**
	 * 处理listview的点击后的情况
	 * @param index 点击的item的位置
	 */
	private void onItemClickDispose(int index) {
		// Tapping the first row while a search is active returns to plain folder listing before
		// the row is opened.
		if(searchType !=0 && index == 0){
			searchType = 0;
		}
		
		// The index must fall inside listdata; each row's "path" value names the file or folder
		// that row stands for.
		if(listdata !=null && listdata.size() > index ){
			File file = new File(listdata.get(index).get("path").toString());
			// A folder becomes the new current path and is listed again; the picker also updates
			// the shown path.
			if(file.isDirectory()){// 如果点击的是本地文件夹 
				currentpath = file.getPath();	
				if(isSetDownloadPath) {
					tvCurrentPath.setText(currentpath.substring(5));
					tvCurrentPath.postInvalidate();
				}
				refresh();
			}else if(file.isFile()){
				// Lowercasing makes the extension check ignore case, so IMG.PNG matches ".png".
				String filePath = file.getPath().toLowerCase();				
				if(filePath.endsWith(".jpg") || filePath.endsWith(".gif") || filePath.endsWith(".png")) {
					Intent intent = new Intent(ScanLocalFolder.this, LocalView.class);
					intent.putExtra("path", filePath);
					// The cast holds because onCreate creates photoFiles as an ArrayList.
					intent.putStringArrayListExtra("photolist", (ArrayList<String>)photoFiles);	//传点击图片路径以及该目录下图片列表
					startActivity(intent);	
				}else {
					Toast.makeText(ScanLocalFolder.this, "不支持该文件", Toast.LENGTH_LONG).show();
				}
			}		
		}else{
			Log.e(TAG, "要打开的对应文件或者文件夹不存在");
		}
	}

	/*
	 * 执行从一个目录到另一个目录的跳转 
	 */
	private void refresh() {
		// Needs the adapter from onCreate; without it, nothing is listed again.
		if(listAdapter != null && rootpath !=null && listdata != null ){
			if(searchType != 0){
				showDialog(0);
				// The listing runs off the UI thread, and notifyList then closes the dialog and
				// updates the adapter back on the UI thread through runOnUiThread.
				new Thread(){
					@Override
					public void run() {
						Runnable notifyList = new Runnable() {
							@Override
							public void run() {
								try{
									// dismissDialog throws if dialog 0 is not showing, so the
									// error is only logged and the list is still updated.
									dismissDialog(0);//隐藏进度对话框
								}catch (Exception e) {
									Log.e(TAG,e.toString());
								}
								listAdapter.notifyDataSetChanged();	
							}
						};
						ScanLocalFolderTools.getAdapterList(rootpath, currentpath, needFileSuffix, searchType, listdata, photoFiles,isSetDownloadPath);
						runOnUiThread(notifyList);
					}
				}.start();		
			}else{
				//以一个层次结构列出当前目录下的文件列表  (为了列出 文件夹+可打开的文件)
				ScanLocalFolderTools.getAdapterList(rootpath, currentpath,needFileSuffix, searchType, listdata, photoFiles,isSetDownloadPath);
				listAdapter.notifyDataSetChanged();	
			}
		}
	}

	/**
	 * 设置提示
	 * @param isShow 是否要显示 true：显示 	 false：不显示
	 */
	private void setTip(boolean isShow){
		// Controls the scan_warning2 tip that onCreate shows when the starting folder lists no
		// entries.
		if(isShow){
			findViewById(R.id.scan_warning2).setVisibility(View.VISIBLE);
			
		}else{
			findViewById(R.id.scan_warning2).setVisibility(View.GONE);
			
		}
	}

}
