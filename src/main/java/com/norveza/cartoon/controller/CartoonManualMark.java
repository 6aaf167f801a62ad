/*
 * Shows the manual bookmarks saved for one cartoon, whose id and title arrive as intent extras.
 * onCreate builds uiRunnable, and loadPage runs it on a new thread that reads the matching
 * t_manualmark rows into list. The thread then posts initPage back through handler, which binds
 * the list or shows the empty image and dismisses the progress dialog. Tapping a row opens a
 * reader screen chosen by the row's type, passing its position extras. The menu key slides in a
 * menu whose button deletes every row for id on another thread and reports back through
 * postRunnable.
 */
package com.norveza.cartoon.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norveza.cartoon.adapter.CartoonManualMarkAdapter;
import com.norveza.cartoon.beans.CartoonMarkInfo;
import com.norveza.cartoon.common.MyLog;
import com.norveza.cartoon.db.MarkSQLiteOpenHelp;

import java.util.ArrayList;
import java.util.List;

/**
 * 手动添加书签界面
 * 
 */
public class CartoonManualMark extends Activity implements AdapterView.OnItemClickListener, View.OnTouchListener {

	/**
	 * Filled by the loader thread and read on the UI thread; null until the first query returns
	 * rows, and replaced by an empty list after a delete-all.
	 */
	private List<CartoonMarkInfo> list;
	private ProgressDialog dialog;
	private Handler handler;
	private Runnable uiRunnable;
	private String name;
	/**
	 * Set in loadPage only from a non-empty "id" extra; the query and the delete both use it as
	 * their only selection argument.
	 */
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cartoon_manual_mark);
		// Created on the main thread with no looper argument, so everything posted to it runs on
		// the UI thread.
		handler=new Handler();
		findViewById(R.id.manualmark_back).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		Intent intent=this.getIntent();
		// The name is only shown in the title view; without the extra, the view keeps its layout
		// text.
		if(intent!=null&&intent.getStringExtra("name")!=null){
			name=intent.getStringExtra("name");
			((TextView)findViewById(R.id.manualmark_tv)).setText(name);
		}
		// Runs on a worker thread started by loadPage. It must touch no views itself, which is why
		// it finishes by posting initPage.
		uiRunnable = new Runnable() {

			public void run() {
				MarkSQLiteOpenHelp mdbh = new MarkSQLiteOpenHelp(
						CartoonManualMark.this);
				SQLiteDatabase db = mdbh.getWritableDatabase();
				if (db != null) {
					Cursor currentCursor = db.query("t_manualmark", null,
							"cartoon_id=?", new String[] { id }, null, null,
							null);
					if (currentCursor != null && currentCursor.getCount() > 0) {
						// The cursor must be moved to the first row before the do-while reads it;
						// the getCount() check ensures such a row exists.
						currentCursor.moveToFirst();
						if(list==null){
							list = new ArrayList<CartoonMarkInfo>();	
						}
						list.clear();
						
						do {
							CartoonMarkInfo info = new CartoonMarkInfo();
							info.setCartoonId(currentCursor
									.getString(currentCursor
											.getColumnIndex("cartoon_id")));
							info.setCartoonName(currentCursor
									.getString(currentCursor
											.getColumnIndex("cartoon_name")));
							info.setChapterId(currentCursor
									.getString(currentCursor
											.getColumnIndex("chapter_id")));
							info.setChapterName(currentCursor
									.getString(currentCursor
											.getColumnIndex("chapter_name")));
							info.setType(currentCursor.getString(currentCursor
									.getColumnIndex("type")));
							// Integer columns become strings by appending "", so image_index 12
							// becomes "12". Note the mapping: image_cut_index feeds setCutIndex
							// and cut_index feeds setAllCutIndex.
							info.setImageIndex(currentCursor.getInt(currentCursor
									.getColumnIndex("image_index"))+"");
							info.setCutIndex(currentCursor.getInt(currentCursor
									.getColumnIndex("image_cut_index"))+"");
							info.setAllCutIndex(currentCursor.getInt(currentCursor
									.getColumnIndex("cut_index"))+"");
							info.setMode(currentCursor.getInt(currentCursor
									.getColumnIndex("cartoon_mode"))+"");
							MyLog.d("cut_index"+info.getAllCutIndex());
							list.add(info);
						} while (currentCursor.moveToNext());
					}

					if (currentCursor != null)
						currentCursor.close();
				}
				mdbh.close();
				// Hands the result back to the UI thread; initPage then decides between the list
				// and the empty image.
				handler.post(new Runnable(){

					@Override
					public void run() {
						initPage();
					}
					
				});
			}
		};
		// Must come after uiRunnable is assigned, since loadPage starts a thread on it.
		loadPage();
	}

	/**
	 * 加载页面
	 */
	public void loadPage() {
		MyLog.v("loadPage");
		Intent intent = getIntent();
		// A missing or empty id skips the dialog and the thread and shows the empty image at once.
		if (intent != null && intent.getStringExtra("id") != null
				&& !"".equals(intent.getStringExtra("id"))) {
			MyLog.v("id is not null");
			id = intent.getStringExtra("id");

			// The dialog is made once and shown whenever it is not showing already.
			if (dialog == null) {
				dialog = new ProgressDialog(this);
				dialog.setMessage("正在加载，请稍候...");
			}
			if (!dialog.isShowing()) {
				dialog.show();
			}

			// Each call starts a fresh thread on the same runnable.
			new Thread(uiRunnable).start();
		} else {
			findViewById(R.id.manualmark_iv_nomark).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 初始化页面
	 */
	public void initPage() {
		ListView listView = (ListView) findViewById(R.id.manualmark_listview);
		// The empty branch also clears the item listener, so taps on the hidden list do nothing.
		if (list != null && list.size() > 0) {
			findViewById(R.id.manualmark_iv_nomark).setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			CartoonManualMarkAdapter adapter = new CartoonManualMarkAdapter(
					this, list);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);
		} else {
			listView.setVisibility(View.GONE);
			findViewById(R.id.manualmark_iv_nomark).setVisibility(View.VISIBLE);
			listView.setOnItemClickListener(null);
		}
		// Guarded because the dialog is null when loadPage took the empty-id branch.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * 
	 * 利用Handle向UI线程发送信息
	 * 
	 * @param runnable
	 */
	public void postRunnable(Runnable runnable) {
		// Used by the delete thread to run toasts and view changes on the UI thread.
		handler.post(runnable);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
		Intent intent=new Intent();
		// position indexes the same list the adapter was built from in initPage.
		if(list!=null&&list.get(position)!=null){
			intent.putExtra("id", list.get(position).getCartoonId());
			intent.putExtra("chapterId", list.get(position).getChapterId());
			intent.putExtra("pageIndex", list.get(position).getImageIndex());
			intent.putExtra("cutIndex", list.get(position).getCutIndex());
			intent.putExtra("mode", list.get(position).getMode());
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Only type "1" opens CartoonContent; any other value, including null, opens
			// CartoonContentBag. Calling equals on the literal avoids a null dereference.
			if ("1".equals(list.get(position).getType())) {
				intent.setClass(this, CartoonContent.class);
				startActivity(intent);
			} else {
				intent.setClass(this, CartoonContentBag.class);
				startActivity(intent);
			}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Defaults to true, so the menu key is always consumed; the back key is consumed only when
		// it closes the menu.
		boolean isIntercept = true;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			RelativeLayout layout_menu1 = (RelativeLayout) findViewById(R.id.relative_download_manage_menu);
			if (layout_menu1.getVisibility() == View.VISIBLE) {
				// Slides the menu down by its own height while it is hidden straight away.
				TranslateAnimation animation = new TranslateAnimation(0, 0, 0, layout_menu1.getHeight());
				layout_menu1.startAnimation(animation);
				layout_menu1.setVisibility(View.GONE);
			} else {
				isIntercept = super.onKeyDown(keyCode, event);
			}
			break;
		case KeyEvent.KEYCODE_MENU:
			final RelativeLayout layout_menu = (RelativeLayout) findViewById(R.id.relative_download_manage_menu);
			if (layout_menu.getVisibility() == View.VISIBLE) {
				TranslateAnimation animation = new TranslateAnimation(0, 0, 0, layout_menu.getHeight());
				layout_menu.startAnimation(animation);
				layout_menu.setVisibility(View.GONE);
			} else {
				// Slides in from one height above its resting place to zero offset.
				TranslateAnimation animation = new TranslateAnimation(0, 0, -layout_menu.getHeight(), 0);
				layout_menu.startAnimation(animation);
				layout_menu.setVisibility(View.VISIBLE);
				// The touch listener and the button's click listener are attached again each time
				// the menu opens.
				layout_menu.setOnTouchListener(this);
				findViewById(R.id.btn_download_manage_menu).setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						layout_menu.setVisibility(View.GONE);
						new AlertDialog.Builder(CartoonManualMark.this)
								.setTitle("要全部删除？")
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog, int which) {
										// The dialog may still be null here if the screen opened
										// without an id.
										if(CartoonManualMark.this.dialog==null){
											CartoonManualMark.this.dialog=new ProgressDialog(CartoonManualMark.this);
											CartoonManualMark.this.dialog.setMessage("正在加载，请稍候...");
										}
										postRunnable(new Runnable(){

											@Override
											public void run() {
												CartoonManualMark.this.dialog.show();
											}
											
										});
										Runnable	deleteRunnable = new Runnable() {

											public void run() {
												MarkSQLiteOpenHelp dbhHelp = new MarkSQLiteOpenHelp(
														CartoonManualMark.this);
												SQLiteDatabase db = dbhHelp
														.getWritableDatabase();
												if (db != null) {
													// delete returns the number of removed rows. Zero
													// rows gives the failure toast, and a null database
													// gives the not-found toast.
													int num = db.delete(
															"t_manualmark",
															"cartoon_id=?",

															new String[] { id });

													if (num > 0) {
														postRunnable(new Runnable() {
																				
																				public void run() {
																					Toast
																							.makeText(CartoonManualMark.this, "删除成功",
																									Toast.LENGTH_SHORT)
																							.show();
																				}
																			});
														
													} else {
														postRunnable(new Runnable() {
																				
																				public void run() {
																					Toast
																							.makeText(CartoonManualMark.this, "删除失败",
																									Toast.LENGTH_SHORT)
																							.show();						
																				}
																			});
														}

													} else {
															postRunnable(new Runnable() {
																				
																				public void run() {
																					Toast
																							.makeText(CartoonManualMark.this, "未找到记录",
																									Toast.LENGTH_SHORT)
																							.show();
																				}
																			});
														}
												// After this, the list is empty, so onItemClick
												// finds no rows to open.
												list=new ArrayList<CartoonMarkInfo>();
												db.close();
														postRunnable(new Runnable() {
																			
																			public void run() {
																				// Only the list view is hidden; the empty image
																				// keeps its current visibility.
																				findViewById(R.id.manualmark_listview).setVisibility(View.GONE);
																				if (CartoonManualMark.this.dialog != null
																						&& CartoonManualMark.this.dialog
																								.isShowing()) {
																					CartoonManualMark.this.dialog.dismiss();
																				}	
																			}
																		});
												}

								};
								new Thread(deleteRunnable).start();
								
									}

								}).setNegativeButton("取消", null).show();
					}

				});
			}
			break;
		default:
			isIntercept = super.onKeyDown(keyCode, event);
		}

		return isIntercept;
	}

	/**
	 * Registered on the menu layout when it opens. A touch there hides the menu and consumes the
	 * event; touches on any other view return false.
	 */
	public boolean onTouch(View view, MotionEvent event) {
		boolean isIntercept=false;
		switch (view.getId()) {
		case R.id.relative_download_manage_menu:
			isIntercept = true;
			if (findViewById(R.id.relative_download_manage_menu).getVisibility() == View.VISIBLE) {
				findViewById(R.id.relative_download_manage_menu).setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
		return isIntercept;

	}

}
