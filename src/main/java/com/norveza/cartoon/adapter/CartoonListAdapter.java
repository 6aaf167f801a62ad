/*
 * Binds a list of comic entries to rows showing a cover image, the comic name, a star rating and
 * an update field. Covers come through the shared AsyncImageLoader. A cached drawable returned at
 * once is shown immediately; otherwise a placeholder is shown, and the loader's callback later
 * finds the ImageView in listView by its URL tag. Whether pictures may be fetched is worked out on
 * each bind from Config.NET_TYPE and the loadPicture preference.
 */
package com.norveza.cartoon.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norveza.cartoon.beans.CartoonListInfo;
import com.norveza.cartoon.common.AsyncImageLoader;
import com.norveza.cartoon.common.Config;
import com.norveza.cartoon.controller.R;

import java.util.List;

/**
 * 漫画详细信息列表适配器
 */
public class CartoonListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	// 全部漫画信息
	public List<CartoonListInfo> list;

	private AsyncImageLoader asyncImageLoader;
	private ListView listView;

	public CartoonListAdapter(Context context, List<CartoonListInfo> list,
			ListView listView, AsyncImageLoader asyncImageLoader) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
		this.asyncImageLoader = asyncImageLoader;
		this.listView = listView;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list != null && list.get(position) != null ? list.get(position)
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
				|| convertView.getId() != R.id.linear_cartoonlist)
			view = inflater.inflate(R.layout.cartoonlist_row, parent, false);
		else
			view = convertView;

		CartoonListHolder holder = (CartoonListHolder) view.getTag();
		if (holder == null) {
			holder = new CartoonListHolder();
			holder.iv = (ImageView) view.findViewById(R.id.imageview_cartoonlist);
			holder.tv1 = (TextView) view.findViewById(R.id.textview_cartoonlist1);
			holder.rb = (RatingBar) view.findViewById(R.id.textview_cartoonlist2);
			holder.tv3 = (TextView) view.findViewById(R.id.textview_cartoonlist3);
			view.setTag(holder);
		}

		// The bounds and null checks let a row stay unfilled instead of throwing when the list is
		// shorter than the position or holds a null entry.
		if (list != null && list.size() > position && list.get(position) != null) {
			
			String imageUrl = list.get(position).getImageUrl();
			// Tagging the ImageView with its URL lets the async callback locate it later; once the
			// row is rebound to another URL, the lookup no longer matches this image.
			holder.iv.setTag(imageUrl);
			
			SharedPreferences sp = context.getSharedPreferences("config",
					Context.MODE_PRIVATE);
			boolean isLoadPicture = true;
			// Loading is turned off only when the network type is not "wifi" and the loadPicture
			// preference is true, which is its default when unset. For example, any non-wifi type
			// with no saved preference gives isLoadPicture false.
			if (!"wifi".equals(Config.NET_TYPE)
					&& sp.getBoolean("loadPicture", true))
				isLoadPicture = false;
				
			Drawable cachedImage = asyncImageLoader.loadDrawable(imageUrl,
					new AsyncImageLoader.ImageCallback() {

						@Override
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							ImageView imageViewByTag = (ImageView) listView
									.findViewWithTag(imageUrl);
							if (imageViewByTag != null) {
								imageViewByTag.setImageDrawable(imageDrawable);
								int i = position % 10;
							}
						}
					}, isLoadPicture);
			// A null return means no cached image is available yet, so the placeholder icon shows
			// until the callback replaces it.
			if (cachedImage == null) {
				holder.iv.setImageResource(R.drawable.book_icon);
			} else {
				holder.iv.setImageDrawable(cachedImage);
			}
			
			holder.tv1.setText(list.get(position).getCartoonName());
			// The popularity string is parsed straight into the rating; a non-numeric value throws
			// NumberFormatException out of getView.
			holder.rb.setRating(Float.parseFloat(list.get(position).getPopularity()));
			holder.tv3.setText(list.get(position).getUptodate());
		}

		return view;
	}

	private static class CartoonListHolder {
		public ImageView iv;
		public TextView tv1;
		public RatingBar rb;
		public TextView tv3;
	}

}
