/*
 * Shows a grid of chapters where the user picks chapters to download. getView fills each cell from
 * a CartoonDirectoryInfo. A chapter that already has a download task is drawn as downloaded and
 * made unclickable, and every other cell toggles the item's selected flag on click. Each toggle
 * adjusts selectedCount, redraws through notifyDataSetChanged and then makes the host Activity's
 * bottom button clickable only while at least one chapter is selected. The list passed in is kept
 * and its items are changed in place, so the caller sees the selections.
 */
package com.norveza.cartoon.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norveza.cartoon.beans.CartoonDirectoryInfo;
import com.norveza.cartoon.controller.R;

import java.util.List;

public class DownloadListMultiAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<CartoonDirectoryInfo> data;
    /**
     * Number of chapters selected through clicks in this adapter. It starts at zero and is never
     * recounted from the items' isSelected flags, so it matches them only if no item was selected
     * when the adapter was built.
     */
    private int selectedCount;

    public DownloadListMultiAdapter(Context context, List<CartoonDirectoryInfo> data, String cartoonId, String cartoonName) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
        selectedCount = 0;
    }

    @Override
    public int getCount() {
        return data != null ? data.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return data != null && data.get(position) != null ? data.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = null;
        // A recycled view is reused only when its root id is the multi-select cell's id; any other
        // view is replaced by a fresh inflation, so the holder read from the tag below belongs to
        // this layout.
        if (convertView != null && convertView.getId() == R.id.linear_griditem_download_manage_multi) {
            view = convertView;
        } else {
            view = inflater.inflate(
                    R.layout.griditem_download_list, parent, false);
        }

        DownloadListMultiHolder holder = (DownloadListMultiHolder) view.getTag();

        if (holder == null) {
            holder = new DownloadListMultiHolder();
            holder.tv1 = (TextView) view
                    .findViewById(R.id.txt_griditem_download_manage_multi_name);
            holder.tv2 = (TextView) view
                    .findViewById(R.id.txt_griditem_download_manage_multi_size);
            holder.linear = (LinearLayout) view
                    .findViewById(R.id.linear_griditem_download_manage_multi_inner);
            view.setTag(holder);
        }

        holder.tv1.setText(data.get(position).getChaptername());
        // Cleared first so a recycled cell never keeps the previous chapter's size when parsing
        // fails or the size is zero.
        holder.tv2.setText("");
        try {
            // The bag size is a byte count held as a string; a non-numeric value throws and the
            // size label is left empty.
            long packageByteSize = Long.parseLong(data.get(position).getBagsize());
            // A size of zero leaves the size label empty.
            if (packageByteSize != 0) {
                // Bytes become megabytes and are then cut, not rounded, to one decimal by keeping
                // one character after the dot: 3000000 bytes gives 2.86102294921875, shown as
                // [2.8M].
                double d = packageByteSize / 1024d / 1024d;
                String divideSize = String.valueOf(d);
                divideSize = divideSize.substring(0, divideSize.indexOf(".") + 2);
                holder.tv2.setText("[" + divideSize + "M]");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only items without a download task get the toggle listener below.
        if (data.get(position).getDownloadTaskInfo() != null) {// 已经下载
            holder.linear
                    .setBackgroundResource(R.drawable.bg_download_manage_multi_loaded);
            holder.tv1
                    .setTextColor(0xFFCC6600);
            holder.linear.setClickable(false);
        } else {
            if (data.get(position).isSelected()) {
                holder.linear
                        .setBackgroundResource(R.drawable.bg_download_manage_multi_unload_f);
                holder.tv1.setTextColor(0xFFFFF3BD);
            } else {
                holder.linear
                        .setBackgroundResource(R.drawable.bg_download_manage_multi_unload);
                holder.tv1
                        .setTextColor(0xFFCC6600);
            }

            holder.linear.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // position is captured when the view is bound, so a click toggles the item
                    // that was at that position at bind time.
                    if (data.get(position).isSelected()) {
                        data.get(position).setSelected(false);
                        selectedCount--;
                    } else {
                        data.get(position).setSelected(true);
                        selectedCount++;
                    }
                    notifyDataSetChanged();
                    setBottomButtonClickAble();
                }
            });
        }

        return view;
    }

    private static class DownloadListMultiHolder {
        private TextView tv1, tv2;
        private LinearLayout linear;
    }

    /**
     * The context must be an Activity whose layout holds the bottom button, or the cast fails. The
     * button is clickable exactly while selectedCount is above zero.
     */
    private void setBottomButtonClickAble() {
        if (selectedCount > 0) {
            ((Activity) context).findViewById(R.id.btn_download_manage_multi_bottom)
                    .setClickable(true);
        } else {
            ((Activity) context).findViewById(R.id.btn_download_manage_multi_bottom)
                    .setClickable(false);
        }
    }

}
