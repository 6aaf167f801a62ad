/*
 * Settings screen that loads six on/off options from the private "config" preferences into check
 * boxes and saves each change back. It also shows and clears the image cache under
 * Config.ROOT_PATH. initPage fills the boxes and the cache label before the change listeners are
 * attached, so loading never writes back. Tapping a row only flips its box, and the box's change
 * listener is the single place that commits a preference. Cache clearing deletes files on a worker
 * thread, then posts back through the handler to dismiss the progress dialog and recompute the
 * size label.
 */
package com.norveza.cartoon.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.norveza.cartoon.common.Config;
import com.norveza.cartoon.http.Urls;
import com.sq.sdk.ad.ADView;
import com.sq.sdk.version.ConfigVersion;

import java.io.File;
import java.text.DecimalFormat;

public class CartoonSet extends Activity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{
	private CheckBox checkBox_slippage,checkBox_volume,checkBox_multitouch,checkBox_mobileNetwork,checkBox_loadPicture,checkBox_serviceChange;
	private TextView textView_clearCache;
	/**
	 * Created lazily by clearCache and reused on later clears.
	 */
	private ProgressDialog dialog;
	/**
	 * Created in onCreate, so it is bound to the main thread; the worker thread in clearCache uses
	 * it to hand UI work back.
	 */
	private Handler handler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cartoon_set);
		// Runs only when the activity is re-created from saved state; a fresh launch skips it.
		if(savedInstanceState!=null){
			ConfigVersion.setTelInfos(this, R.string.placeid, R.string.fr, R.string.klink, Config.ROOT_PATH, Config.VERSION_INFO, Config.SOFT_ID, Config.MIN_SDK_VERSION, Config.ENC_KEY);
		}
		handler = new Handler();

		checkBox_slippage = (CheckBox) findViewById(R.id.check_cartoon_set_slippage);
		checkBox_volume = (CheckBox) findViewById(R.id.check_cartoon_set_volume);
		checkBox_multitouch = (CheckBox) findViewById(R.id.check_cartoon_set_multitouch);
		checkBox_mobileNetwork = (CheckBox) findViewById(R.id.check_cartoon_set_mobileNetwork);
		checkBox_loadPicture = (CheckBox) findViewById(R.id.check_cartoon_set_loadPicture);
		checkBox_serviceChange = (CheckBox) findViewById(R.id.check_cartoon_set_serviceChange);
		textView_clearCache = (TextView) findViewById(R.id.txt_cartoon_set_clearCache);
		
		// Must run before the change listeners below are registered: setChecked on a box that
		// already has a listener would call onCheckedChanged and commit every value again.
		initPage();
		
		// Whole rows are clickable; onClick flips the matching box, which then saves through
		// onCheckedChanged.
		findViewById(R.id.linear_cartoon_set_slippage).setOnClickListener(this);
		findViewById(R.id.linear_cartoon_set_volume).setOnClickListener(this);
		findViewById(R.id.linear_cartoon_set_multitouch).setOnClickListener(this);
		findViewById(R.id.linear_cartoon_set_mobileNetwork).setOnClickListener(this);
		findViewById(R.id.linear_cartoon_set_loadPicture).setOnClickListener(this);
		findViewById(R.id.linear_cartoon_set_serviceChange).setOnClickListener(this);
		findViewById(R.id.linear_cartoon_set_clearCache).setOnClickListener(this);
		
		((CheckBox)findViewById(R.id.check_cartoon_set_slippage)).setOnCheckedChangeListener(this);
		((CheckBox)findViewById(R.id.check_cartoon_set_volume)).setOnCheckedChangeListener(this);
		((CheckBox)findViewById(R.id.check_cartoon_set_multitouch)).setOnCheckedChangeListener(this);
		((CheckBox)findViewById(R.id.check_cartoon_set_mobileNetwork)).setOnCheckedChangeListener(this);
		((CheckBox)findViewById(R.id.check_cartoon_set_loadPicture)).setOnCheckedChangeListener(this);
		((CheckBox)findViewById(R.id.check_cartoon_set_serviceChange)).setOnCheckedChangeListener(this);
		
		ADView adv = new ADView(this, 0, R.id.adcontain, 4, Urls.getAdvertisingURL(new String[]{"1"}), ConfigVersion.getVersion(), -1, new Object[][]{new Object[]{0},new Object[0],new Object[0],new Object[0],new Object[0],new Object[0], new Object[]{"YOUR_AD_APP_ID", "YOUR_AD_APP_KEY"},new Object[0],new Object[0],new Object[0],new Object[0],new Object[]{"56ISyIxZsIKTf1lsQ+"}});
		adv.checkIsAdShown();
	}
	
	@SuppressWarnings("deprecation")
	private void initPage(){
		// Keys and defaults here must match onCheckedChanged. A missing key shows its default, so
		// volume and mobileNetwork start unchecked and the other four start checked; the
		// serviceChange box reads the key changeService.
		SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
		boolean isSlippage = sp.getBoolean("slippage", true);
		boolean isVolume = sp.getBoolean("volume", false);
		boolean isMultitouch = sp.getBoolean("multitouch", true);
		boolean isMobileNetwork = sp.getBoolean("mobileNetwork", false);
		boolean isLoadPicture = sp.getBoolean("loadPicture", true);
		boolean isServiceChange = sp.getBoolean("changeService", true);
		
		if(checkBox_slippage!=null)
			checkBox_slippage.setChecked(isSlippage);
		if(checkBox_volume!=null)
			checkBox_volume.setChecked(isVolume);
		if(checkBox_multitouch!=null)
			checkBox_multitouch.setChecked(isMultitouch);
		if(checkBox_mobileNetwork!=null)
			checkBox_mobileNetwork.setChecked(isMobileNetwork);
		if(checkBox_loadPicture!=null)
			checkBox_loadPicture.setChecked(isLoadPicture);
		if(checkBox_serviceChange!=null)
			checkBox_serviceChange.setChecked(isServiceChange);
		
		setCacheSize();
	}
	
	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		// Called both for direct taps on a box and for the row toggles in onClick. Each call
		// writes only the key of the box that changed and commits synchronously; an id not in the
		// switch commits an empty edit.
		SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		
		switch (button.getId()) {
		case R.id.check_cartoon_set_slippage:
			editor.putBoolean("slippage", isChecked);
			break;
		case R.id.check_cartoon_set_volume:
			editor.putBoolean("volume", isChecked);
			break;
		case R.id.check_cartoon_set_multitouch:
			editor.putBoolean("multitouch", isChecked);
			break;
		case R.id.check_cartoon_set_mobileNetwork:
			editor.putBoolean("mobileNetwork", isChecked);
			break;
		case R.id.check_cartoon_set_loadPicture:
			editor.putBoolean("loadPicture", isChecked);
			break;
		case R.id.check_cartoon_set_serviceChange:
			editor.putBoolean("changeService", isChecked);
		break;
		}
		editor.commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linear_cartoon_set_slippage:
			if(checkBox_slippage!=null)
				checkBox_slippage.setChecked(!checkBox_slippage.isChecked()?true:false);
			break;
		case R.id.linear_cartoon_set_volume:
			if(checkBox_volume!=null)
				checkBox_volume.setChecked(!checkBox_volume.isChecked()?true:false);
			break;
		case R.id.linear_cartoon_set_multitouch:
			if(checkBox_multitouch!=null)
				checkBox_multitouch.setChecked(!checkBox_multitouch.isChecked()?true:false);
			break;
		case R.id.linear_cartoon_set_mobileNetwork:
			if(checkBox_mobileNetwork!=null)
				checkBox_mobileNetwork.setChecked(!checkBox_mobileNetwork.isChecked()?true:false);
			break;
		case R.id.linear_cartoon_set_loadPicture:
			if(checkBox_loadPicture!=null)
				checkBox_loadPicture.setChecked(!checkBox_loadPicture.isChecked()?true:false);
			break;
		case R.id.linear_cartoon_set_serviceChange:
			if(checkBox_serviceChange!=null)
				checkBox_serviceChange.setChecked(!checkBox_serviceChange.isChecked()?true:false);
			break;
		case R.id.linear_cartoon_set_clearCache:
			// Asks first; only the positive button runs clearCache, and the negative button just
			// closes the dialog.
			new AlertDialog.Builder(this).setTitle("想清除缓存？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						clearCache();
					}
				}).setNegativeButton("取消", null).show();
			break;
		}
	}
	
	/**
	 * 选择下载路径（cartoon_set 里这一行的 android:onClick）：ScanLocalFolder 的选路径模式保存所选文件夹
	 */
	public void chooseDownloadPath(View v){
		// Must stay public with a single View parameter so the layout's onClick attribute can find
		// it.
		Intent intent = new Intent(this, ScanLocalFolder.class);
		intent.putExtra("setDownloadPath", true);
		startActivity(intent);
	}
	
	private void setCacheSize(){
		float fileSize=0;
		if(Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){//判断是否有SD卡
			File dir = new File(Config.ROOT_PATH,"images");
			if(dir.exists()){
				File[] files = dir.listFiles();
				// Counts only entries directly inside images, and a subfolder adds its own
				// File.length rather than its contents. The null check covers listFiles failing.
				for(int i=0;files!=null&&i<files.length;i++){
					if(files[i].exists()){
						fileSize+=files[i].length();
					}
				}
			}
		}
		// Bytes are divided twice by 1024, e.g. 1,572,864 bytes gives 1.5, shown as "1.500". With
		// no SD card or no images folder the label shows "0.000".
		DecimalFormat df = new DecimalFormat("##0.000");
		if(textView_clearCache!=null){
			textView_clearCache.setText("点击清除缓存（"+df.format(fileSize/1024/1024)+" M ）");
		}
	}
	
	private void clearCache(){
		if(Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)){//判断是否有SD卡
			final File dir = new File(Config.ROOT_PATH,"images");
			if(dir.exists()){
				if(dialog==null){
					dialog = new ProgressDialog(this);
					dialog.setMessage("清除中..请稍候..");
				}
				if(dialog!=null&&!dialog.isShowing()){
					dialog.show();
				}
				// Deletion runs off the main thread; the dismiss, toast and relabel go back
				// through handler because the worker may not touch views.
				new Thread(){
					@Override
					public void run() {
						File[] files = dir.listFiles();
						for(int i=0;files!=null&&i<files.length;i++){
							if(files[i].exists()){
								// The result of delete is ignored, so anything that cannot be
								// removed stays and shows up in the recomputed size.
								files[i].delete();
							}
						}
						handler.post(new Runnable() {
							@Override
							public void run() {
								if(dialog!=null&&dialog.isShowing()){
									dialog.dismiss();
								}
								Toast.makeText(CartoonSet.this, "缓存清除完成", 500).show();
								// Recomputes the label from what is actually left in the folder.
								setCacheSize();
							}
						});
					}
				}.start();
			}else{
				// Without an images folder nothing is deleted and no progress dialog is shown.
				Toast.makeText(this, "没有缓存文件", 500).show();
			}
		}else{
			Toast.makeText(this, "SD卡不存在，无法清除缓存文件", 500).show();
		}
	}
}
