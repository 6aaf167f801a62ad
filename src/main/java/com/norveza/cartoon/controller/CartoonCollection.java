/*
 * Shows the locally saved collection entries from the t_collection table in a list, lets the user
 * delete one after confirming, and hands a tapped entry to Main's handler before closing. loadPage
 * reads the table on a worker thread and posts back to the UI thread, where the shared list is
 * refilled and initPage rebuilds the header and adapter. The handler is passed to the adapter, and
 * a what-0 message carrying a "position" extra makes it ask for confirmation, delete that row and
 * reload. The list view carries one header, so click positions run one ahead of list indexes.
 */
package com.norveza.cartoon.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.norveza.cartoon.adapter.CollectionAdapter;
import com.norveza.cartoon.beans.CollectionInfo;
import com.norveza.cartoon.db.CollectionDBOpenHelp;

import java.util.ArrayList;
import java.util.List;

//收藏列表类
public class CartoonCollection extends Activity implements AdapterView.OnItemClickListener {

	private ListView listView ;
	private CollectionAdapter adapter ;
	/**
	 * Cleared and refilled only inside the runnable that loadPage posts to the UI thread, so the
	 * adapter never sees it change mid-draw.
	 */
	private List<CollectionInfo> list ;
	private ImageView imageView ;
	private ProgressDialog dialog ;
	/**
	 * Header row of the list; it holds imageView only while there are entries.
	 */
	private LinearLayout mLayout ;
	private Handler handler ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collection);

		list = new ArrayList<CollectionInfo>() ;
		mLayout = new LinearLayout(this);
		mLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		mLayout.setOrientation(LinearLayout.HORIZONTAL);
		mLayout.setGravity(Gravity.CENTER);
		imageView = new ImageView(this);
		imageView.setImageResource(R.drawable.have_collection);
		
		listView = (ListView)findViewById(R.id.collection_listview);
		// Added once here, before any adapter is set; from then on ListView position 0 is this
		// header.
		listView.addHeaderView(mLayout);
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在加载，请稍候...");
		// Cancelling the loading dialog, for example with the back key, closes the whole screen
		// rather than leaving an empty list.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				CartoonCollection.this.finish() ;
			}
		});
		handler = new Handler(){
			public void handleMessage(Message msg) {
				// Read before the switch and captured as final so the confirm button's listener
				// can use it later.
				final int position = msg.getData().getInt("position");
				switch (msg.what) {
				case 0:
					AlertDialog.Builder builder = new AlertDialog.Builder(CartoonCollection.this);
					builder.setMessage("想要删除收藏？");
					builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							deleteCursor(position) ;
							// The reload is posted, so it runs after this click callback returns
							// and after the row has already been deleted on the UI thread.
							handler.post(new Runnable() {
								
								@Override
								public void run() {
									loadPage() ;
								}
							}) ;
						}
					});
					builder.setNegativeButton("取消", null);
					builder.show();
					break;
				default:
					break;
				}
			};
		} ;
		loadPage() ;
	}

	/**
	 * Shows the progress dialog only if it is not already up; initPage dismisses it once the rows
	 * are shown.
	 */
	private void loadPage() {
		if (dialog != null && !dialog.isShowing() ) {
			dialog.show() ;
		}
		new Thread() {
			public void run() {
				// Each load opens its own helper and closes it before posting, so no database
				// handle outlives the worker thread.
				final CollectionDBOpenHelp cdboh = new CollectionDBOpenHelp(CartoonCollection.this, 
						"t_collection", null, 1);
				cdboh.openDB() ;
				Cursor cursor = cdboh.query("t_collection", null) ;
				// The rows are read into a list of their own here; the shown list takes them on
				// the UI thread.
				final List<CollectionInfo> rows = new ArrayList<CollectionInfo>() ;
				// A null or empty cursor leaves rows empty, which initPage turns into the
				// no-collection image.
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst() ;
					do {
						CollectionInfo info = new CollectionInfo() ;
						info.setId(cursor.getString(cursor.getColumnIndex("cartoon_id")));
						info.setName(cursor.getString(cursor.getColumnIndex("cartoon_name")));
						info.setChapterName(cursor.getString(cursor.getColumnIndex("chapter_name")));
						info.setImage(cursor.getString(cursor.getColumnIndex("image"))) ;
						rows.add(info) ;
					} while (cursor.moveToNext()) ;
				}
				if (cursor != null) {
					cursor.close() ;
				}
				cdboh.closeDB() ;
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						list.clear();
						list.addAll(rows);
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
						initPage() ;
					}
				});
			};
		}.start() ;
	}

	/**
	 * Runs on the UI thread after every load. The header is emptied first because imageView cannot
	 * be added to it a second time while it still has a parent.
	 */
	private void initPage() {
		mLayout.removeAllViews();
		if (list != null && list.size() > 0) {
			(this.findViewById(R.id.bag_iv_nobag)).setVisibility(View.GONE);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			DisplayMetrics dMetrics = new DisplayMetrics();
	        getWindowManager().getDefaultDisplay().getMetrics(dMetrics);
	        // Margins scale with screen density: at density 2.0 the top margin is 6 px and the
	        // bottom is -6 px, pulling the following row up.
	        params.topMargin = (int)(3*dMetrics.density);
	        params.bottomMargin =(int) (-3*dMetrics.density);
			
			
			this.mLayout.addView(imageView,params);
			
			// A new adapter is built on every load, and the item click listener is only set once
			// there are entries.
			adapter = new CollectionAdapter(this, list, handler);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this) ;
		}
		else {
			(this.findViewById(R.id.bag_iv_nobag)).setVisibility(View.VISIBLE);
		}
		if (dialog != null && dialog.isShowing() ) {
			dialog.dismiss() ;
		}
	}

	/**
	 * position is used directly as an index into list, and the row is removed by that entry's
	 * cartoon_id.
	 */
	public void deleteCursor(int position) {
		//删除本地收藏
		CollectionDBOpenHelp cdboh = new CollectionDBOpenHelp(this);
		cdboh.openDB() ;
		cdboh.delete("t_collection", "cartoon_id=?", new String[]{list.get(position).getId()}) ;
		cdboh.closeDB() ;
		cdboh.close() ;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is the header and is ignored; otherwise the entry is position-1, so tapping
		// position 3 opens list.get(2).
		if (position != 0) {
			if(list != null && list.size() >= position &&list.get(position-1) != null){
				// Without Main's handler nothing is sent and this screen stays open.
				if (Main.mainHandler != null) {
					// Message what 7 carries the entry's id and name; the activity then closes.
					Message message = Message.obtain(Main.mainHandler, 7);
					Bundle bundle = new Bundle();
					bundle.putString("id", list.get(position-1).getId()) ;
					bundle.putString("name", list.get(position-1).getName()) ;
					message.setData(bundle);
					message.sendToTarget() ;
					finish() ;
				}
			}
		}
	}
}
