/*
 * Binds an array of category entries to list rows, each showing the entry's category name and
 * description on a shared row background. getCount and getItem tolerate a null array. getView
 * reuses a recycled row only when its root id matches this layout, and keeps the looked-up
 * TextViews in the row's tag so later binds skip findViewById.
 */
package com.norveza.cartoon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norveza.cartoon.beans.CartoonCateListInfo1;
import com.norveza.cartoon.controller.R;

/**
 * 漫画分区适配器
 */
public class CartoonCateListAdapter1 extends BaseAdapter{
	
	private LayoutInflater inflater;
	//漫画分区信息
	private CartoonCateListInfo1[] infos;
	
	public CartoonCateListAdapter1(Context context, CartoonCateListInfo1[] infos){
		inflater = LayoutInflater.from(context);
		this.infos = infos;
		
	}
	@Override
	public int getCount() {
		return infos != null ? infos.length : 0;
	}

	@Override
	public Object getItem(int position) {
		return infos != null && infos[position] != null ? infos[position] : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// A recycled view from another layout type fails the id check, so a fresh row is inflated
		// instead.
		if(convertView == null || convertView.getId() != R.id.linear_cartooncategorylist)
			view = inflater.inflate(R.layout.cartooncategorylist_row, parent, false);
		else
			view = convertView;
		CartoonCategoryListHolder holder = (CartoonCategoryListHolder)view.getTag();
		if(holder == null){
			holder = new CartoonCategoryListHolder();
			holder.tv1 = (TextView)view.findViewById(R.id.textview_cartooncategorylist1);
			holder.tv2 = (TextView)view.findViewById(R.id.textview_cartooncategorylist2);
			view.setTag(holder);
		}
		
		// getView indexes the array directly, so it relies on a non-zero count and a non-null
		// entry at this position.
		holder.tv1.setText(infos[position].getCategoryname());
		holder.tv2.setText(infos[position].getDescription());
		
		view.setBackgroundResource(R.drawable.rowbg);
		
		return view;
	}

	private static class CartoonCategoryListHolder{
		public TextView tv1;
		public TextView tv2;
	}
}
