/*
 * Shows each collection entry as a row with its name, the chapter read to and a cover image, and
 * reports delete taps to the host through a Handler. getView reuses a recycled row only if its
 * root id matches the row layout, fills the texts, then asks AsyncImageLoader for the cover. The
 * loader's callback sets the image only while the view's tag still holds that cover's URL. Each
 * delete button sends message what 0 carrying the row position in a Bundle.
 */
package com.norveza.cartoon.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norveza.cartoon.beans.CollectionInfo;
import com.norveza.cartoon.common.AsyncImageLoader;
import com.norveza.cartoon.common.Config;
import com.norveza.cartoon.common.MyLog;
import com.norveza.cartoon.controller.R;

import java.util.List;

/**
 * 
 * 功能:收藏界面适配器
 * 
 * @ClassName: CollectionAdapter 
 */
public class CollectionAdapter extends BaseAdapter {
	private List<CollectionInfo> list;
	private Context context;
	private Handler handler;
	private AsyncImageLoader asyncImageLoader;//专门用来异步加载图片的工具类
	
	public CollectionAdapter(Context context,List<CollectionInfo> list,Handler handler){
		this.list = list;
		this.context = context;
		this.handler = handler;
		asyncImageLoader = new AsyncImageLoader();
	}
	@Override
	public int getCount() {
		// A null list yields zero rows, so getItem and getView are not reached for it.
		return list==null?0:list.size();
	}

	@Override
	public Object getItem(int position) {
		return list==null?null:list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so after a deletion the same id points at a different
		// entry.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LinearLayout layout = null;
		//如果convertView有值，则直接使用
		if(convertView!=null&&convertView.getId()==R.id.linear_cartooncollection){
			layout = (LinearLayout)convertView;
		}else{
			layout = (LinearLayout)LayoutInflater
					.from(context).inflate(R.layout.collection_row, null);
		}
		//获取TextViewName并为其设置卡通名称
		TextView name = (TextView) layout
				.findViewById(R.id.textview_cartoonlist1);
		name.setText(list.get(position).getName());
		//获取TextViewPosition并为其设置阅读到的章节
		TextView chapter = (TextView) layout
				.findViewById(R.id.textview_cartoonlist3);
		chapter.setText(list.get(position).getChapterName());
		//获取封面ImageView
		final ImageView image =(ImageView) layout
				.findViewById(R.id.imageview_cartoonlist);
		SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);

		//非wifi网络且loadPicture设置为true时不加载网络图片
		boolean isLoadPicture = true;
		// An absent loadPicture key counts as true, so off wifi covers are skipped unless the
		// setting was stored as false.
		if(!"wifi".equals(Config.NET_TYPE)&&sp.getBoolean("loadPicture", true))
		isLoadPicture = false;
		
		// Tagged with this row's cover, so a late image for a row that the view showed before is
		// not set on it.
		image.setTag(list.get(position).getImage());
		Drawable drawable = asyncImageLoader.loadDrawable(list.get(position).getImage(), new AsyncImageLoader.ImageCallback() {
			
			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				// A recycled view is retagged with its new row's URL, so a late result for its old
				// row fails this check and is dropped.
				if (imageUrl.equals(image.getTag())) {
					image.setImageDrawable(imageDrawable);
				}
			}
		},
		isLoadPicture
		);
		
		// A null result shows the default icon; the callback may replace it later.
		if(drawable==null){
			image.setImageResource(R.drawable.book_icon);
		}else{
			image.setImageDrawable(drawable);
		}
		
		//为删除按钮设置监听器
		layout.findViewById(R.id.collection_del).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if(handler!=null){
							// The position was captured when this row was bound; the handler
							// receives it as what 0.
							Message message = Message.obtain(handler, 0);
							Bundle bundle = new Bundle();
							bundle.putInt("position", position);
							MyLog.v("CollectionAdapter", "Bundle-->"+bundle.toString());
							MyLog.v("CollectionAdapter", "position-->"+position);
							message.setData(bundle);
							//查看Message内data打包后hashCode
							MyLog.v("CollectionAdapter", "Message.HashCode-->"+message.hashCode());
							MyLog.v("CollectionAdapter", "Bundle.HashCode-->"+message.getData().hashCode());
							message.sendToTarget();
						}
							
					}
				});
		return layout;
	}

}
