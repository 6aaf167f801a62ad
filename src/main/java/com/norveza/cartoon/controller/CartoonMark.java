/*
 * Lists the user's bookmarked cartoons and keeps them in step with storage. loadPage shows dialog
 * 0, sets isloadpage and starts a GetInfoThread on this activity. doTask fills infos from
 * CartoonMarkApp, and initPage saves the bookmark ids to preferences, binds the adapter, clears
 * isloadpage and dismisses the dialog. Loads are requested from onCreate, onStart,
 * onActivityResult and message 0 of the static tabhandler_mark. Message 1 of that handler confirms
 * deletion of listItemId, and remindHandler toggles the update reminder of the row at listPosition
 * through setRemind.
 */
package com.norveza.cartoon.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norveza.cartoon.adapter.CartoonMarkListAdapter;
import com.norveza.cartoon.app.CartoonMarkApp;
import com.norveza.cartoon.base.ActivityBase;
import com.norveza.cartoon.base.AppBase;
import com.norveza.cartoon.beans.CartoonMarkInfo;
import com.norveza.cartoon.common.Config;
import com.norveza.cartoon.common.GetInfoThread;
import com.norveza.cartoon.common.UIUpdateHandler;
import com.norveza.cartoon.db.MarkDBHelp;
import com.sq.sdk.version.ConfigVersion;

