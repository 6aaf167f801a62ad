/*
 * Shows a chooser of standby server pairs and saves the picked pair to the "config" preferences
 * and to Config.STANDBY_SERVER and STANDBY_SERVER1. Launched with the ACTIVE action, it first
 * refreshes the list on a worker thread through StandbyServerApp and stores it as one "_"-joined
 * string. Any other launch builds the chooser at once from the stored or built-in list. The static
 * chooseBuilder guards against a second chooser: an instance that finds it set finishes right
 * away, and picking, cancelling or a failed show clears it.
 */
package com.norveza.cartoon.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ArrayAdapter;

import com.norveza.cartoon.app.StandbyServerApp;
import com.norveza.cartoon.beans.StandbyServerInfo;
import com.norveza.cartoon.common.Config;
import com.sq.sdk.version.ConfigVersion;

import java.util.ArrayList;
import java.util.List;

public class ChooseStandbyServer extends Activity {
	public List<String> list;
	/**
	 * Built-in list used when none is stored; entries come in pairs, so its six parts form three
	 * pairs.
	 */
	public String ips = "api.server.example_api1.server.example_203.0.113.1_203.0.113.2_203.0.113.2_203.0.113.2";
	public String[] ipss;
	/**
	 * Static, so it is shared by all instances; non-null means a chooser is currently open.
	 */
	public static AlertDialog.Builder chooseBuilder;
	public ProgressDialog dialog;
	public Handler handler;
	public static final String ACTIVE = "norveza.choosestandbyserver.active";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(savedInstanceState!=null){
			ConfigVersion.setTelInfos(this, R.string.placeid, R.string.fr, R.string.klink, Config.ROOT_PATH, Config.VERSION_INFO, Config.SOFT_ID, Config.MIN_SDK_VERSION, Config.ENC_KEY);
		}
		handler = new Handler();
		// ACTIVE refreshes from the network first and later uses the plain title; any other launch
		// goes straight to the chooser with the poor-network title.
		if(ACTIVE.equals(getIntent().getAction())){
			getSSFromNet();
		}else{
			updatePage(false);
		}
	}
	
	public void getSSFromNet(){
		if(dialog==null){
			dialog = new ProgressDialog(this);
			dialog.setMessage("正在更新备选服务器...");
		}
		dialog.show();
		new Thread(){
			@Override
			public void run() {
				StandbyServerApp app = new StandbyServerApp();
				// A null or empty result leaves the stored list unchanged, and the chooser is
				// still shown afterwards.
				StandbyServerInfo[] infos = (StandbyServerInfo[]) app.getInfos(null, ChooseStandbyServer.this);
				if(infos!=null&&infos.length>0){
					StringBuffer sb = new StringBuffer();
					// Joins each info as server0_server1, with "_" between infos, e.g. (a,b),(c,d)
					// gives "a_b_c_d", so parts 2k and 2k+1 hold one pair.
					for(int i=0;i<infos.length;i++){
						if(i!=infos.length-1){
							sb.append(infos[i].getServer0()+"_"+infos[i].getServer1()+"_");
						}else{
							sb.append(infos[i].getServer0()+"_"+infos[i].getServer1());
						}
					}
					String servers = sb.toString();
					if(servers.length()!=0){
						SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
						SharedPreferences.Editor ed = sp.edit();
						ed.putString("choose_standby_server", servers);
						ed.commit();
					}
				}
				Runnable r = new Runnable() {
					@Override
					public void run() {
						// Posted to the main thread because the dialog must be built there;
						// updatePage runs before the progress dialog is dismissed.
						updatePage(true);
						if(dialog!=null&&dialog.isShowing()){
							dialog.dismiss();
						}
					}
				};
				handler.post(r);
			}
		}.start();
	}
	
	public void updatePage(boolean isself){
		if(chooseBuilder==null){
			SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
			// Falls back to the current ips value when nothing has been stored.
			ips = sp.getString("choose_standby_server", ips);
			ipss = ips.split("_");
			chooseBuilder = new AlertDialog.Builder(this);
			if(isself){
				chooseBuilder.setTitle("请选择以下备用服务器：");
			}else{
				chooseBuilder.setTitle("当前网络状况不好，请选择以下备用服务器：");
			}
			list = new ArrayList<String>();
			// Every pair but the last gets a numbered entry; the last pair becomes the carrier
			// entry, and "restore default" follows it. With six parts, 6/2-1 = 2 numbered entries
			// and a list of 4: which 0 picks parts 0 and 1, which 2 picks parts 4 and 5, and which
			// 3 resets.
			for(int i=0;i<ipss.length/2-1;i++){
				list.add("备用服务器"+(i+1));
			}
			list.add("联通备选服务器");
			list.add("恢复默认");
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_item, android.R.id.text1, list);
			chooseBuilder.setAdapter(adapter, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					SharedPreferences sp=getSharedPreferences("config",MODE_PRIVATE);
					SharedPreferences.Editor ed=sp.edit();
					// The last entry clears both the stored and the in-memory servers; any other
					// index maps to parts which*2 and which*2+1.
					if(which==list.size()-1){
						ed.putString("standby_server", null);
						ed.putString("standby_server1", null);
						ed.commit();
						Config.STANDBY_SERVER = null;
						Config.STANDBY_SERVER1 = null;
					}else{
						ed.putString("standby_server", ipss[which*2]);
						ed.putString("standby_server1", ipss[which*2+1]);
						ed.commit();
						Config.STANDBY_SERVER = ipss[which*2];
						Config.STANDBY_SERVER1 = ipss[which*2+1];
						Log.e("------choose standbyserver-------", ipss[which*2]+"&"+ipss[which*2+1]);
					}  
					// Clears the guard so that a later launch can show the chooser again.
					chooseBuilder = null;
					dialog.dismiss();
					ChooseStandbyServer.this.finish();
				}
			});
			chooseBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					chooseBuilder = null;
					ChooseStandbyServer.this.finish();
				}
			});
			chooseBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					chooseBuilder = null;
					ChooseStandbyServer.this.finish();
				}
			});
			// show can throw if the activity window is already gone; the guard is then reset.
			try{
				chooseBuilder.show();
			}catch(Exception e){
				e.printStackTrace();
				chooseBuilder = null;
				ChooseStandbyServer.this.finish();
			}
		}else{
			// Another chooser is already open, so this instance closes without showing one.
			ChooseStandbyServer.this.finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the instance that built the chooser has a list; its dialog goes with its window,
		// e.g. on rotation, so the guard is reset for the next instance.
		if(list!=null){
			chooseBuilder = null;
		}
	}
}
