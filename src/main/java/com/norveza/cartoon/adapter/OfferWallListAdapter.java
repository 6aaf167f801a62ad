/*
 * Lists offer-wall entries from a fixed array. Each row shows an image, title, intro and size,
 * plus a tip saying whether the entry's package is installed and whether the offer carries a newer
 * versionCode. The adapter creates its own AsyncImageLoader and matches async results to rows by
 * the URL tag, looked up in listView. Install state is read from PackageManager on every bind,
 * with the pi field used as scratch space that is reset on each call.
 */
package com.norveza.cartoon.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norveza.cartoon.beans.OfferWallInfo;
import com.norveza.cartoon.common.AsyncImageLoader;
import com.norveza.cartoon.controller.R;

import java.util.List;

/**
 * OfferWallListAdapter ，积分墙信息列表适配器
 * 
 * @package com.norveza.cartoon.adapter
 */
public class OfferWallListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private ListView listView;
	private OfferWallInfo[] data;
	private AsyncImageLoader asyncImageLoader;

	public OfferWallListAdapter(Context context, OfferWallInfo[] data, ListView listView) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.data = data;
		this.asyncImageLoader = new AsyncImageLoader();
		this.listView = listView;
	}

	public int getCount() {
		return data == null ? 0 : data.length;
	}

	public Object getItem(int position) {
		return data == null ? null : data[position];
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Scratch space for the current getView call only; it is set to null before each lookup so a
	 * previous row's package never carries over.
	 */
	private PackageInfo pi = null;

	public View getView(int position, View convertView, ViewGroup parent) {
		// Any exception during binding is logged, and the view is returned as far as it was bound
		// instead of the exception leaving getView.
		try {
			Container con;
			if (convertView == null) {
				// Inflated with no parent; the holder is built once and stored in the tag, which
				// later calls read from any recycled view.
				convertView = inflater.inflate(R.layout.offerwall_list_row, null);
				con = new Container();
				con.imageView = (ImageView) convertView.findViewById(R.id.main_list_image);
				con.textView1 = (TextView) convertView.findViewById(R.id.main_list_title);
				con.textView2 = (TextView) convertView.findViewById(R.id.main_list_content);
				con.textView3 = (TextView) convertView.findViewById(R.id.main_list_title2);
				con.textView4 = (TextView) convertView.findViewById(R.id.main_list_tip);
				convertView.setTag(con);
			} else {
				con = (Container) convertView.getTag();
			}
			// When the holder or data is missing, binding is skipped and the view is returned
			// unchanged; textView4 is not part of this check.
			if (con != null && con.imageView != null && con.textView1 != null && con.textView2 != null
					&& con.textView3 != null && data != null) {
				String imageUrl = data[position].getImg();
				con.imageView.setTag(imageUrl);

				// 异步加载图片，有缓存时直接返回
				Drawable d = asyncImageLoader.loadDrawable(imageUrl, new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageUrl);
						if (imageViewByTag != null) {
							imageViewByTag.setImageDrawable(imageDrawable);
						}
					}
				}, true);
				// On a cache miss the view keeps its current drawable until the callback, matched
				// by the URL tag, sets the image.
				if (d != null) {
					con.imageView.setImageDrawable(d);
				}
				con.textView1.setText(data[position].getTitle());
				con.textView2.setText(data[position].getIntro());
				con.textView3.setText(data[position].getSize());
				pi = null;
				try {
					// NameNotFoundException means the package is not installed; it is logged, pi
					// stays null, and the tip is cleared below.
					pi = context.getPackageManager().getPackageInfo(data[position].getPackageName(), 0);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				if (pi != null) {
					// An installed package counts only if it has a launcher activity; without one,
					// the tip is left empty.
					Intent intent = new Intent(Intent.ACTION_MAIN, null);
					intent.addCategory(Intent.CATEGORY_LAUNCHER);
					intent.setPackage(pi.packageName);
					List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(intent, 0);
					ResolveInfo ri = apps.isEmpty() ? null : apps.iterator().next();
					if (ri != null) {
						con.textView4.setText("[已安装]");
						try {
							// The offer's versionCode string is compared with the installed one:
							// for example, "12" against an installed 10 changes the tip to
							// "[有更新]", while a non-numeric value is logged and leaves "[已安装]".
							int version = Integer.valueOf(data[position].getVersionCode()).intValue();
							if (version > pi.versionCode) {
								con.textView4.setText("[有更新]");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						con.textView4.setText("");
					}
				} else {
					con.textView4.setText("");
				}
				convertView.findViewById(R.id.bg).setBackgroundResource(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}

	private static class Container {
		public ImageView imageView;
		public TextView textView1;
		public TextView textView2;
		public TextView textView3;
		public TextView textView4;
	}
}