public class CartoonMark extends ActivityBase implements AdapterView.OnItemClickListener {
	private CartoonMarkApp app;
	/**
	 * Indexed by list position; null when doTask got no data.
	 */
	private CartoonMarkInfo[] infos;
	private ListView cartoonmarklist;
	private CartoonMarkListAdapter adapter;
	private UIUpdateHandler handler;
	/**
	 * Set true by loadPage and false by initPage; while true, further loadPage calls do nothing.
	 */
	public boolean isloadpage = false;
	/**
	 * Static, so it is replaced each time onCreate runs, and messages reach the latest instance.
	 */
	public static Handler tabhandler_mark;
	public Handler remindHandler;
	/**
	 * Cartoon id of the selected row, with "" meaning none. It is cleared on each load, click,
	 * scroll and dialog choice, usually followed by notifyDataSetChanged.
	 */
	public String listItemId = "";
	/**
	 * Index into infos that remindHandler and setRemind read; it must be valid whenever either
	 * runs.
	 */
	public int listPosition = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cartoon_mark);
		// The ConfigVersion setup runs only when the activity is recreated with saved state.
		if (savedInstanceState != null) {
			ConfigVersion.setTelInfos(this, R.string.placeid, R.string.fr, R.string.klink,
					Config.ROOT_PATH,Config.VERSION_INFO,Config.SOFT_ID,Config.MIN_SDK_VERSION, Config.ENC_KEY);
		}
		handler = new UIUpdateHandler(this);
		app = new CartoonMarkApp(this);
		cartoonmarklist = (ListView) findViewById(R.id.listview_mark);
		cartoonmarklist.setItemsCanFocus(false);
		// Starts the first load; onStart then calls loadPage again, which returns early while
		// isloadpage is still true.
		loadPage();

		tabhandler_mark = new Handler() {

			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					if (!isloadpage) {
						loadPage();
					}
					break;

				// Deletes every t_cartoonmark row whose cartoon_id equals listItemId. Errors are
				// printed and swallowed, and the list reloads either way.
				case 1:
					AlertDialog.Builder dialog = new AlertDialog.Builder(
							CartoonMark.this);
					dialog.setTitle("警告");
					dialog.setMessage("想要删除书签？");
					dialog.setPositiveButton("删除",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {

									try {
										MarkDBHelp mdb = new MarkDBHelp(
												CartoonMark.this);
										mdb.openDB();
										mdb.delete("t_cartoonmark",
												"cartoon_id=?",
												new String[] { listItemId });
										mdb.closeDB();
									} catch (Exception e) {
										e.printStackTrace();
									}

									listItemId = "";
									if (!isloadpage) {
										loadPage();
									}
								}
							});

					dialog.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									listItemId = "";
								}
							});

					dialog.show();
					break;
				default:
					break;
				}
			}
		};

		remindHandler = new Handler() {
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case 0:
					AlertDialog.Builder builder = new AlertDialog.Builder(
							CartoonMark.this);

					// The current reminder flag picks the wording: on offers to turn it off, off
					// offers to turn it on. Both confirm buttons call setRemind, and both cancels
					// send 1 to redraw.
					if (infos[listPosition].isRemind()) {
						builder.setTitle("您想关闭更新提示吗？");
						builder.setMessage("漫画有更新时不会提醒了哟～");
						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int which) {
										setRemind();
									}
								});
						builder.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int which) {
										remindHandler.sendEmptyMessage(1);
									}
								});
					} else {
						builder.setTitle("您想开启更新提示吗？");
						builder.setMessage("漫画有更新时会提醒您哟～");
						builder.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int which) {
										setRemind();
									}
								});
						builder.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int which) {
										remindHandler.sendEmptyMessage(1);
									}
								});
					}
					builder.show();
					break;
				// Only redraws from the existing infos; no reload happens.
				case 1:

					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					break;
				}
			}
		};
	}

	public void loadPage() {
		if (!isloadpage) {
			listItemId = "";
			try {
				// Dialog errors are printed so that the load still starts.
				showDialog(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			isloadpage = true;
			GetInfoThread thread = new GetInfoThread(this);
			thread.start();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key goes to the parent activity, so this screen handles no keys itself.
		return getParent().onKeyDown(keyCode, event);
	}

	@Override
	public void doTask() {
		// Passes a one-slot array whose element is null. A null result sets infos to null, and the
		// adapter then receives null.
		Object[] objs = app.getInfos(new String[1], this);
		if (objs != null)
			setInfos(objs);
		else {
			infos = null;
			Log.v("###==CartoonMark.doTask=", "加载失败！");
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

		// No second parameter set is supplied.
		return null;
	}

	@Override
	public void initPage() {
		SharedPreferences preferences = this.getSharedPreferences("config",
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		StringBuilder sb = new StringBuilder();
		String ids = null;
		// Builds ids joined by "_": ids 12 and 34 give "_12_34", and substring(1) stores "12_34".
		// No bookmarks stores null under "ids".
		if (infos != null && infos.length > 0) {
			for (int i = 0; i < infos.length; i++) {
				sb.append("_");
				sb.append(infos[i].getCartoonId());
			}
			if (sb.length() > 0) {
				ids = sb.substring(1);
			}
		}
		editor.putString("ids", ids);
		editor.commit();

		adapter = new CartoonMarkListAdapter(this, infos, cartoonmarklist);
		cartoonmarklist.setAdapter(adapter);
		cartoonmarklist.setOnItemClickListener(this);
		cartoonmarklist
				.setOnScrollListener(new android.widget.AbsListView.OnScrollListener() {

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {

					}

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						// Any scroll that is not idle, whether dragging or flinging, drops the
						// selected row.
						if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
							if (listItemId != null && !"".equals(listItemId)) {
								listItemId = "";
								if (adapter != null)
									adapter.notifyDataSetChanged();

							}
						}
					}
				});
		// Cleared before the dialog is dismissed, so a later loadPage can start a new thread.
		isloadpage = false;

		try {
			dismissDialog(0);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void setInfos(Object[] obj) {
		infos = (CartoonMarkInfo[]) obj;
	}

	public CartoonMarkInfo[] getInfos() {
		return infos;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads after any return from a reader screen, whatever the request or result code.
		loadPage();
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onStart() {
		// Reloads each time the screen becomes visible, unless a load is already running.
		listItemId = "";
		loadPage();
		super.onStart();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {

		// Type "1" opens CartoonContent after a network check; any other type opens
		// CartoonContentBag with no check.
		if (getInfos()[position].getType().equals("1")) {
			SharedPreferences settings = getSharedPreferences("config", MODE_PRIVATE);
			boolean isMobileNetwork = settings.getBoolean("mobileNetwork", false);
			// Proceeds at once if Config.NET_TYPE is "wifi" or the "mobileNetwork" preference,
			// default false, allows mobile data; otherwise it asks first.
			if ("wifi".equals(Config.NET_TYPE) || isMobileNetwork) {
				Intent intent = new Intent(this, CartoonContent.class);
				intent.putExtra("id", getInfos()[position].getCartoonId());
				intent.putExtra("chapterId", getInfos()[position].getChapterId());
				intent.putExtra("pageIndex", getInfos()[position].getImageIndex());
				intent.putExtra("cutIndex", getInfos()[position].getCutIndex());
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				listItemId = "";
				adapter.notifyDataSetChanged();
				startActivityForResult(intent, 0);
			} else {
				new AlertDialog.Builder(this)
						.setTitle("提示")
						.setMessage("建议使用wifi网络")
						.setPositiveButton("切换网络",
								new DialogInterface.OnClickListener() {

									public void onClick(
											DialogInterface dialog, int which) {
										// Opens the system wireless settings by action string; no
										// reader is started on this path.
										startActivity(new Intent(
												"android.settings.WIRELESS_SETTINGS"));
									}
								})
						.setNegativeButton("我要继续",
								new DialogInterface.OnClickListener() {

									public void onClick(
											DialogInterface dialog, int which) {
										// Builds the same intent as the direct path, and request
										// code 0 brings the result back to onActivityResult.
										Intent intent = new Intent(
												CartoonMark.this,
												CartoonContent.class);
										intent.putExtra("id", getInfos()[position]
												.getCartoonId());
										intent.putExtra("chapterId",
												getInfos()[position].getChapterId());
										intent.putExtra("pageIndex",
												getInfos()[position]
														.getImageIndex());
										intent.putExtra("cutIndex",
												getInfos()[position].getCutIndex());
										intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										listItemId = "";
										adapter.notifyDataSetChanged();
										startActivityForResult(intent, 0);

									}
								}).show();
			}
		} else {
			Intent intent = new Intent(this, CartoonContentBag.class);
			intent.putExtra("id", getInfos()[position].getCartoonId());
			intent.putExtra("chapterId", getInfos()[position].getChapterId());
			intent.putExtra("pageIndex", getInfos()[position].getImageIndex());
			intent.putExtra("cutIndex", getInfos()[position].getCutIndex());
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			listItemId = "";
			adapter.notifyDataSetChanged();
			startActivityForResult(intent, 0);
		}

	}

	/**
	 * Flips the reminder flag of infos[listPosition] in memory and in t_cartoonmark, storing
	 * cartoon_remind as 1 or 0. Message 1 is queued before the update and runs afterwards on the
	 * UI thread, redrawing the list from the flipped flag.
	 */
	public void setRemind() {
		MarkDBHelp mdbh = new MarkDBHelp(CartoonMark.this);
		mdbh.openDB();
		ContentValues cv = new ContentValues();
		if (infos[listPosition].isRemind()) {
			cv.put("cartoon_remind", 0);
			infos[listPosition].setRemind(false);
			remindHandler.sendEmptyMessage(1);
		} else {
			cv.put("cartoon_remind", 1);
			infos[listPosition].setRemind(true);
			remindHandler.sendEmptyMessage(1);
		}

		mdbh.update("t_cartoonmark", cv, "cartoon_id=?", new String[] { infos[listPosition]
				.getCartoonId() });

		mdbh.closeDB();
	}
}
