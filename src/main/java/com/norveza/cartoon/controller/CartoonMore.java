/*
 * Shows the app's "more" menu. onCreate binds a dozen row layouts and registers the activity as
 * their one click listener, and onClick dispatches on the tapped view's id. Most rows start
 * another activity or a chooser, and the update row forwards a message to Main's shared handler.
 * The request and feedback rows open a dialog whose submit button starts a background thread. That
 * thread sends the two text fields over HTTP, reads a one-line reply and posts a toast through the
 * handler created in onCreate, so onCreate must run before any submit.
 */
package com.norveza.cartoon.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norveza.cartoon.common.Tip;
import com.norveza.cartoon.http.Urls;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * Implements View.OnClickListener itself so a single switch in onClick serves every row, instead
 * of one listener object per row.
 */
public class CartoonMore extends Activity implements View.OnClickListener{
	
	private LinearLayout feedbackLayout,shareLayout,bagLayout,settingsLayout,serviceLayout,
	updateLayout,wantLayout,aboutLayout,collectionLayout,tipsLayout,localLayout,marketLayout;
	/**
	 * Created in onCreate on the main thread, so it is bound to the main looper; worker threads
	 * post Runnables here because toasts must be shown on the UI thread.
	 */
	private Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cartoon_more);
		feedbackLayout=(LinearLayout) findViewById(R.id.more_feelback);
		shareLayout=(LinearLayout) findViewById(R.id.more_share);
		bagLayout=(LinearLayout) findViewById(R.id.more_bag);
		settingsLayout=(LinearLayout) findViewById(R.id.more_set);
		serviceLayout=(LinearLayout) findViewById(R.id.more_service);
		updateLayout=(LinearLayout) findViewById(R.id.more_updata);
		wantLayout=(LinearLayout) findViewById(R.id.more_want);
		aboutLayout=(LinearLayout) findViewById(R.id.more_about);
		collectionLayout=(LinearLayout) findViewById(R.id.more_collection);
		tipsLayout=(LinearLayout) findViewById(R.id.more_tips);
		localLayout=(LinearLayout) findViewById(R.id.more_local);
		marketLayout=(LinearLayout) findViewById(R.id.more_market);
		feedbackLayout.setOnClickListener(this);
		shareLayout.setOnClickListener(this);
		bagLayout.setOnClickListener(this);
		settingsLayout.setOnClickListener(this);
		serviceLayout.setOnClickListener(this);
		updateLayout.setOnClickListener(this);
		wantLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
		collectionLayout.setOnClickListener(this);
		tipsLayout.setOnClickListener(this);
		localLayout.setOnClickListener(this);
		marketLayout.setOnClickListener(this);
		handler = new Handler();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//交给主界面处理更新
		case R.id.more_updata:
			// Main.mainHandler is static and may be null, so a tap before Main has set it is
			// ignored rather than crashing; what message 5 triggers is decided in Main.
			if (Main.mainHandler != null) {
				Main.mainHandler.sendEmptyMessage(5);
			}
			break;
		//跳转至分享
		case R.id.more_share:
			Intent shareIntent=new Intent(Intent.ACTION_SEND);
			shareIntent.putExtra(Intent.EXTRA_TEXT, "我发现一个叫《天天漫画》的软件，感觉不错。推荐你看看。下载地址：http://download.example/manhua/");		
			shareIntent.setType("text/plain");
			// createChooser makes the picker appear on every share instead of letting a remembered
			// default app take the intent.
			startActivity(Intent.createChooser(shareIntent, "分享天天漫画给好友"));
			break;
		case R.id.more_bag:
			startActivity(new Intent(CartoonMore.this,DownloadManage.class));
			break;
		case R.id.more_set:
			startActivity(new Intent(CartoonMore.this,CartoonSet.class));
			break;
		case R.id.more_service:
			Intent serverIntent=new Intent(CartoonMore.this,ChooseStandbyServer.class);
			serverIntent.setAction(ChooseStandbyServer.ACTIVE);
			startActivity(serverIntent);
			break;
		//关于天天提醒软件关闭的情况
		case R.id.more_tips:
			// A null positive listener means the button only dismisses the dialog.
			new AlertDialog.Builder(this)
			.setTitle("友情提示")
			.setMessage("造成软件异常关闭可能是程序与手机的兼容性有问题，或者是程序在运行过程中遇到故障报错。建议您在打开程序前先关闭不必要的程序或进程，或安装系统优化软件，定期清理系统垃圾，提高手机性能。")
			.setPositiveButton("确定", null)
			.create()
			.show();
			break;
		case R.id.more_collection:
			startActivity(new Intent(CartoonMore.this,CartoonCollection.class));
			break;
		case R.id.more_about:
			startActivity(new Intent(CartoonMore.this,Help.class));
			break;
		case R.id.more_want:
			// A fresh view is inflated on every tap, so text typed into an earlier dialog is not
			// kept; the feedback row uses the same feel_back layout, but only this branch
			// overrides its prompt and hints.
			final LinearLayout layout = (LinearLayout) getLayoutInflater()
			.inflate(R.layout.feel_back, null);
			final TextView textview = (TextView) layout.findViewById(R.id.feedback_tv);
			textview.setText("没找到想看的漫画？那快告诉我们，我们会尽快为您添加漫画，希望您多多支持我们，谢谢！");
			final EditText et11 = (EditText) layout.findViewById(R.id.feedback_et1);
			final EditText et22 = (EditText) layout.findViewById(R.id.feedback_et2);
			et11.setHint("请输入您想看的漫画…(最多250字)");
			et22.setHint("请在此输入QQ或邮箱…(选填)");
			
			AlertDialog.Builder dialog1 = new AlertDialog.Builder(this);
			dialog1.setTitle("寻求漫画");
			dialog1.setView(layout);
			dialog1.setPositiveButton("提交",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The field values are copied here on the UI thread before the dialog
							// closes, so the worker thread holds only plain strings and never
							// touches the views.
							final String []params={et11.getText().toString(),et22.getText().toString()};
							// Network I/O runs on a plain thread because Android rejects it on the
							// main thread; the thread is not tied to the activity's lifecycle, so
							// it can still post a toast after the activity closes.
							new Thread(){
								@SuppressWarnings("static-access")
								@Override
								public void run() {
									try {
										// Urls builds the request address from the two inputs,
										// wanted comic first and contact second; if the result is
										// malformed, the MalformedURLException branch only logs it
										// and the user sees no toast.
										URL url=new URL(Urls.getCartoonrequest(params));
										HttpURLConnection conn = Tip.getHttpURLConnectionFromURL(url);
										conn.setDoInput(true);
										conn.connect();
										BufferedReader br = new BufferedReader(
												new InputStreamReader(conn
														.getInputStream()));
										// readLine returns null when the server closes the stream
										// without sending any line.
										String feelback = br.readLine();
										br.close();
										// Only the first reply line decides the outcome: "1" means
										// accepted and "0" means rejected. Anything else,
										// including null from an empty body, shows the same
										// network-error toast as the IOException branch.
										if(feelback!=null&&"1".equals(feelback)){
											handler.post(new Runnable() {
												@Override
												public void run() {
													Toast.makeText(CartoonMore.this, "提交成功", Toast.LENGTH_SHORT).show();
												}
											});
										}else if (feelback!=null&&"0".equals(feelback)) {
											handler.post(new Runnable() {
												@Override
												public void run() {
													Toast.makeText(CartoonMore.this, "提交失败，请重试", Toast.LENGTH_SHORT).show();
												}
											});
										}else {
											handler.post(new Runnable() {
												@Override
												public void run() {
													Toast.makeText(CartoonMore.this, "提交信息失败，请检查网络连接状态", Toast.LENGTH_SHORT).show();
												}
											});
										}
									} catch (MalformedURLException e) {
										e.printStackTrace();
									} catch (IOException e) {
										handler.post(new Runnable() {
											@Override
											public void run() {
												 Toast.makeText(CartoonMore.this, "提交信息失败，请检查网络连接状态", Toast.LENGTH_SHORT).show();
											}
										});
										e.printStackTrace();
									}

								}

							}.start();

						}

					});
			dialog1.setNegativeButton("返回", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// AlertDialog dismisses itself after any button click, so returning is enough
					// to close it and drop the typed text.
					return;
				}
			});
			dialog1.show();
			break;
		//意见反馈
		case R.id.more_feelback:		
			// Inflates the same layout as the request dialog but keeps that layout's default
			// prompt and hints.
			final LinearLayout layout2 = (LinearLayout) getLayoutInflater()
			.inflate(R.layout.feel_back, null);
			final EditText et1 = (EditText) layout2.findViewById(R.id.feedback_et1);
			final EditText et2 = (EditText) layout2.findViewById(R.id.feedback_et2);

			AlertDialog.Builder dialog2 = new AlertDialog.Builder(this);
			dialog2.setTitle("意见反馈");
			dialog2.setView(layout2);
			dialog2.setPositiveButton("提交",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							final String []params={et1.getText().toString(),et2.getText().toString()};
							new Thread(){
								@SuppressWarnings("static-access")
								@Override
								public void run() {
									try {
										// Unlike the request branch, this opens the connection
										// directly rather than through
										// Tip.getHttpURLConnectionFromURL. It also skips
										// setDoInput, which URLConnection already enables by
										// default.
										URL url=new URL(Urls.getCartoonComentSubmitUrl(params));
										URLConnection conn = url.openConnection();
										conn.connect();
										BufferedReader br = new BufferedReader(
												new InputStreamReader(conn
														.getInputStream()));
										// The reply is read and classified exactly as in the
										// request branch: "1", "0", or anything else.
										String feelback = br.readLine();
										br.close();
										if(feelback!=null&&"1".equals(feelback)){
											handler.post(new Runnable() {
												@Override
												public void run() {
													Toast.makeText(CartoonMore.this, "提交成功", Toast.LENGTH_SHORT).show();
												}
											});
										}else if (feelback!=null&&"0".equals(feelback)) {
											handler.post(new Runnable() {
												@Override
												public void run() {
													Toast.makeText(CartoonMore.this, "提交失败，请重试", Toast.LENGTH_SHORT).show();
												}
											});
										}else {
											handler.post(new Runnable() {
												@Override
												public void run() {
													Toast.makeText(CartoonMore.this, "提交信息失败，请检查网络连接状态", Toast.LENGTH_SHORT).show();
												}
											});
										}
									} catch (MalformedURLException e) {
										e.printStackTrace();
									} catch (IOException e) {
										handler.post(new Runnable() {
											@Override
											public void run() {
												 Toast.makeText(CartoonMore.this, "提交信息失败，请检查网络连接状态", Toast.LENGTH_SHORT).show();
											}
										});
										e.printStackTrace();
									}

								}

							}.start();

						}

					});
			dialog2.setNegativeButton("返回", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					return;
				}
			});
			dialog2.show();
			break;
			case R.id.more_local:
				Intent folderIntent=new Intent(CartoonMore.this,ScanLocalFolder.class);
				System.out.println("文件查看器-----------");
				startActivity(folderIntent);
				break;
				
			case R.id.more_market:
				Intent marketIntent=new Intent(Intent.ACTION_VIEW);
				// A market: URI needs a store app to handle it; startActivity throws
				// ActivityNotFoundException when no app can resolve it, and then the tap does nothing.
				marketIntent.setData(Uri.parse("market://details?id="+getPackageName()));
				try {
					startActivity(marketIntent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				break;
		// Ids without a case above land here and the tap is ignored.
		default:
			break;
		}

	}
	
}
