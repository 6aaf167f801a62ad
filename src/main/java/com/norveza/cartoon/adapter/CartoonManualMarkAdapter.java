/*
 * Lists manual bookmarks for one comic as rows giving chapter name, page index and cut index, each
 * row with an icon that asks for confirmation before deleting. The dialog is posted through the
 * owning CartoonManualMark activity. On confirmation it removes the matching row from the
 * t_manualmark table, then from the in-memory list, and refreshes the adapter so the row
 * disappears.
 */
package com.norveza.cartoon.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norveza.cartoon.beans.CartoonMarkInfo;
import com.norveza.cartoon.controller.CartoonManualMark;
import com.norveza.cartoon.controller.R;
import com.norveza.cartoon.db.MarkSQLiteOpenHelp;

import java.util.List;

public class CartoonManualMarkAdapter extends BaseAdapter {
	
	private CartoonManualMark ac;
	
	private List<CartoonMarkInfo> list;
	
	public CartoonManualMarkAdapter(CartoonManualMark ac,List<CartoonMarkInfo> list){
		this.ac=ac;
		this.list=list;
	}
	
	@Override
	public int getCount() {
		return list!=null?list.size():0;
	}

	@Override
	public Object getItem(int position) {
		// This assumes a non-null list; only getCount tolerates null.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LinearLayout view=null;
		if(convertView==null||convertView.getId()!=R.id.manual_mark)
			view = (LinearLayout)LayoutInflater.from(ac).
					inflate(R.layout.cartoon_manual_mark_row,parent,false);
		else
			view=(LinearLayout) convertView;
		
		// Views are looked up on every bind, since no holder is cached in the tag.
		TextView v=(TextView) view.findViewById(R.id.manual_row_tv);
		v.setText("存签位置："+list.get(position).getChapterName()+
        		"第"+list.get(position).getImageIndex()+"页"+"（分图"+list.get(position).getAllCutIndex()+"）");
		
		ImageView look=(ImageView) view.findViewById(R.id.manual_row_iv);
		// A new listener is set on each bind, so it captures the position this row currently
		// shows.
		look.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ac.postRunnable(new Runnable() {
					
					@Override
					public void run() {
						AlertDialog.Builder builder = new AlertDialog.Builder(ac);  
						builder.setMessage("想要删除吗？");  
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {    
						@Override   
						public void onClick(DialogInterface dialog, int which) {
							MarkSQLiteOpenHelp mdbo=new MarkSQLiteOpenHelp(ac);
				    		SQLiteDatabase sd=mdbo.getWritableDatabase();
				    		// The row is matched on five columns together, so only the bookmark
				    		// with this exact cartoon, chapter, type, page and cut index is
				    		// removed. The cut index here comes from getCutIndex, while the label
				    		// shows getAllCutIndex.
				    		sd.delete("t_manualmark", "cartoon_id=? and "+
				    				"chapter_id=? and " +
				    				"type=? and " +
				    				"image_index=? and " +
				    				"image_cut_index=?", new String[]{
				    				list.get(position).getCartoonId(),
				    				list.get(position).getChapterId(),
				    				list.get(position).getType(),
				    				list.get(position).getImageIndex(),
				    				list.get(position).getCutIndex()});
				    		mdbo.close();
				    		// Removing from the list after the database delete keeps the two in
				    		// step; notifyDataSetChanged then rebinds the rows, so later entries
				    		// move up one position.
				    		list.remove(position);
				    		notifyDataSetChanged();
				    		}   
						});
						builder.setNegativeButton("取消", null);  
						builder.show();
					}
				});
			}
		});
		
		return view;
	}

}
