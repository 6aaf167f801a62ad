/*
 * Shows the comments for one cartoon, whose id and name come from the intent, pages further
 * comments in as the user scrolls to the bottom, and posts new comments. doTask fills infos from
 * the app using params, and initPage, both ActivityBase overrides, turns infos into the shown list
 * and sets up the list view. Paging keeps params and currentPageIndex in step: addList points
 * params at the next page, and the main thread raises currentPageIndex only when that page loaded.
 * Posting a comment runs on its own thread and reports back through postHandler with codes 2, 3
 * and 4.
 */
package com.norveza.cartoon.controller;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norveza.cartoon.adapter.CartoonCommentAdapter;
import com.norveza.cartoon.app.CartoonCommentApp;
import com.norveza.cartoon.base.ActivityBase;
import com.norveza.cartoon.base.AppBase;
import com.norveza.cartoon.beans.CommentInfo;
import com.norveza.cartoon.common.Config;
import com.norveza.cartoon.common.GetInfoThread;
import com.norveza.cartoon.common.Tip;
import com.norveza.cartoon.common.UIUpdateHandler;
import com.norveza.cartoon.http.Urls;
import com.sq.sdk.ad.ADView;
import com.sq.sdk.version.ConfigVersion;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

//漫画评论类
public class CartoonComment extends ActivityBase implements View.OnClickListener	, AbsListView.OnScrollListener {

	/**
	 * Holds {cartoonId, page}: page "1" at start and after a post, and the next page after each
	 * addList.
	 */
	private String[] params;
	private UIUpdateHandler handler;
	private CartoonCommentApp app;
	/**
	 * Raw result of the latest page-1 load, read by initPage and setContent.
	 */
	private CommentInfo[] infos;
	private List<CommentInfo> list;
	private ListView cartoonlist;
	private CartoonCommentAdapter mListViewAdapter;

	private LinearLayout mLoadLayout;
	/**
	 * Index of the last visible row, set in onScroll and compared with the adapter count when
	 * scrolling stops.
	 */
	private int mLastItem = 0;
	/**
	 * Total comment count reported with the first comment; it decides whether more pages exist.
	 */
	private int mCount = 0;
	private final Handler mHandler = new Handler();
	/**
	 * True from the moment a next-page fetch is scheduled until its result is handled on the main
	 * thread.
	 */
	private boolean isLoadingNext;
	/**
	 * Last page merged into list; initPage resets it to 1.
	 */
	private int currentPageIndex;

	private String cartoonId;
	private String cartoonName;

	private Handler postHandler;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The SDK settings are set again only when the activity is recreated from saved state.
		if(savedInstanceState!=null){
			  ConfigVersion.setTelInfos(this, R.string.placeid, R.string.fr, R.string.klink, Config.ROOT_PATH, Config.VERSION_INFO, Config.SOFT_ID, Config.MIN_SDK_VERSION, Config.ENC_KEY);
		}

