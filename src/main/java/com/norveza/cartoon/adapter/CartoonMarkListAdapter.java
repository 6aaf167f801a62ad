/*
 * Binds the bookmark array to rows showing a thumbnail, comic name, last-read chapter, latest
 * chapter and reminder state, and drives a per-row action menu. The activity's listItemId, shared
 * with CartoonMark, holds which row's menu is open. Tapping a row's menu button stores that row's
 * cartoon id and calls notifyDataSetChanged; the next getView for the matching row shows the menu
 * with a scale animation, while every other row hides it. Each menu action except delete clears
 * listItemId, then hands off to a handler message or a new screen.
 */
package com.norveza.cartoon.adapter;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norveza.cartoon.app.NewChapterApp;
import com.norveza.cartoon.beans.CartoonMarkInfo;
import com.norveza.cartoon.beans.NewChapterInfo;
import com.norveza.cartoon.common.AsyncImageLoader;
import com.norveza.cartoon.common.Config;
import com.norveza.cartoon.common.MyLog;
import com.norveza.cartoon.controller.CartoonManualMark;
import com.norveza.cartoon.controller.CartoonMark;
import com.norveza.cartoon.controller.DownloadManageOne;
import com.norveza.cartoon.controller.Main;
import com.norveza.cartoon.controller.R;
import com.norveza.cartoon.db.MarkDBHelp;

import java.io.File;

/**
 * 存签列表适配器
 */
public class CartoonMarkListAdapter extends BaseAdapter {

	private CartoonMark ac;
	private LayoutInflater inflater;
	private CartoonMarkInfo[] infos;
	private AsyncImageLoader asyncImageLoader;
	private View listView;
	/**
	 * Created with the adapter, so it posts to that thread's looper; the background chapter lookup
	 * uses it to call notifyDataSetChanged from outside the worker thread.
	 */
	private Handler handler = new Handler();
	
	public CartoonMarkListAdapter(Activity ac, CartoonMarkInfo[] infos,
			ListView list) {
		// The cast requires the activity to be a CartoonMark, whose listItemId, listPosition and
		// remindHandler the rows read and write.
		this.ac = (CartoonMark) ac;
		inflater = LayoutInflater.from(ac);
		asyncImageLoader = new AsyncImageLoader();
		listView = list;
		this.infos = infos;
	}

	@Override
	public int getCount() {
		return infos != null ? infos.length : 0;
	}

	@Override
	public Object getItem(int position) {
		return infos != null && infos[position] != null ? infos[position]
				: null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		if (convertView == null
				|| convertView.getId() != R.id.linear_cartoonmarklist)
			view = inflater
					.inflate(R.layout.cartoonmarklist_row, parent, false);
		else
			view = convertView;

		// Final copy of the row, so the click listeners below can reach linear_progress within it.
		final View rowView = view;

		CartoonMarkListHolder holder = (CartoonMarkListHolder) view.getTag();
		if (holder == null) {
			holder = new CartoonMarkListHolder();
			holder.iv = (ImageView) view
					.findViewById(R.id.imageview_cartoonmarklist);
			holder.tv1 = (TextView) view
					.findViewById(R.id.textview_cartoonmarklist1);
			holder.tv2 = (TextView) view
					.findViewById(R.id.textview_cartoonmarklist2);
			holder.tv4 = (TextView) view
					.findViewById(R.id.textview_cartoonmarklist4);
			holder.tv3 = (TextView) view
					.findViewById(R.id.textview_cartoonmarklist3);
			holder.layout = (LinearLayout) view.findViewById(R.id.mark_menu_btn);
			holder.id = (TextView) view
					.findViewById(R.id.mark_id);
			view.setTag(holder);
		}

		// The new-chapter badge goes in as the image content while the thumbnail is set as the
		// background, so both appear together; a flag other than "1" clears the badge from a
		// reused row.
		if ("1".equals(infos[position].getIsNew()))
			holder.iv.setImageResource(R.drawable.mark_new);
		else
			holder.iv.setImageBitmap(null);

		String imageUrl = infos[position].getIndexUrl();
		MyLog.out("Mark image url "+imageUrl);
		// When checkImage finds the file in the local images folder, the image comes synchronously
		// from loadImageFromUrl; otherwise the asynchronous loader and its tag lookup are used.
		if (checkImage(imageUrl)) {
			Drawable cachedImage = AsyncImageLoader.loadImageFromUrl(imageUrl,
					true);
			holder.iv.setBackgroundDrawable(cachedImage);
		} else {

			holder.iv.setTag(imageUrl);

			SharedPreferences sp = ac.getSharedPreferences("config",
					Context.MODE_PRIVATE);
			boolean isLoadPicture = true;
			// As in the comic list adapter, pictures are not loaded on a non-wifi network when
			// loadPicture is true, which is its value when unset.
			if (!"wifi".equals(Config.NET_TYPE)
					&& sp.getBoolean("loadPicture", true))
				isLoadPicture = false;

			Drawable cachedImage = asyncImageLoader.loadDrawable(imageUrl,
					new AsyncImageLoader.ImageCallback() {

						@Override
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							// The callback finds the ImageView by URL tag, so an image that
							// finishes after its row was rebound to another bookmark is not
							// applied to that row.
							ImageView imageViewByTag = (ImageView) listView
									.findViewWithTag(imageUrl);
							if (imageViewByTag != null) {
								imageViewByTag
										.setBackgroundDrawable(imageDrawable);
							}
						}
					}, isLoadPicture);
			if (cachedImage == null) {
				holder.iv.setBackgroundResource(R.drawable.book_icon);
			} else {
				holder.iv.setBackgroundDrawable(cachedImage);
			}
		}

