/*
 * Feeds a search Gallery with an endlessly repeating 17-slot cycle. Slots 4 and 5 show two
 * software entries, an icon and a name, taken from row insert of softIcon and softName, and the
 * other fifteen slots show list entries with a cover and a bold name. getView and getItem share
 * the slot arithmetic, so both must change together. Covers load through the shared
 * AsyncImageLoader and are matched to views by their URL tag, looked up in the gallery.
 */
package com.norveza.cartoon.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.norveza.cartoon.beans.SearchInitInfo;
import com.norveza.cartoon.common.AsyncImageLoader;
import com.norveza.cartoon.common.Config;
import com.norveza.cartoon.controller.R;

import java.util.List;

/**
 * 
 * SearchGalleryAdapter ，搜索画廊适配器
 * 
 * @package com.norveza.cartoon.adapter
 */
public class SearchGalleryAdapter extends BaseAdapter {
	private List<SearchInitInfo> list;// 数据List
	private LayoutInflater inflater; // 布局填充器
	private Gallery gallery;
	private AsyncImageLoader asyncImageLoader;// 图片异步加载类
	/**
	 * softIcon and softName are read in parallel at row insert and column slot-4; each has three
	 * rows of two, so insert must be 0, 1 or 2.
	 */
	private int[][] softIcon = { { R.drawable.zhainan, R.drawable.yixuan }, { R.drawable.tingshu, R.drawable.leyuan },
			{ R.drawable.tingshu, R.drawable.zhainan } };
	private String[][] softName = { { "成人杂志", "成人图库" }, { "我爱听书", "笑话乐园" }, { "我爱听书", "成人杂志" } };
	private int insert;
	private Context context;

	/**
	 * @param context
	 *            上下文
	 * @param list
	 *            SearchInitInfo List
	 * @param gallery
	 *            画廊
	 * @param asyncImageLoader
	 *            图片异步加载类
	 * @param insert
	 *            推荐软件组的下标
	 */
	public SearchGalleryAdapter(Context context, List<SearchInitInfo> list, Gallery gallery,
			AsyncImageLoader asyncImageLoader, int insert) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
		this.gallery = gallery;
		this.asyncImageLoader = asyncImageLoader;
		this.insert = insert;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	public int getCount() {
		// A non-empty list reports Integer.MAX_VALUE for near-endless scrolling, and the 17-slot
		// cycle reads list indices 0 to 14.
		int size = list.size();
		if (size == 0) {
			return 0;
		} else {
			return Integer.MAX_VALUE;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */
	public Object getItem(int position) {
		// The same 17-slot mapping as getView; slots 4 and 5, the software entries, have no item.
		if (position % 17 == 4 || position % 17 == 5) {
			return null;
		}
		// Slots 0-3 map to themselves and slots 6-16 map to slot-2 (indices 4 to 14); for example,
		// position 40 is slot 6 and gives index 4.
		position = position % 17 < 4 ? position % 17 : position % 17 - 2;
		if (list == null || list.get(position) == null) {
			return null;
		} else {
			return list.get(position);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItemId(int)
	 */
	public long getItemId(int position) {
		return position;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	public View getView(int position, View convertView, final ViewGroup parent) {
		View view = null;
		// A recycled view is kept only when its id matches; any other view is replaced by a
		// freshly inflated search_row.
		if (convertView == null || convertView.getId() != R.id.linear_cartoonlist) {
			view = inflater.inflate(R.layout.search_row, parent, false);
		} else {
			view = convertView;
		}
		GalleryHolder holder = (GalleryHolder) view.getTag();
		if (holder == null) {
			holder = new GalleryHolder();
			holder.iv = (ImageView) view.findViewById(R.id.imageview_cartoonlist);
			holder.textView = (TextView) view.findViewById(R.id.textview_cartoonlist1);
			view.setTag(holder);
		}
		String url = null;
		if (position % 17 >= 4 && position % 17 <= 5) {
			// For example, position 22 is slot 5 and shows softIcon[insert][1] with
			// softName[insert][1].
			holder.iv.setImageResource(softIcon[insert][(position % 17 - 4)]);
			holder.textView.setText(softName[insert][(position % 17 - 4)]);
			holder.textView.getPaint().setFakeBoldText(true);
		} else {
			// Bold is set in both branches, so every slot is bold whichever kind of slot the
			// recycled view showed before.
			holder.textView.getPaint().setFakeBoldText(true);
			if (position % 17 < 4) {
				url = list.get(position % 17).getImage();
				holder.textView.setText(list.get(position % 17).getName());
			} else {
				url = list.get(position % 17 - 2).getImage();
				holder.textView.setText(list.get(position % 17 - 2).getName());
			}
			holder.iv.setTag(url);
			// 异步加载图片，非wifi且设置了省流量时不加载
			SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
			// The flag is false only off wifi with "loadPicture" true, where a missing preference
			// counts as true; otherwise it is true.
			Drawable d = asyncImageLoader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					// Only a view still tagged with this URL gets the image, so a view recycled
					// for another slot is left alone.
					ImageView imageViewByTag = (ImageView) gallery.findViewWithTag(imageUrl);
					if (imageViewByTag != null) {
						imageViewByTag.setImageDrawable(imageDrawable);
					}
				}
			}, (!"wifi".equals(Config.NET_TYPE) && sp.getBoolean("loadPicture", true)) ? false : true);
			// A null result shows the book_icon placeholder until the callback sets the loaded
			// drawable.
			if (d == null) {
				holder.iv.setImageResource(R.drawable.book_icon);
			} else {
				holder.iv.setImageDrawable(d);
			}
		}

		return view;
	}

	private static class GalleryHolder {
		public ImageView iv;
		public TextView textView;
	}
}
