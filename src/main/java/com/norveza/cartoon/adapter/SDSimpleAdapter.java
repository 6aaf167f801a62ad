package com.norveza.cartoon.adapter;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * SD 卡文件列表适配器："img" 的图标资源 id 显示在 ImageView 上，"title" 显示在 TextView 上。
 * It keeps the caller's list, so a change to that list shows after notifyDataSetChanged().
 */
public class SDSimpleAdapter extends SimpleAdapter {

	public SDSimpleAdapter(Context context, List<Map<String, Object>> data,
			int resource, String[] from, int[] to) {
		// from and to pair by index: the value under from[i] fills the view with id to[i].
		super(context, data, resource, from, to);
	}
}
