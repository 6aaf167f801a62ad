/*
 * Shows the detail page of one comic work, named by the "id" extra, and sends the user on to
 * reading, downloading, collecting, comments or category browsing. loadPage shows progress dialog
 * 0 and starts a GetInfoThread bound to this activity. doTask fetches CartoonIndexInfo through
 * CartoonIndexApp with params and checks the mark table for a saved reading position, which sets
 * infos and haveMark. initPage then fills the views from infos[0], starts a cover download that
 * imageHandler applies, attaches click listeners and dismisses dialog 0, so it relies on doTask
 * having run first. The page reloads when a started activity returns and when the static
 * tabhandler gets message 1; reading actions first show a wifi prompt unless the network or a
 * stored preference allows them.
 */
package com.norveza.cartoon.controller;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norveza.cartoon.adapter.MenuGridViewAdapter;
import com.norveza.cartoon.app.CartoonIndexApp;
import com.norveza.cartoon.base.ActivityBase;
import com.norveza.cartoon.base.AppBase;
import com.norveza.cartoon.beans.CartoonIndexInfo;
import com.norveza.cartoon.common.Config;
import com.norveza.cartoon.common.DownloadImg;
import com.norveza.cartoon.common.GetInfoThread;
import com.norveza.cartoon.common.UIUpdateHandler;
import com.norveza.cartoon.db.CollectionDBOpenHelp;
import com.norveza.cartoon.db.MarkDBHelp;
import com.norveza.cartoon.http.Urls;
import com.sq.sdk.ad.ADView;
import com.sq.sdk.version.ConfigVersion;

/**
 * 作品首页
 */
public class CartoonIndex extends ActivityBase implements View.OnClickListener, View.OnTouchListener { 
	/**
	 * True while the introduction is expanded to 10 lines; false means it is collapsed to 4.
	 */
	private boolean showLine = false;
	/**
	 * Starts from the "id" extra, and tabhandler can replace it together with params[0].
	 */
	private String cartoonId;
	private String cartoonName;
	/**
	 * Supplies the page data through getInfos, and getApp hands it out.
	 */
	private CartoonIndexApp app;
	private UIUpdateHandler handler;
	/**
	 * Null after a failed fetch; only element 0 is ever read.
	 */
	private CartoonIndexInfo[] infos;
	/**
	 * A single-element array holding the work id; doTask passes it to getInfos and the mark query,
	 * and getParams_2 returns this same array.
	 */
	private String[] params;
	/**
	 * Reassigned on every onCreate, so it always points at the most recently created instance of
	 * this page.
	 */
	public static Handler tabhandler;
	private Handler imageHandler;
	/**
	 * Written by the download thread in initPage and read by imageHandler on the main thread.
	 */
	private Bitmap imageIndex;
	private TextView introductionView;
	/**
	 * True when t_cartoonmark has a row for params[0]; it picks what btn_general does and which
	 * background it shows.
	 */
	private boolean haveMark = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ConfigVersion.setTelInfos runs only when the activity is recreated with saved state, and
		// receives resource ids plus the Config values.
		if(savedInstanceState!=null){
			ConfigVersion.setTelInfos(this, R.string.placeid, R.string.fr, R.string.klink, Config.ROOT_PATH,
					Config.VERSION_INFO, Config.SOFT_ID, Config.MIN_SDK_VERSION, Config.ENC_KEY);
		}
		// Both extras may be absent, which leaves the fields null; the name is overwritten later
		// by initPage.
		cartoonId = getIntent().getStringExtra("id");
		cartoonName = getIntent().getStringExtra("name");
		handler = new UIUpdateHandler(this);
		app = new CartoonIndexApp();
		// The layout must be set before any findViewById call below, or they would return null.
		setContentView(R.layout.cartoon_indexlayout);

		introductionView = (TextView) findViewById(R.id.tv_introduction);
		introductionView.setOnClickListener(this);
		// params has to exist before loadPage, because the fetch and the mark query read
		// params[0].
		params = new String[] { cartoonId };
		loadPage();

		// Static so other screens can ask this page to reload. Message 1 may carry a new "id" that
		// replaces params[0] and cartoonId; without one, the current id is reloaded.
		tabhandler=new Handler(){
			public void handleMessage(Message msg){
				switch(msg.what){
				case 1:
					if (msg.getData().getString("id")!=null) {
						// cartoonId changes with params[0], so the buttons act on the work shown.
						params[0]=cartoonId=msg.getData().getString("id");
					}
					loadPage();
					break;
				}
			}
		};

