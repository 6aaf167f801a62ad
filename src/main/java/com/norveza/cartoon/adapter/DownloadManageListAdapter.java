/*
 * Shows download tasks grouped under titles in an expandable list, lets the user pause, resume or
 * delete one task or a whole group, and reports state changes to the host through a Handler.
 * strings holds the group titles and expandableList holds each group's tasks at the same index, so
 * both lists must stay the same length and are always removed from together. Each action on a task
 * ends in setAllStartAndPause, which scans every task and sends messages saying whether start-all
 * and pause-all apply. Deletions also send a count message through setTipCount. Download callbacks
 * are registered per bound child, and their text and icon updates are posted to the Handler.
 */
package com.norveza.cartoon.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norveza.cartoon.beans.LocalChapterInfo;
import com.norveza.cartoon.controller.R;
import com.norveza.cartoon.db.DBService;
import com.sq.sdk.download.DownloadTaskInfo;
import com.sq.sdk.download.DownloadUtil;
import com.sq.sdk.download.OnDownloadListener;

import java.util.List;

public class DownloadManageListAdapter extends BaseExpandableListAdapter {

    private Context context;

    /**
     * Tasks of each group; entry i belongs to the title at index i of strings.
     */
    private List<List<DownloadTaskInfo>> expandableList;

    private List<String> strings;

    /**
     * Receives the 201 to 204 state messages and the 301 deletion count, and runs the view updates
     * posted by the download callbacks.
     */
    private Handler localHandler;

    public DownloadManageListAdapter(Context ctx, List<List<DownloadTaskInfo>> expandableList,
                                     List<String> strings, Handler handler) {
        this.context = ctx;
        this.expandableList = expandableList;
        this.strings = strings;
        this.localHandler = handler;
    }