		holder.tv1.setText(infos[position].getCartoonName());

		holder.tv2.setText("看到: " + infos[position].getChapterName());

		// With no latest-chapter name, a background thread fetches it, stores it in t_cartoonmark
		// and refreshes the list; tv4 is blank meanwhile.
		if (infos[position].getNewChapterName() == null
				|| "".equals(infos[position].getNewChapterName())) {
			holder.tv4.setText("");
			// 更新最新章节信息
			new Thread() {
				@Override
				public void run() {
					// Runs on the worker thread: it opens the mark database, fetches the latest
					// chapter for this cartoon id, and closes the database whether or not a result
					// came back.
					MarkDBHelp mdbh = new MarkDBHelp(ac);
					mdbh.openDB();

					String[] params = new String[1];
					params[0] = infos[position].getCartoonId();
					NewChapterInfo[] info = (NewChapterInfo[]) new NewChapterApp()
							.getInfos(params, ac);

					if (info != null && info.length > 0 && info[0] != null) {
						ContentValues cv = new ContentValues();
						cv.put("cartoon_new_id",
								info[0].getChapterId());
						cv.put("cartoon_new_name",
								info[0].getChapterName());
						// The update is keyed on the id returned in the result, not on the
						// requested cartoon id.
						mdbh.update("t_cartoonmark", cv, "cartoon_id"
										+ "=?", new String[] { info[0].getId() });
						// Writing into the in-memory entry means the next bind takes the else
						// branch and shows the name without starting another thread. If nothing
						// came back, the field stays empty and each later bind fetches again.
						infos[position].setNewChapter(info[0].getChapterId());
						infos[position].setNewChapterName(info[0]
								.getChapterName());
						handler.post(new Runnable() {

							@Override
							public void run() {
								notifyDataSetChanged();
							}
						});
					}
					mdbh.closeDB();
				}
			}.start();
		} else {
			holder.tv4.setText("最新: " + infos[position].getNewChapterName());
		}

		if (infos[position].isRemind())
			holder.tv3.setText("更新提醒：已开启");
		else
			holder.tv3.setText("更新提醒：已关闭");

		holder.id.setText(infos[position].getCartoonId());
		// listItemId must be non-null, since equals is called on it; the empty string set after
		// each action matches no row that has a non-empty id.
		if (ac.listItemId.equals(holder.id.getText().toString())) {
			MyLog.out("start animotion");
			final LinearLayout layout = (LinearLayout) rowView
					.findViewById(R.id.linear_progress);
			if (infos[position].isRemind())
				layout.findViewById(R.id.mark_button_remind).setBackgroundResource(R.drawable.mark1);
			else
				layout.findViewById(R.id.mark_button_remind)
					.setBackgroundResource(R.drawable.mark2);
			
			layout.setVisibility(View.VISIBLE);

			// Grows from zero to full size about a pivot at the right edge and vertical centre of
			// the menu, over 400 ms.
			ScaleAnimation animation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
					Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
					0.5f);
			
