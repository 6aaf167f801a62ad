/*
 * Feeds a list view with one row per CommentInfo, filling three text views of each row with the
 * guest name, content and time. It keeps the caller's list by reference, so the rows follow that
 * list's contents each time the view asks again.
 */
package com.norveza.cartoon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norveza.cartoon.beans.CommentInfo;
import com.norveza.cartoon.controller.R;

import java.util.List;

/**
 * 评论列表适配器：每行显示评论人、内容和时间
 */
public class CartoonCommentAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	// 全部评论
	public List<CommentInfo> list;

	public CartoonCommentAdapter(Context context, List<CommentInfo> list) {
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows no rows instead of failing.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		// Reuses convertView only when its id is linear_cartooncomment; any other view gets a
		// fresh cartooncomment_row, so the findViewById calls below find the three text views.
		if (convertView == null
				|| convertView.getId() != R.id.linear_cartooncomment)
			view = inflater.inflate(R.layout.cartooncomment_row, parent, false);
		else
			view = convertView;

		CommentInfo info = list.get(position);
		((TextView) view.findViewById(R.id.textview_cartooncomment1)).setText(info.getGuestName());
		((TextView) view.findViewById(R.id.textview_cartooncomment2)).setText(info.getContent());
		((TextView) view.findViewById(R.id.textview_cartooncomment3)).setText(info.getTime());
		return view;
	}
}