		// 处理线程提交下来的数据
		imageHandler = new Handler() {

			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					if (imageIndex != null) {
						ImageView image = (ImageView) findViewById(R.id.imageView_index);
						if (image != null) {
							image.setImageBitmap(imageIndex);
						} else {
							Log.e("###==CartoonIndex.onCreate=", "image is null!");
						}
					} else {
						Log.e("###==CartoonIndex.onCreate=", "imageIndex is null!");
					}
					break;
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_general:
			// Without a saved mark, the work opens from its start in CartoonContent with type "1".
			// It is started for a result so that returning runs onActivityResult and reloads the
			// page, which updates haveMark.
			if (!haveMark) {
				SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
				boolean isMobileNetwork = sp.getBoolean("mobileNetwork", false);
				// The prompt appears unless NET_TYPE is "wifi" or the "mobileNetwork" preference
				// is true. For example, a non-wifi NET_TYPE with the preference unset gives the
				// dialog: the positive button opens the wireless settings screen, and the negative
				// one continues to the reader.
				if (!"wifi".equals(Config.NET_TYPE) && !isMobileNetwork) {
					new AlertDialog.Builder(this).setTitle("提示").setMessage("建议使用wifi网络")
							.setPositiveButton("切换网络", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
								}
							}).setNegativeButton("我要继续", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(CartoonIndex.this, CartoonContent.class);
									intent.putExtra("id", cartoonId);
									intent.putExtra("type", "1");
									startActivityForResult(intent, 0);
								}
							}).show();
				} else {
					Intent intent = new Intent(this, CartoonContent.class);
					intent.putExtra("id", cartoonId);
					intent.putExtra("type", "1");
					startActivityForResult(intent, 0);
				}
				// Returning here skips the mark-database block below, which only applies when a
				// mark exists.
				return;
			}
			// Only the first matching mark row is used, even if several rows exist for this work.
			MarkDBHelp markDBHelp = new MarkDBHelp(this);
			markDBHelp.openDB();
			Cursor cursor = markDBHelp.query("t_cartoonmark", null, "cartoon_id=?",
					new String[] { params[0] });
			if (null != cursor && cursor.getCount() > 0) {
				cursor.moveToFirst();
				// A mark of type "2" opens CartoonContentBag without the network prompt;
				// image_index feeds both pageIndex and cutIndex.
				if ("2".equals(cursor.getString(cursor.getColumnIndex("type")))) {
					Intent intent = new Intent(this, CartoonContentBag.class);
					intent.putExtra("id", cartoonId);
					intent.putExtra("type", "2");
					intent.putExtra("chapterId", cursor.getString(cursor.getColumnIndex("chapter_id")));
					intent.putExtra("pageIndex", cursor.getString(cursor.getColumnIndex("image_index")));
					intent.putExtra("cutIndex", cursor.getString(cursor.getColumnIndex("image_index")));
					cursor.close();
					startActivity(intent);
				} else {
					// Any other mark type resumes in CartoonContent at the saved chapter and page.
					// The cursor is read and closed either right here or inside the
					// negative-button callback once the user continues.
					SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
					boolean isMobileNetwork = sp.getBoolean("mobileNetwork", false);
					if (!"wifi".equals(Config.NET_TYPE) && !isMobileNetwork) {
						new AlertDialog.Builder(this).setTitle("提示").setMessage("建议使用wifi网络")
								.setPositiveButton("切换网络", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
									}
								}).setNegativeButton("我要继续", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										Intent intent = new Intent(CartoonIndex.this, CartoonContent.class);
										intent.putExtra("id", cartoonId);
										intent.putExtra("type", "1");
										intent.putExtra("chapterId",
												cursor.getString(cursor.getColumnIndex("chapter_id")));
										intent.putExtra("pageIndex",
												cursor.getString(cursor.getColumnIndex("image_index")));
										cursor.close();
										startActivity(intent);
									}
								}).show();
					} else {
						Intent intent = new Intent(this, CartoonContent.class);
						intent.putExtra("id", cartoonId);
						intent.putExtra("type", "1");
						intent.putExtra("chapterId", cursor.getString(cursor.getColumnIndex("chapter_id")));
						intent.putExtra("pageIndex", cursor.getString(cursor.getColumnIndex("image_index")));
						cursor.close();
						startActivity(intent);
					}
				}
			} else {
				// No mark row: the cursor is closed if it exists, and the work opens from the
				// start like the haveMark-false path, again started for a result.
				if (cursor != null) {
					cursor.close();
				}
				SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
				boolean isMobileNetwork = sp.getBoolean("mobileNetwork", false);
				if (!"wifi".equals(Config.NET_TYPE) && !isMobileNetwork) {
					new AlertDialog.Builder(this).setTitle("提示").setMessage("建议使用wifi网络")
							.setPositiveButton("切换网络", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
								}
							}).setNegativeButton("我要继续", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(CartoonIndex.this, CartoonContent.class);
									intent.putExtra("id", cartoonId);
									intent.putExtra("type", "1");
									startActivityForResult(intent, 0);
								}
							}).show();
				} else {
					Intent intent = new Intent(this, CartoonContent.class);
					intent.putExtra("id", cartoonId);
					intent.putExtra("type", "1");
					startActivityForResult(intent, 0);
				}
			}
			markDBHelp.closeDB();
			break;
		case R.id.btn_collection:
			// Collecting needs loaded data; with infos null the click does nothing.
			if(infos!=null && infos[0] != null) {
				CollectionDBOpenHelp collectionDBHelp = new CollectionDBOpenHelp(this);
				collectionDBHelp.openDB();
				Cursor cursor1=collectionDBHelp.query("t_collection", null, "cartoon_id=?", new String[]{cartoonId});
				// An existing row for cartoonId counts as already collected, so no duplicate row
				// is inserted.
				if (cursor1 != null && cursor1.getCount()>0) {
					showMsg("您已收藏过啦~");
					cursor1.close();
				} else {
					ContentValues cv = new ContentValues();
					cv.put("cartoon_id", cartoonId);
					cv.put("cartoon_name", cartoonName);
					// The first entry of the newest chapters list, or "" for a work without one (the
					// handler sets no list then).
					cv.put("chapter_name", infos[0].getNewChapList() == null || infos[0].getNewChapList().isEmpty() ? ""
							: infos[0].getNewChapList().get(0).getChapterName());
					cv.put("image", infos[0].getImageUrl());
					// An insert failure is caught and shown as a failure message instead of ending
					// the click.
					try {
						collectionDBHelp.insert("t_collection", cv);
						showMsg("收藏成功");
					} catch (Exception e) {
						e.printStackTrace();
						showMsg("收藏失败");
					}
					
					if (cursor1 != null) {
						cursor1.close();
					}
				}
				// Both closeDB and close are called on the helper.
				collectionDBHelp.closeDB();
				collectionDBHelp.close();
			}
			break;
		case R.id.btn_download:
			// Reads infos[0] without a check; this listener is attached only by a successful
			// initPage and is removed again when a reload fails.
			Intent intent = new Intent(this, DownloadList.class);
			intent.putExtra("id", cartoonId);
			intent.putExtra("name", infos[0].getName());
			startActivity(intent);
			break;
		case R.id.tv_category:
			// CLEAR_TOP reuses an existing Main in the task; the raw category id is passed as
			// "catalog" together with the "tab3" tab.
			Intent intent0 = new Intent(this, Main.class);
			intent0.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent0.putExtra("tab", "tab3");
			intent0.putExtra("catalog", infos[0].getCategory());
			startActivity(intent0);
			break;
		case R.id.tv_introduction:
			// Toggles the introduction between 4 and 10 visible lines and flips showLine so the
			// next click reverses it.
			if (showLine) {
				((TextView) findViewById(R.id.tv_introduction)).setMaxLines(4);
				((TextView) findViewById(R.id.tv_introduction)).invalidate();
				showLine = false;
			} else {
				((TextView) findViewById(R.id.tv_introduction)).setMaxLines(10);
				((TextView) findViewById(R.id.tv_introduction)).invalidate();
				showLine = true;
			}
			break;
		// Slots tv_chapter_updata1 to 5 open entries 0 to 4 of the newest-chapters list. A slot's
		// listener is attached only when initPage could read that entry, so a click always has a
		// matching index.
		case R.id.tv_chapter_updata1:
			SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
			boolean isMobileNetwork = sp.getBoolean("mobileNetwork", false);
			if (!"wifi".equals(Config.NET_TYPE) && !isMobileNetwork) {
				new AlertDialog.Builder(this).setTitle("提示").setMessage("建议使用wifi网络")
				.setPositiveButton("切换网络", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				}).setNegativeButton("我要继续", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(CartoonIndex.this, CartoonContent.class);
						// id and chapterId are added only when infos is loaded; type "1" and
						// CLEAR_TOP are set in every case.
						if (infos!=null && infos.length>0 && infos[0]!=null) {
							intent.putExtra("id", cartoonId);
							intent.putExtra("chapterId", infos[0].getNewChapList().get(0).getChapterId());
						}
						intent.putExtra("type", "1");
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				}).show();
				// The dialog path returns, because its callback starts the reader itself; the
				// direct path below runs only on an allowed network.
				return;
			} 
			Intent intent0_1 = new Intent(this, CartoonContent.class);
			if (infos!=null && infos.length>0 && infos[0]!=null) {
				intent0_1.putExtra("id", cartoonId);
				intent0_1.putExtra("chapterId", infos[0].getNewChapList().get(0).getChapterId());
			}
			intent0_1.putExtra("type", "1");
			intent0_1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent0_1);
			break;
		// Same flow as the first slot, using list entry 1.
		case R.id.tv_chapter_updata2:
			SharedPreferences sp2 = getSharedPreferences("config", MODE_PRIVATE);
			boolean isMobileNetwork2 = sp2.getBoolean("mobileNetwork", false);
			if (!"wifi".equals(Config.NET_TYPE) && !isMobileNetwork2) {
				new AlertDialog.Builder(this).setTitle("提示").setMessage("建议使用wifi网络")
				.setPositiveButton("切换网络", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				}).setNegativeButton("我要继续", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(CartoonIndex.this, CartoonContent.class);
						if (infos!=null && infos.length>0 && infos[0]!=null) {
							intent.putExtra("id", cartoonId);
							intent.putExtra("chapterId", infos[0].getNewChapList().get(1).getChapterId());
						}
						intent.putExtra("type", "1");
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				}).show();
				return;
			} 
			Intent intent0_2 = new Intent(this, CartoonContent.class);
			if (infos!=null && infos.length>0 && infos[0]!=null) {
				intent0_2.putExtra("id", cartoonId);
				intent0_2.putExtra("chapterId", infos[0].getNewChapList().get(1).getChapterId());
			}
			intent0_2.putExtra("type", "1");
			intent0_2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent0_2);
			break;
		// Same flow as the first slot, using list entry 2.
		case R.id.tv_chapter_updata3:
			SharedPreferences sp3 = getSharedPreferences("config", MODE_PRIVATE);
			boolean isMobileNetwork3 = sp3.getBoolean("mobileNetwork", false);
			if (!"wifi".equals(Config.NET_TYPE) && !isMobileNetwork3) {
				new AlertDialog.Builder(this).setTitle("提示").setMessage("建议使用wifi网络")
				.setPositiveButton("切换网络", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				}).setNegativeButton("我要继续", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(CartoonIndex.this, CartoonContent.class);
						if (infos!=null && infos.length>0 && infos[0]!=null) {
							intent.putExtra("id", cartoonId);
							intent.putExtra("chapterId", infos[0].getNewChapList().get(2).getChapterId());
						}
						intent.putExtra("type", "1");
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				}).show();
				return;
			} 
			Intent intent0_3 = new Intent(this, CartoonContent.class);
			if (infos!=null && infos.length>0 && infos[0]!=null) {
				intent0_3.putExtra("id", cartoonId);
				intent0_3.putExtra("chapterId", infos[0].getNewChapList().get(2).getChapterId());
			}
			intent0_3.putExtra("type", "1");
			intent0_3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent0_3);
			break;
		// Same flow as the first slot, using list entry 3.
		case R.id.tv_chapter_updata4:
			SharedPreferences sp4 = getSharedPreferences("config", MODE_PRIVATE);
			boolean isMobileNetwork4 = sp4.getBoolean("mobileNetwork", false);
			if (!"wifi".equals(Config.NET_TYPE) && !isMobileNetwork4) {
				new AlertDialog.Builder(this).setTitle("提示").setMessage("建议使用wifi网络")
				.setPositiveButton("切换网络", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				}).setNegativeButton("我要继续", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(CartoonIndex.this, CartoonContent.class);
						if (infos!=null && infos.length>0 && infos[0]!=null) {
							intent.putExtra("id", cartoonId);
							intent.putExtra("chapterId", infos[0].getNewChapList().get(3).getChapterId());
						}
						intent.putExtra("type", "1");
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				}).show();
				return;
			} 
			Intent intent0_4 = new Intent(this, CartoonContent.class);
			if (infos!=null && infos.length>0 && infos[0]!=null) {
				intent0_4.putExtra("id", cartoonId);
				intent0_4.putExtra("chapterId", infos[0].getNewChapList().get(3).getChapterId());
			}
			intent0_4.putExtra("type", "1");
			intent0_4.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent0_4);
			break;
		// Same flow as the first slot, using list entry 4; the preference is read in one chained
		// call.
		case R.id.tv_chapter_updata5:
			boolean isMobileNetwork5 = getSharedPreferences("config", MODE_PRIVATE).getBoolean("mobileNetwork", false);
			if (!"wifi".equals(Config.NET_TYPE) && !isMobileNetwork5) {
				new AlertDialog.Builder(this).setTitle("提示").setMessage("建议使用wifi网络")
				.setPositiveButton("切换网络", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				}).setNegativeButton("我要继续", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(CartoonIndex.this, CartoonContent.class);
						if (infos!=null && infos.length>0 && infos[0]!=null) {
							intent.putExtra("id", cartoonId);
							intent.putExtra("chapterId", infos[0].getNewChapList().get(4).getChapterId());
						}
						intent.putExtra("type", "1");
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				}).show();
				return;
			} 
			Intent intent0_5 = new Intent(this, CartoonContent.class);
			if (infos!=null && infos.length>0 && infos[0]!=null) {
				intent0_5.putExtra("id", cartoonId);
				intent0_5.putExtra("chapterId", infos[0].getNewChapList().get(4).getChapterId());
			}
			intent0_5.putExtra("type", "1");
			intent0_5.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent0_5);
			break;
		case R.id.lv_listview:
			// Opened for a result, so coming back from the comments reloads this page and its
			// comment previews.
			Intent intent1 = new Intent(this, CartoonComment.class);
			intent1.putExtra("id", cartoonId);
			intent1.putExtra("name", cartoonName);
			startActivityForResult(intent1, 0);
			break;
		}
	}

	/**
	 * showDialog can throw, for example when the activity is finishing, so failures are only
	 * logged and the fetch thread is still started. Dialog 0 is dismissed at the end of initPage.
	 */
	private void loadPage() {
		try {
			showDialog(0);
		} catch (Exception e) {
			e.printStackTrace();
			
		}
		GetInfoThread thread = new GetInfoThread(this);
		thread.start();
	}

	@Override
	public void doTask() {
		// A null result, or one whose first element is null, clears infos; initPage then takes its
		// failure branch.
		Object[] objs = app.getInfos(params, this);
		if (objs != null&&objs[0] != null) {
			setInfos(objs);
		} else {
			infos =null;
		}
		// haveMark is recomputed on every load, so it reflects marks saved while a reader was
		// open. With params[0] null, the query is skipped and haveMark keeps its previous value.
		MarkDBHelp markDBHelp = new MarkDBHelp(this);
		markDBHelp.openDB();
		if (params!=null&&params[0]!=null) {
			Cursor cursor = markDBHelp.query("t_cartoonmark", null, "cartoon_id=?", new String[] { params[0]  });
			// For example, one mark row for the id gives a count of 1, so haveMark becomes true
			// and btn_general later resumes reading.
			if(null!=cursor&&cursor.getCount()>0){
				haveMark = true;
			}else{
				haveMark = false;
			}
			if (cursor!=null) {
				cursor.close();
			}
		}
		markDBHelp.closeDB();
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		loadPage();
	}

	@Override
	public void initPage() {
		// Success branch: infos[0] must be non-null.
		if (infos != null && infos[0] != null) {
			new Thread() {
				public void run() {
					// Runs off the UI thread, so the bitmap is only handed over through
					// imageIndex; imageHandler message 1 is what applies it to the view on the main
					// thread, and it logs instead of drawing when the download returned null.
					imageIndex = DownloadImg.getImgFromWeb(infos[0].getImageUrl());
					imageHandler.sendEmptyMessage(1);
				}
			}.start();
			
			// The background shows whether btn_general will continue from a mark or start fresh,
			// matching the haveMark branch in onClick.
			if (haveMark) {
				findViewById(R.id.btn_general).setBackgroundResource(R.drawable.index_continue_seld);
			} else {
				findViewById(R.id.btn_general).setBackgroundResource(R.drawable.index2_select);
			}

			TextView tv = (TextView) findViewById(R.id.tv_bookname);
			tv.setText(infos[0].getName());
			// The name from the server replaces the intent's "name" extra, and the collection row
			// and download menu use it.
			cartoonName = infos[0].getName();

			TextView tv_author = (TextView) findViewById(R.id.tv_author);
			TextView tv_category = (TextView) findViewById(R.id.tv_category);
			RatingBar rb_hot = (RatingBar) findViewById(R.id.tv_hot);
			TextView tv_status = (TextView) findViewById(R.id.tv_status);
			TextView tv_chapternumber = (TextView) findViewById(R.id.tv_chapternumber);
			tv_author.setText(infos[0].getAuthor());
			tv_category.setText(getCategoryById(infos[0].getCategory()));
			tv_category.setOnClickListener(this);
			rb_hot.setRating(infos[0].getPopularity());
			// A status of "1" shows the serialized label and any other value shows the finished
			// label; a null status would throw here.
			tv_status.setText(infos[0].getStatue().equals("1") ? "连载" : "完结");
			// The count is shown as plain decimal text.
			tv_chapternumber.setText(getChapterCount(infos[0].getChapterCount()));

			TextView tv_introduction = (TextView) findViewById(R.id.tv_introduction);
			tv_introduction.setText(infos[0].getDescription());

			TextView tv_update1 = (TextView) findViewById(R.id.tv_chapter_updata1);
			TextView tv_update2 = (TextView) findViewById(R.id.tv_chapter_updata2);
			TextView tv_update3 = (TextView) findViewById(R.id.tv_chapter_updata3);
			TextView tv_update4 = (TextView) findViewById(R.id.tv_chapter_updata4);
			TextView tv_update5 = (TextView) findViewById(R.id.tv_chapter_updata5);
			// Each slot sits in its own try: a null list or a missing index hides that slot and,
			// for slots 1 to 4, its icon. For example, a list of 3 chapters shows slots 1 to 3 and
			// hides 4 and 5. The listener is attached only after the entry was read.
			try {
				tv_update1.setText(infos[0].getNewChapList().get(0).getChapterName());
				tv_update1.setVisibility(View.VISIBLE);
				tv_update1.setOnClickListener(this);
			} catch (Exception e) {
				tv_update1.setVisibility(View.GONE);
				findViewById(R.id.iv_chapter_upadata1).setVisibility(View.GONE);
			}
			try {
				tv_update2.setText(infos[0].getNewChapList().get(1).getChapterName());
				tv_update2.setVisibility(View.VISIBLE);
				tv_update2.setOnClickListener(this);
			} catch (Exception e) {
				tv_update2.setVisibility(View.GONE);
				findViewById(R.id.iv_chapter_upadata2).setVisibility(View.GONE);
			}
			try {
				tv_update3.setText(infos[0].getNewChapList().get(2).getChapterName());
				tv_update3.setVisibility(View.VISIBLE);
				tv_update3.setOnClickListener(this);
			} catch (Exception e) {
				tv_update3.setVisibility(View.GONE);
				findViewById(R.id.iv_chapter_upadata3).setVisibility(View.GONE);
			}
			try {
				tv_update4.setText(infos[0].getNewChapList().get(3).getChapterName());
				tv_update4.setVisibility(View.VISIBLE);
				tv_update4.setOnClickListener(this);
			} catch (Exception e) {
				tv_update4.setVisibility(View.GONE);
				findViewById(R.id.iv_chapter_upadata4).setVisibility(View.GONE);
			}
			try {
				tv_update5.setText(infos[0].getNewChapList().get(4).getChapterName());
				tv_update5.setVisibility(View.VISIBLE);
				tv_update5.setOnClickListener(this);
			} catch (Exception e) {
				tv_update5.setVisibility(View.GONE);
			}
			TextView tv_comment = (TextView) findViewById(R.id.textView_comment);
			// The total comes from the first comment's count field; with no comments the exception
			// path shows zero.
			try {
				tv_comment.setText("(共" + infos[0].getCommentList().get(0).getCommentCount() + "条)");
			} catch (Exception e) {
				tv_comment.setText("(共0条)");
			}
			// Up to three comment previews, each shown only if its list entry exists and hidden
			// otherwise, so a list of 1 shows only the first block.
			try {
				TextView tv_comment11 = (TextView) findViewById(R.id.textView_comment11);
				TextView tv_comment12 = (TextView) findViewById(R.id.textView_comment12);
				TextView tv_comment13 = (TextView) findViewById(R.id.textView_comment13);
				tv_comment11.setText("漫友 " + infos[0].getCommentList().get(0).getGuestName() + " 说：");
				tv_comment12.setText("    " + infos[0].getCommentList().get(0).getContent());
				tv_comment13.setText(infos[0].getCommentList().get(0).getTime());
				findViewById(R.id.linear_comment1).setVisibility(View.VISIBLE);
			} catch (Exception e) {
				findViewById(R.id.linear_comment1).setVisibility(View.GONE);
			}
			try {
				TextView tv_comment21 = (TextView) findViewById(R.id.textView_comment21);
				TextView tv_comment22 = (TextView) findViewById(R.id.textView_comment22);
				TextView tv_comment23 = (TextView) findViewById(R.id.textView_comment23);
				tv_comment21.setText("漫友 " + infos[0].getCommentList().get(1).getGuestName() + " 说：");
				tv_comment22.setText("    " + infos[0].getCommentList().get(1).getContent());
				tv_comment23.setText(infos[0].getCommentList().get(1).getTime());
				findViewById(R.id.linear_comment2).setVisibility(View.VISIBLE);
			} catch (Exception e) {
				findViewById(R.id.linear_comment2).setVisibility(View.GONE);
			}
			try {
				TextView tv_comment31 = (TextView) findViewById(R.id.textView_comment31);
				TextView tv_comment32 = (TextView) findViewById(R.id.textView_comment32);
				TextView tv_comment33 = (TextView) findViewById(R.id.textView_comment33);
				tv_comment31.setText("漫友 " + infos[0].getCommentList().get(2).getGuestName() + " 说：");
				tv_comment32.setText("    " + infos[0].getCommentList().get(2).getContent());
				tv_comment33.setText(infos[0].getCommentList().get(2).getTime());
				findViewById(R.id.linear_comment3).setVisibility(View.VISIBLE);
			} catch (Exception e) {
				findViewById(R.id.linear_comment3).setVisibility(View.GONE);
			}

			// These listeners are attached only on success; the failure branch detaches the
			// download and category ones again after a failed reload.
			findViewById(R.id.btn_general).setOnClickListener(this);
			findViewById(R.id.btn_download).setOnClickListener(this);
			findViewById(R.id.lv_listview).setOnClickListener(this);
			findViewById(R.id.btn_collection).setOnClickListener(this);
		} else {
			// A failed reload leaves infos null, so the two buttons that read it let go of theirs.
			findViewById(R.id.btn_download).setOnClickListener(null);
			findViewById(R.id.tv_category).setOnClickListener(null);
			Log.e("###==CartoonIndex.initPage=", "infos is null!");
			showMsg("获取资源失败，请检查您的网络连接！");
		}
		
		// The ad view is built in both branches, so it appears whether or not the load succeeded.
		ADView adView = new ADView(this, 0, R.id.adcontain, 1, Urls.getAdvertisingURL("1"), ConfigVersion.getVersion(), -1, new Object[][] {
				{ 0 }, {}, {}, {}, {} , {}, {"YOUR_OFFER_ID", "YOUR_PUBLISHER_ID"}, {}, {}, {},{},{"YOUR_APP_SHARE_KEY"} });
		adView.checkIsAdShown();
		// Closes the progress dialog that loadPage opened; a failure here is only logged.
		try {
			dismissDialog(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setInfos(Object[] obj) {
		infos = (CartoonIndexInfo[]) obj;
	}

	/**
	 * Maps a numeric category id to its label. An unknown number, a null id or a non-numeric id,
	 * whose NumberFormatException is swallowed, gives the default label; "402", for example,
	 * yields the case-402 label.
	 */
	private String getCategoryById(String id) {
		String result = "漫画在线";
		try {
			switch (Integer.parseInt(id)) {
			case 213:
				result = "奋斗励志";
				break;
			case 401:
				result = "热血激斗";
				break;
			case 402:
				result = "爆笑搞怪";
				break;
			case 403:
				result = "奇幻狂想 ";
				break;
			case 404:
				result = "恋爱情事";
				break;
			case 405:
				result = "恐怖惊悚";
				break;
			case 406:
				result = "宅腐校园";
				break;
			case 407:
				result = "悬疑推理";
				break;
			case 408:
				result = "险境求生";
				break;
			case 409:
				result = "体育竞技";
				break;
			case 410:
				result = "王者格斗";
				break;
			case 411:
				result = "华丽魔法";
				break;
			default:
				result = "漫画在线";
				break;
			}
		} catch (Exception e) {
		}

		return result;
	}

	private String getChapterCount(int count) {
		// Turns the count into its decimal text, for example 12 into "12".
		return count + "";
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (findViewById(R.id.relative_index_menu).getVisibility() == View.VISIBLE) {
				findViewById(R.id.relative_index_menu).setVisibility(View.GONE);
			} else {
				res = super.onKeyDown(keyCode, event);
			}
			break;
		case KeyEvent.KEYCODE_MENU:
			// Menu toggles the overlay. Hiding slides it down by its own height; showing slides it
			// in from one height above.
			final RelativeLayout layout_menu = (RelativeLayout) findViewById(R.id.relative_index_menu);
			if (layout_menu.getVisibility() == View.VISIBLE) {
				TranslateAnimation animation = new TranslateAnimation(0, 0, 0, layout_menu.getHeight());
				layout_menu.startAnimation(animation);
				layout_menu.setVisibility(View.GONE);
			} else {

				TranslateAnimation animation = new TranslateAnimation(0, 0, -layout_menu.getHeight(), 0);
				layout_menu.startAnimation(animation);
				layout_menu.setVisibility(View.VISIBLE);
				layout_menu.setOnTouchListener(this);

				// The grid adapter and item listener are rebuilt on each showing, with three fixed
				// icons at positions 0 to 2.
				GridView gridView = (GridView) findViewById(R.id.grid_index_menu);
				MenuGridViewAdapter mgvAdapter = new MenuGridViewAdapter(this, new int[] { R.drawable.icon_index_menu1_select,
						R.drawable.icon_index_menu2_select, R.drawable.icon_index_menu3_select });
				gridView.setAdapter(mgvAdapter);
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Position 0 opens DownloadManage with no extras; positions 1 and 2 pass
						// this work's id and name with CLEAR_TOP.
						switch (position) {
						case 0:
							Intent intent1 = new Intent(CartoonIndex.this, DownloadManage.class);
							startActivity(intent1);
							break;
						case 1:
							Intent intent2 = new Intent(CartoonIndex.this, DownloadManageOne.class);
							intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent2.putExtra("id", cartoonId);
							intent2.putExtra("name", cartoonName);
							startActivity(intent2);
							break;
						case 2:
							Intent intent3 = new Intent(CartoonIndex.this, DownloadListMulti.class);
							intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent3.putExtra("id", cartoonId);
							intent3.putExtra("name", cartoonName);
							startActivity(intent3);
							break;
						}
						// The menu is hidden after any item tap, including one whose position
						// matches no case.
						findViewById(R.id.relative_index_menu).setVisibility(View.GONE);
					}
				});
			}
			break;
		default:
			res = super.onKeyDown(keyCode, event);
		}

		return res;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only the menu overlay consumes touches: a touch on it hides it and returns true, while
		// other views return false so they handle their own events.
		boolean res = false;
		switch (v.getId()) {
		case R.id.relative_index_menu:
			if (findViewById(R.id.relative_index_menu).getVisibility() == View.VISIBLE) {
				findViewById(R.id.relative_index_menu).setVisibility(View.GONE);
			}
			res = true;
			break;

		default:
			break;
		}
		return res;
	}
}