    @Override
    public int getGroupCount() {
        return strings.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return expandableList.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return strings.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return expandableList.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Ids are plain positions, so after a removal the same id points at a different group or
     * child; they are not stable.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        // Group rows are inflated anew on every call and convertView is ignored, so no view state
        // carries over between groups.
        View view = LayoutInflater.from(context).inflate(
                R.layout.listitem_download_manage_parent, parent, false);

        TextView textView = (TextView) view
                .findViewById(R.id.txt_listitem_download_manage_parent);
        textView.setText(strings.get(groupPosition));

        View btn = view
                .findViewById(R.id.btn_listitem_download_manage_parent);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        context);
                builder.setMessage("想要删除吗？");
                builder.setPositiveButton("删除",
                        new android.content.DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                // i is declared outside the loop so that afterwards it holds the
                                // number of tasks deleted, which goes to setTipCount: a group of 3
                                // tasks reports 3.
                                int i = 0;
                                for (i = 0; i < expandableList.get(groupPosition).size(); i++) {
                                    // Each task is removed from the download engine and from the
                                    // local database before the group leaves the lists.
                                    DownloadUtil.deleteTask(context,
                                            expandableList.get(groupPosition).get(i));
                                    DBService dbService = new DBService(context);
                                    dbService.delete(expandableList.get(groupPosition).get(i));
                                }
                                // Removing the same index from both lists keeps titles and task
                                // groups aligned.
                                expandableList.remove(groupPosition);
                                strings.remove(groupPosition);

                                notifyDataSetChanged();

                                // Run after the removal so the deleted tasks no longer count
                                // toward start-all or pause-all.
                                setAllStartAndPause();
                                setTipCount(i);
                            }
                        });
                builder.setNegativeButton("取消", null);
                builder.show();
            }
        });

        return view;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        final DownloadTaskInfo info = expandableList.get(groupPosition).get(childPosition);
        // The task payload must be a LocalChapterInfo, or this cast throws.
        final LocalChapterInfo localChapterInfo = (LocalChapterInfo) info.getTaskInfo();
        // Child rows are also inflated fresh each time, and the listeners below capture this row's
        // own views and task.
        RelativeLayout rl = (RelativeLayout) LayoutInflater.from(context)
                .inflate(R.layout.listitem_download_manage, parent, false);
        final TextView tv1 = (TextView) rl
                .findViewById(R.id.single_tv1);

        final TextView tv2 = (TextView) rl.findViewById(R.id.single_tv2);
        final TextView tv3 = (TextView) rl
                .findViewById(R.id.single_tv3);

        TextView tv4 = (TextView) rl.findViewById(R.id.single_tv4);

        final ProgressBar sb = (ProgressBar) rl
                .findViewById(R.id.single_sb);

        tv1.setText(localChapterInfo.getChapterName());
        // Percent is downloaded over total in float, times 100, truncated: 512 of 2048 bytes shows
        // 25 %. With a total of zero, 0 of 0 gives NaN, which the int cast turns into 0.
        tv2.setText((int) (1f * info.getDownloadedSize() / info
                .getTotalSize() * 100) + " %");

        // Status 0 shows the waiting icon, 2 the downloading icon, 3 and 5 the pause icon and 4
        // the complete icon. Any other value keeps the layout's default background.
        if (info.getStatus() == 0) {
            tv3.setBackgroundResource(R.drawable.download_waiting_seld);
        } else if (info.getStatus() == 2) {
            tv3.setBackgroundResource(R.drawable.download_downloading_seld);
        } else if (info.getStatus() == 3) {
            tv3.setBackgroundResource(R.drawable.download_pause_seld);
        } else if (info.getStatus() == 4) {
            tv3.setBackgroundResource(R.drawable.download_complete_seld);
        } else if (info.getStatus() == 5) {
            tv3.setBackgroundResource(R.drawable.download_pause_seld);
        }

        tv3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Statuses 0 and 2 are set to 3 and show the pause icon. Statuses 3 and 5 are
                // resumed with continueTask, whose result picks the icon: 2 shows downloading and
                // any other result shows waiting. A click on status 4 or any other value does
                // nothing.
                if (info.getStatus() == 0) {
                    DownloadUtil.setStatus(context, info, 3);
                    tv3.setBackgroundResource(R.drawable.download_pause_seld);
                    setAllStartAndPause();
                } else if (info.getStatus() == 2) {
                    DownloadUtil.setStatus(context, info, 3);
                    tv3.setBackgroundResource(R.drawable.download_pause_seld);
                    setAllStartAndPause();
                } else if (info.getStatus() == 3) {
                    int statusResult = DownloadUtil.continueTask(context, info);
                    if (statusResult == 2) {
                        tv3.setBackgroundResource(R.drawable.download_downloading_seld);
                    } else {
                        tv3.setBackgroundResource(R.drawable.download_waiting_seld);
                    }
                    setAllStartAndPause();
                } else if (info.getStatus() == 5) {
                    int statusResult = DownloadUtil.continueTask(context, info);
                    if (statusResult == 2) {
                        tv3.setBackgroundResource(R.drawable.download_downloading_seld);
                    } else {
                        tv3.setBackgroundResource(R.drawable.download_waiting_seld);
                    }
                    setAllStartAndPause();
                }
            }
        });

        tv4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        context);
                builder.setMessage("想要删除吗？");
                builder.setPositiveButton("删除",
                        new android.content.DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                DownloadUtil.deleteTask(context, info);
                                DBService dbService = new DBService(context);
                                dbService.delete(info);

                                // The child is removed at its bound position. When that empties
                                // the group, the group and its title are removed too, so no empty
                                // header remains.
                                expandableList.get(groupPosition).remove(childPosition);
                                if (expandableList.get(groupPosition).size() == 0) {
                                    expandableList.remove(groupPosition);
                                    strings.remove(groupPosition);
                                }
                                notifyDataSetChanged();

                                setAllStartAndPause();
                                // Exactly one task is deleted here, so the tip count is 1.
                                setTipCount(1);
                            }
                        });
                builder.setNegativeButton("取消", null);
                builder.show();
            }
        });

        sb.setMax(info.getTotalSize());
        sb.setProgress(info.getDownloadedSize());

        // Completed tasks (status 4) get no listener, so their row receives no further updates.
        if (info != null && info.getStatus() != 4) {
            // Registered under the key download_manage; the single-list adapter registers under
            // its own key.
            info.setOnDownloadListener("download_manage", new OnDownloadListener() {

                @Override
                public void onStart() {
                    // View changes are posted to localHandler rather than made inside the
                    // callback, so they run on that handler's thread.
                    localHandler.post(new Runnable() {
                        public void run() {
                            tv3.setBackgroundResource(R.drawable.download_downloading_seld);
                        }
                    });
                }

                @Override
                public void onFinish() {
                    localHandler.post(new Runnable() {
                        public void run() {
                            tv3.setBackgroundResource(R.drawable.download_complete_seld);
                            setAllStartAndPause();
                        }
                    });
                }

                @Override
                public void onFaild() {
                    localHandler.post(new Runnable() {
                        public void run() {
                            // On failure the percent label is replaced by a failure message and
                            // the pause icon is shown.
                            tv2.setText("下载失败");
                            tv3.setBackgroundResource(R.drawable.download_pause_seld);
                            setAllStartAndPause();
                        }
                    });
                }

                @Override
                public void onChange(final int totalSize, final int downloadedSize) {
                    localHandler.post(new Runnable() {
                        public void run() {
                            tv2.setText((int) (1f * downloadedSize / totalSize * 100)
                                    + " %");
                        }
                    });

                    // The progress bar is set here in the callback itself, outside the posted
                    // Runnable.
                    sb.setMax(totalSize);
                    sb.setProgress(downloadedSize);
                }
            });
        }

        return rl;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * 设置“全部开始”和“全部暂停”是显示则可按
     */
    public void setAllStartAndPause() {
        // isHaveStart becomes true for any task with status 3 or 5, and isHavePause for any task
        // with status 0 or 2. Status 4 and other values set neither.
        boolean isHaveStart = false;
        boolean isHavePause = false;
        for (int i = 0; i < expandableList.size(); i++) {
            for (int j = 0; j < expandableList.get(i).size(); j++) {
                if (expandableList.get(i).get(j).getStatus() != 0
                        && expandableList.get(i).get(j).getStatus() != 2) {
                    if (expandableList.get(i).get(j).getStatus() == 3
                            || expandableList.get(i).get(j).getStatus() == 5) {
                        isHaveStart = true;
                    }
                } else {
                    isHavePause = true;
                }
            }
        }
        // Both messages are sent on every call: 201 or 202 says whether anything can be started,
        // 203 or 204 whether anything can be paused. Tasks with statuses 2, 3 and 4 give 201 then
        // 203; an empty list gives 202 then 204.
        localHandler.sendEmptyMessage(isHaveStart ? 201 : 202);
        localHandler.sendEmptyMessage(isHavePause ? 203 : 204);
    }

    /**
     * 通过 Handler 发送已删除的任务数量
     */
    private void setTipCount(int count) {
        // The host reads the deleted count from the Bundle key count of a message whose what is
        // 301.
        Message msg = Message.obtain();
        msg.what = 301;
        Bundle bl = new Bundle();
        bl.putInt("count", count);
        msg.setData(bl);
        localHandler.sendMessage(msg);
    }
}