			animation.setDuration(400);
			layout.setAnimation(animation);
			animation.startNow();
			
			layout.findViewById(R.id.mark_ly_cover)
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Sends what 7, with the cartoon id and name, to Main.mainHandler when
							// one exists, then hides the menu and clears the open-row id.
							Message message = Message.obtain(Main.mainHandler,
									7);
							Bundle bundle = new Bundle();
							bundle.putString("id", ac.listItemId);
							bundle.putString("name", infos[position].getCartoonName());
							message.setData(bundle);
							if (Main.mainHandler != null) {
								message.sendToTarget();
							}
							layout.setVisibility(View.GONE);
							ac.listItemId = "";
						}
					});
			layout.findViewById(R.id.mark_ly_down).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(ac,
									DownloadManageOne.class);
							intent.putExtra("id", ac.listItemId);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							layout.setVisibility(View.GONE);
							ac.listItemId = "";
							ac.startActivity(intent);
						}
					});
			layout.findViewById(R.id.mark_ly_remind).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							ac.listItemId = "";
							// The position is passed via the activity before signalling remindHandler,
							// which reads it.
							ac.listPosition = position;
							ac.remindHandler.sendEmptyMessage(0);
						}
					});
			layout.findViewById(R.id.mark_ly_mark).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(ac,
									CartoonManualMark.class);
							intent.putExtra("id", ac.listItemId);
							intent.putExtra("name", infos[position].getCartoonName());
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							layout.setVisibility(View.GONE);
							ac.listItemId = "";
							ac.startActivity(intent);
						}
					});
			layout.findViewById(R.id.mark_ly_del).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Sends what 1 to CartoonMark.tabhandler_mark and hides the menu, but
							// leaves listItemId set.
							Message.obtain(CartoonMark.tabhandler_mark,
									1).sendToTarget();
							layout.setVisibility(View.GONE);
						}
					});
		} else {
			Log.v("CartoonMarkListAdapter","No");
			// Hiding here matters for recycled rows, which may still carry a menu shown for a
			// different bookmark.
			rowView.findViewById(R.id.linear_progress)
					.setVisibility(View.GONE);
		}
		
		
		holder.layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				final LinearLayout layout = (LinearLayout) rowView
						.findViewById(R.id.linear_progress);
				// A hidden menu opens through a full rebind keyed on listItemId. A visible one
				// collapses only if this row is the open one: the reverse animation runs, and
				// hiding waits the same 400 ms so the view is not removed mid-animation.
				if(layout.getVisibility()==View.GONE){
					MyLog.out("notifydatasetchanged");
					ac.listItemId = ((TextView)arg0.findViewById(R.id.mark_id)).
							getText().toString();
					notifyDataSetChanged();
				}
				else{
					if(((TextView)arg0.findViewById(R.id.mark_id)).
							getText().toString().
							equals(ac.listItemId)){
						ScaleAnimation animation = new ScaleAnimation(
								1.0f, 0.0f, 1.0f, 0.0f,
								Animation.RELATIVE_TO_SELF,
								1.0f, Animation.RELATIVE_TO_SELF, 0.5f);
						
						animation.setDuration(400);
						layout.startAnimation(animation);
						
						CartoonMark.tabhandler_mark.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								layout.setVisibility(View.GONE);
							}
						}, 400);
						ac.listItemId = "";
					}
				}
			}
		});
		return view;
	}

	// 检测漫画文件夹中是否存在指定的图片
	private boolean checkImage(String imageUrl) {
		boolean result = false;
		if (imageUrl == null || "".equals(imageUrl))
			return result;
		try {
			File file = new File(Environment.getExternalStorageDirectory()
					+ "/norveza/cartoon/images",
					imageUrl.substring(imageUrl.lastIndexOf("/"),
							imageUrl.lastIndexOf(".")));
			if (file.exists())
				result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	private static class CartoonMarkListHolder {
		public ImageView iv;
		public TextView tv1;
		public TextView tv2;
		public TextView tv3;
		public TextView tv4;
		public TextView id;
		public LinearLayout layout;
	}
}
