/*
 * Shows each drawable id in icons as one griditem_main_menu cell; position indexes the array
 * directly, and getItem returns the id itself.
 */
package com.norveza.cartoon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norveza.cartoon.controller.R;

/**
 * MenuGridViewAdapter ，菜单图标网格适配器
 * 
 * @package com.norveza.cartoon.adapter
 */
public class MenuGridViewAdapter extends BaseAdapter {
	private LayoutInflater inflater; // 布局填充器
	private int[] icons;

	public MenuGridViewAdapter(Context context, int[] icons) {
		inflater = LayoutInflater.from(context);
		this.icons = icons;
	}

	@Override
	public int getCount() {
		// A null array gives an empty grid.
		return icons != null ? icons.length : 0;
	}

	@Override
	public Object getItem(int position) {
		return icons != null ? icons[position] : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		// Any non-null convertView is reused as it is, and its tag is expected to hold a
		// RankListHolder or nothing.
		View view = convertView != null ? convertView : inflater.inflate(R.layout.griditem_main_menu, parent, false);
		RankListHolder holder = (RankListHolder) view.getTag();
		if (holder == null) {
			holder = new RankListHolder();
			holder.iv = (ImageView) view.findViewById(R.id.image_griditem_main_menu);
			view.setTag(holder);
		}
		holder.iv.setImageResource(icons[position]);
		return view;
	}

	private static class RankListHolder {
		public ImageView iv;
	}
}
