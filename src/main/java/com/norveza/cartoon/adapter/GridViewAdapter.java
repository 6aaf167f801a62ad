/*
 * Binds each list entry to a main_row grid cell showing its cover, name, a rating parsed from its
 * popularity, and its update text. Covers go through the shared AsyncImageLoader with a flag
 * computed from the network type and the "loadPicture" preference. Each ImageView is tagged with
 * its URL so the async callback can find, through the grid, the cell that is still showing that
 * entry.
 */
package com.norveza.cartoon.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norveza.cartoon.beans.CartoonListInfo;
import com.norveza.cartoon.common.AsyncImageLoader;
import com.norveza.cartoon.common.Config;
import com.norveza.cartoon.controller.R;

import java.util.List;

/**
 * GridViewAdapter ，漫画网格适配器
 * 
 * @package com.norveza.cartoon.adapter
 */
public class GridViewAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Public and read directly on every getCount and getView call.
	 */
	public List<CartoonListInfo> list;// 数据List
	private LayoutInflater inflater; // 布局填充器
	private GridView gridView;
	private AsyncImageLoader asyncImageLoader;// 图片异步加载类

	/**
	 * @param context
	 *            上下文
	 * @param list
	 *            CartoonListInfo List
	 * @param gridView
	 *            网格视图
	 * @param asyncImageLoader
	 *            图片异步加载类
	 */
	public GridViewAdapter(Context context, List<CartoonListInfo> list, GridView gridView,
			AsyncImageLoader asyncImageLoader) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
		this.asyncImageLoader = asyncImageLoader;
		this.gridView = gridView;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	public int getCount() {
		if (list != null) {
			return list.size();
		} else {
			return 0;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */
	public Object getItem(int position) {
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
	public View getView(final int position, View convertView, final ViewGroup parent) {
		View view = null;
		// A recycled view is kept only when its id marks it as a main_row cell; otherwise a fresh
		// row is inflated and its holder is built below.
		if (convertView == null || convertView.getId() != R.id.linear_cartoonlist) {
			view = inflater.inflate(R.layout.main_row, parent, false);
		} else {
			view = convertView;
		}
		CartoonListHolder holder = (CartoonListHolder) view.getTag();
		if (holder == null) {
			holder = new CartoonListHolder();
			holder.iv = (ImageView) view.findViewById(R.id.imageview_cartoonlist);
			holder.tv1 = (TextView) view.findViewById(R.id.textview_cartoonlist1);
			holder.rb = (RatingBar) view.findViewById(R.id.textview_cartoonlist2);
			holder.tv3 = (TextView) view.findViewById(R.id.textview_cartoonlist3);
			view.setTag(holder);
		}
		// Position indexes the list directly, since getCount bounds it to list.size().
		String url = list.get(position).getImageUrl();

		holder.iv.setTag(url);
		// 异步加载图片，非wifi且设置了省流量时不加载
		SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);

		// The last argument is false only when Config.NET_TYPE is not "wifi" and the "loadPicture"
		// preference is true, where a missing preference counts as true; on wifi it is always
		// true.
		Drawable d = asyncImageLoader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				// Only a cell whose ImageView still carries this URL is updated, so a cell
				// recycled for another entry keeps its own image.
				ImageView imageViewByTag = (ImageView) gridView.findViewWithTag(imageUrl);
				if (imageViewByTag != null) {
					imageViewByTag.setImageDrawable(imageDrawable);
					int p = position % 10;
				}
			}
		}, (!"wifi".equals(Config.NET_TYPE) && sp.getBoolean("loadPicture", true)) ? false
				: true);
		// A null result shows the book_icon placeholder until the callback delivers the image.
		if (d == null) {
			holder.iv.setImageResource(R.drawable.book_icon);
		} else {
			holder.iv.setImageDrawable(d);
		}

		holder.tv1.setText(list.get(position).getCartoonName());
		// Float.parseFloat throws on a null or non-numeric popularity string, which ends this
		// getView call with an exception.
		holder.rb.setRating(Float.parseFloat(list.get(position).getPopularity()));
		holder.tv3.setText(list.get(position).getUptodate());
		return view;
	}

	private static class CartoonListHolder {
		public ImageView iv;
		public TextView tv1;
		public RatingBar rb;
		public TextView tv3;
	}
}
