/*
 * Feeds a Gallery with an endlessly repeating 19-slot cycle, in which fifteen slots show list
 * covers and four fixed slots show the res drawables. getView and getItem share the same
 * slot-to-index arithmetic, so any change to the cycle must be made in both. Covers come from the
 * shared AsyncImageLoader, and each ImageView is tagged with its URL so the load callback can
 * find, through the gallery, the view that still wants that image.
 */
package com.norveza.cartoon.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.norveza.cartoon.beans.CartoonListInfo;
import com.norveza.cartoon.common.AsyncImageLoader;
import com.norveza.cartoon.controller.R;

import java.util.List;

/**
 * GalleryAdapter ，画廊适配器
 * 
 * @package com.norveza.cartoon.adapter
 */
public class GalleryAdapter extends BaseAdapter {
	private List<CartoonListInfo> list;// 数据List
	private LayoutInflater inflater; // 布局填充器
	private Gallery gallery;
	private AsyncImageLoader asyncImageLoader;// 图片异步加载类
	/**
	 * Indexed 0 to 3 by the icon slots 5, 7, 9 and 11 of each cycle.
	 */
	public static final int res[] = { R.drawable.zhainan, R.drawable.yixuan, R.drawable.tingshu, R.drawable.leyuan };

	/**
	 * @param context
	 *            上下文
	 * @param list
	 *            CartoonListInfo List
	 * @param gallery
	 *            画廊
	 * @param asyncImageLoader
	 *            图片异步加载类
	 */
	public GalleryAdapter(Context context, List<CartoonListInfo> list, Gallery gallery,
			AsyncImageLoader asyncImageLoader) {
		inflater = LayoutInflater.from(context);
		this.list = list;
		this.gallery = gallery;
		this.asyncImageLoader = asyncImageLoader;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	public int getCount() {
		// Any non-empty list reports Integer.MAX_VALUE so the gallery scrolls almost without end;
		// positions wrap through the 19-slot cycle, which reads list indices 0 to 14.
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
		// The same 19-slot mapping as getView; the four icon slots have no item.
		if (position % 19 == 5 || position % 19 == 7 || position % 19 == 9 || position % 19 == 11) {
			return null;
		}
		// Slots 0-4 map to themselves, 6, 8 and 10 map to slot/2+2 (indices 5, 6, 7), and 12-18
		// map to slot-4 (indices 8 to 14); for example, position 27 is slot 8 and gives index 6.
		position = position % 19 < 5 ? position % 19 : position % 19 > 11 ? position % 19 - 4 : position % 19 / 2 + 2;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// A recycled view is reused only when its id shows it is a gallery row; any other view is
		// replaced by a fresh inflation.
		if (convertView == null || convertView.getId() != R.id.linear_gallery) {
			view = inflater.inflate(R.layout.gallery_row, parent, false);
		} else {
			view = convertView;
		}
		GalleryHolder holder = (GalleryHolder) view.getTag();
		if (holder == null) {
			holder = new GalleryHolder();
			holder.iv = (ImageView) view.findViewById(R.id.imageview_gallery);
			view.setTag(holder);
		}
		String url = null;
		if (position % 19 == 5 || position % 19 == 7 || position % 19 == 9 || position % 19 == 11) {// 固定位置显示推荐软件图标
			// (slot-5)/2 turns 5, 7, 9 and 11 into 0, 1, 2 and 3; for example, position 30 is slot
			// 11 and shows res[3].
			holder.iv.setImageResource(res[(position % 19 - 5) / 2]);
			// No URL tag, so a late image for the view's old row cannot cover the icon
			holder.iv.setTag(null);
		} else {
			if (position % 19 < 5) {
				url = list.get(position % 19).getImageUrl();
			} else if (position % 19 > 11) {
				url = list.get(position % 19 - 4).getImageUrl();
			} else {
				url = list.get(position % 19 / 2 + 2).getImageUrl();
			}
			holder.iv.setTag(url);
			// 异步加载图片，有缓存时直接返回
			Drawable d = asyncImageLoader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {
				@Override
				public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					// The lookup matches only a view that still carries this URL, so a view
					// recycled for another slot in the meantime does not get the image.
					ImageView imageViewByTag = (ImageView) gallery.findViewWithTag(imageUrl);
					if (imageViewByTag != null) {
						imageViewByTag.setImageDrawable(imageDrawable);
					}
				}
			}, true);
			// Null means the image is not ready yet, so the placeholder shows until the callback
			// sets the loaded drawable.
			if (d == null) {
				holder.iv.setImageResource(R.drawable.book_icon_gallery);
			} else {
				holder.iv.setImageDrawable(d);
			}
		}

		return view;
	}

	private static class GalleryHolder {
		public ImageView iv;
	}
}