		// 获取“ID号”并请求相应漫画的评论信息
		cartoonId = this.getIntent().getStringExtra("id");
		cartoonName = this.getIntent().getStringExtra("name");
		handler = new UIUpdateHandler(this);
		app = new CartoonCommentApp();
		this.setContentView(R.layout.cartoon_comment);
		mLoadLayout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.loading, null);
		// The first load always asks for page 1.
		params = new String[] { cartoonId, "1" };
		bindListener();
		loadPage();
		// Created on the main thread, so its messages are handled there and can update views after
		// the worker thread posts.
		postHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 2:// 提交成功
					showMsg("提交成功");
					((EditText) findViewById(R.id.comment_edit1))
							.setText("");
					((EditText) findViewById(R.id.comment_edit2))
							.setText("");
					findViewById(R.id.linear_comment0_).setVisibility(
							View.VISIBLE);
					findViewById(R.id.linear_comment1_)
							.setVisibility(View.GONE);
					break;
				case 3:
					// Code 3 is sent when the server replies with anything other than "1".
					showMsg("连接网络失败或您已在30秒内评论过！");
					break;
				case 4:
					showMsg("提交失败，请检查是否能上网");
					break;
				default:
					break;
				}
			}
		};
	}


	private void loadPage() {
		try{
			// Dialog 0 is the loading dialog, and any exception from showing it is only printed.
			showDialog(0);
		}catch (Exception e) {
			e.printStackTrace();
		}
		GetInfoThread thread = new GetInfoThread(this);
		thread.start();
	}

	@Override
	public void doTask() {
		infos = (CommentInfo[]) app.getInfos(params, this);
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
		return params;
	}


	@Override
	public void initPage() {
		
		if (cartoonName != null) {
			((TextView) this.findViewById(R.id.textView_comment))
					.setText(cartoonName);
		}
		
		if (infos != null) {
			
			// Proceeds when the array is empty or its first entry exists; a non-empty array whose
			// first entry is null is shown as "no comments".
			if (infos.length <= 0 || infos[0] != null) {

				list = new ArrayList<CommentInfo>();
				for (int i = 0; i < infos.length; i++) {
					if (infos[i] != null) {
						CommentInfo info = new CommentInfo();
						info.setCommentCount(infos[i].getCommentCount());
						// Page-1 names are wrapped into a sentence here; rows added by addList
						// keep the bare name.
						info.setGuestName("漫友 " + infos[i].getGuestName() + " 说：");
						info.setContent(infos[i].getContent());
						info.setTime(infos[i].getTime());
						list.add(info);
					}else{
						Log.e("###==CartoonComment.initPage=", "infos["+i+"] is null!");
					}
				}
				
				setContent();

				// Resets paging so the next fetch triggered by scrolling asks for page 2.
				currentPageIndex = 1;
				this.findViewById(R.id.comment_edit1).clearFocus();
				this.findViewById(R.id.comment_edit2).clearFocus();
				
			} else {
				
				showMsg("暂无评论");
				
			}
			
		} else {
			Log.e("###==CartoonComment.initPage=", "infos is null!");
			showMsg("获取资源失败，请检查您的网络连接！");
		}
		
		ADView adView = new ADView(this, 0, R.id.adcontain,
				2, Urls.getAdvertisingURL(new String[]{"1"}), ConfigVersion
				.getVersion(), -1, new Object[][] {
				new Object[] { 0 },
				new Object[] {},
				new Object[] {},
				new Object[] {},
				new Object[] {},
				new Object[] {},
				new Object[] { "YOUR_PARTNER_ID", "YOUR_PID" },
				new Object[] {},
				new Object[] {},
				new Object[] {},
				new Object[] {},
				new Object[] { "56OJyMmIuMDGu6kjU+" },
		});
		adView.checkIsAdShown();

		try{
			dismissDialog(0);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public void setInfos(Object[] obj) {

	}
	
	/**
	 * Rebuilds the adapter over list after each page-1 load.
	 */
	private void setContent() {

		// The total count comes from the first comment's commentCount, and mCount keeps its old
		// value when there is no first comment or it has no count.
		if (infos.length > 0 && infos[0] != null && infos[0].getCommentCount() != null) {
			mCount = Integer.parseInt(infos[0].getCommentCount()) ;
		}
		((TextView) this.findViewById(R.id.textView_list))
				.setText("漫客评价（共" + mCount + "条）");

		cartoonlist = (ListView) this.findViewById(R.id.listView_comment);
		// The footer is added before setAdapter and only when absent, so reloads don't stack
		// loading rows.
		if (cartoonlist.getFooterViewsCount() == 0) {
			Log.v("###==CartoonComment.initPage=", "add footer!");
			cartoonlist.addFooterView(mLoadLayout);
		}
		mListViewAdapter = new CartoonCommentAdapter(this, list);
		cartoonlist.setAdapter(mListViewAdapter);
		cartoonlist.setOnScrollListener(this);
	}

	private void bindListener() {
		this.findViewById(R.id.textView_comment).setOnClickListener(this);
		this.findViewById(R.id.comment_btn_post).setOnClickListener(this);
		this.findViewById(R.id.comment_btn_back).setOnClickListener(this);
		this.findViewById(R.id.comment_btn_post0).setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textView_comment:
			this.finish();
			break;

		// Swaps the collapsed bar for the comment input panel; the back button swaps them back.
		case R.id.comment_btn_post0:
			findViewById(R.id.linear_comment0_).setVisibility(View.GONE);
			findViewById(R.id.linear_comment1_).setVisibility(View.VISIBLE);
			break;
		case R.id.comment_btn_post:// 发表
			// 给出相应的提示
			final EditText comment_nickname = ((EditText) this
					.findViewById(R.id.comment_edit1));
			final EditText comment_content = ((EditText) this
					.findViewById(R.id.comment_edit2));
			String nickname = comment_nickname.getText().toString().trim();
			final String content = comment_content.getText().toString().trim();
			
			// Trimmed empty content stops here and sends no request.
			if (content == null || "".equals(content)) {
				
				showMsg("您还未填写评论内容！");
				
			}else {
				if(nickname == null || "".equals(nickname)){
					// An empty nickname becomes "游客" plus the last 8 characters of SN, which
					// therefore must be at least 8 characters long.
					nickname = "游客" + ConfigVersion.SN.substring(ConfigVersion.SN.length() - 8);
				}
				final String nick = nickname;
				
				final ProgressDialog dialog = new ProgressDialog(this);
				dialog.setMessage("提交中请稍候");
				dialog.show();
				new Thread() {
					public void run() {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
						// 用新的线程去提交评论,并提示结果,
						String[] params = new String[] { cartoonId,
								nick, content };
						String path = Urls.getCommitCommentUrl(params);
						
						try {
							URL url = new URL(path);
							URLConnection conn;
							conn = Tip.getHttpURLConnectionFromURL(url);
							conn.connect();
							BufferedReader br = new BufferedReader(
									new InputStreamReader(conn
											.getInputStream()));
							// Only the first line of the reply is read; "1" means the comment was
							// accepted.
							String reply = br.readLine();// 返回"1"表示发表成功
							br.close();
							
							// 页面重新刷新一下: from page 1, where the new comment is first; addList
							// has left the params field on the last page scrolled in.
							CartoonComment.this.params = new String[] { cartoonId, "1" };
							loadPage();
							if (reply != null && "1". equals(reply)) {
								// On success the keyboard is hidden before the form is cleared
								// through postHandler.
								InputMethodManager imm = (InputMethodManager) getSystemService(
										INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(comment_nickname
										.getWindowToken(), 0);
								postHandler.sendEmptyMessage(2);
							} else {
								postHandler.sendEmptyMessage(3);
							}
						} catch (Exception e) {
							postHandler.sendEmptyMessage(4);
							e.printStackTrace();
						}
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				}.start();
			}
			break;
		case R.id.comment_btn_back:
			findViewById(R.id.linear_comment0_).setVisibility(View.VISIBLE);
			findViewById(R.id.linear_comment1_).setVisibility(View.GONE);
			final EditText comment_nickname_ = ((EditText) this
					.findViewById(R.id.comment_edit1));
			InputMethodManager imm_ = (InputMethodManager) getSystemService(
					INPUT_METHOD_SERVICE);
			imm_.hideSoftInputFromWindow(comment_nickname_.getWindowToken(), 0);
			break;
		}
		
	}


	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// With the first visible row at 5 and 8 rows visible, mLastItem is 12; with 10 comments
		// the footer sits at position 10, so mLastItem equals the adapter count once the footer is
		// in view.
		mLastItem = firstVisibleItem + visibleItemCount - 1;
		// Once the adapter holds at least mCount rows there is nothing more to page, so the
		// loading footer is removed.
		if (mListViewAdapter.getCount() >= mCount
				&& cartoonlist.getFooterViewsCount() > 0) {
			Log.v("###==CartoonComment.initPage=", "remove footer!");
			cartoonlist.removeFooterView(mLoadLayout);
		}
	}


	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A fetch starts only when the footer is in view, scrolling has stopped, fewer than mCount
		// rows are shown, and no fetch is pending.
		if (mLastItem == mListViewAdapter.getCount()
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
				&& mListViewAdapter.getCount() < mCount && !isLoadingNext) {
			isLoadingNext = true;
			// One second later a worker fetches the page into a copy of the list, which the adapter
			// takes on the main thread; isLoadingNext blocks repeat requests until then.
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					// The adapter still holds the old instance, so rows the worker appends stay
					// unseen until the swap below.
					list = new ArrayList<CommentInfo>(list);
					new Thread() {
						public void run() {
							final boolean added = addList();
							mHandler.post(new Runnable() {

								@Override
								public void run() {
									if (added) {
										// The new rows become visible only here, on the main
										// thread.
										mListViewAdapter.list = list;
										mListViewAdapter.notifyDataSetChanged();
										currentPageIndex++;
									}else{
										Log.e("###==CartoonComment.initPage=", "addList error!");
									}
									isLoadingNext = false;
								}
							});
						}
					}.start();
				}
			}, 1000);
		}
	}


	/**
	 * Fetches page currentPageIndex+1 synchronously and appends its rows to list. It returns true
	 * only for a non-empty array with no null entries; a null entry stops at that point, leaving
	 * the earlier rows of that page in list. On false, currentPageIndex is not raised, so the next
	 * attempt asks for the same page.
	 */
	private boolean addList() {
		boolean result = false;
		params = new String[] { cartoonId,
				String.valueOf(currentPageIndex + 1) };
		CommentInfo[] infos_ = (CommentInfo[]) app.getInfos(params, this);
		if (infos_ != null && infos_.length > 0) {
			for (int i = 0; i < infos_.length; i++) {
				if (infos_[i] != null) {
					CommentInfo info = new CommentInfo();
					info.setCommentCount(infos_[i].getCommentCount());
					info.setGuestName(infos_[i].getGuestName());
					info.setContent(infos_[i].getContent());
					info.setTime(infos_[i].getTime());
			
					list.add(info);
				}else{
					Log.e("###==CartoonComment.addList=", "infos_["+i+"] is null!");
					return result;
				}
			}
			result = true;
		} else {
			Log.e("###==CartoonComment.addList=", "infos_ is null!");
		}
		return result;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;
		
		switch (keyCode) {
		// The back key finishes with result code 0 and the intent this screen was started with.
		case KeyEvent.KEYCODE_BACK:// 回退键退出的时候送一个0
			setResult(0, this.getIntent());
			finish();
			break;
		default:
			handled = super.onKeyDown(keyCode, event);
			break;
		}
		return handled;
	}
}
