/*
 * Shows a flat list of download tasks, one row each, with the same controls as the grouped
 * adapter. Each row has a status button that pauses or resumes the task, a delete button behind a
 * confirmation dialog, and a percent label and progress bar kept current by download callbacks.
 * data is the caller's list and is changed in place on delete. After every pause, resume, delete,
 * finish or failure, setAllStartAndPause scans data and sends the host Handler 201 or 202 and then
 * 203 or 204 for the start-all and pause-all controls. Unlike the grouped adapter, deletions send
 * no count message.
 */
package com.norveza.cartoon.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

public class DownloadManageOneListAdapter extends BaseAdapter {

    private Handler localHandler;
    private Context context;
    private List<DownloadTaskInfo> data;

    public DownloadManageOneListAdapter(Context context, List<DownloadTaskInfo> data, Handler handler) {
        this.context = context;
        this.data = data;
        this.localHandler = handler;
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
        final DownloadTaskInfo info = data.get(position);
        // getTaskInfo must return a LocalChapterInfo here, or the cast throws.
        final LocalChapterInfo localChapterInfo = (LocalChapterInfo) info.getTaskInfo();
        // Rows are inflated fresh on each call and convertView is ignored, so every row gets its
        // own listeners bound to this task.
        RelativeLayout rl = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.listitem_download_manage, parent, false);
        final TextView tv1 = (TextView) rl.findViewById(R.id.single_tv1);

        final TextView tv2 = (TextView) rl.findViewById(R.id.single_tv2);
        final TextView tv3 = (TextView) rl.findViewById(R.id.single_tv3);

        TextView tv4 = (TextView) rl.findViewById(R.id.single_tv4);

        final ProgressBar sb = (ProgressBar) rl.findViewById(R.id.single_sb);

        tv1.setText(localChapterInfo.getChapterName());
        // Truncated integer percent of the task's stored sizes: 768 of 1024 bytes gives 75 %.
        tv2.setText((int) (1f * info.getDownloadedSize() / info.getTotalSize() * 100) + " %");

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
                // Pausing sets status 3 directly. Resuming calls continueTask and uses the status
                // it returns: 2 shows the downloading icon, and any other result is shown as
                // waiting.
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
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("想要删除吗？");
                builder.setPositiveButton("删除",
                        new android.content.DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                DownloadUtil.deleteTask(context, info);
                                DBService dbService = new DBService(context);
                                dbService.delete(info);
                                // Removed by value with List.remove(Object), which drops the first
                                // element equal to info rather than whatever now sits at the bound
                                // position.
                                data.remove(info);
                                notifyDataSetChanged();

                                // Recomputed after the removal so the host's start-all and
                                // pause-all states no longer include this task.
                                setAllStartAndPause();
                            }
                        });
                builder.setNegativeButton("取消", null);
                builder.show();
            }
        });

        sb.setMax(info.getTotalSize());
        sb.setProgress(info.getDownloadedSize());

        // Completed tasks (status 4) get no listener. The others register under
        // download_manage_one, a key separate from the grouped list's.
        if (info != null && info.getStatus() != 4) {
            info.setOnDownloadListener("download_manage_one", new OnDownloadListener() {

                @Override
                public void onStart() {
                    // Icon and text changes are posted to localHandler so they run on that
                    // handler's thread, not the callback's.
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
                            // Uses the sizes passed to the callback, not the task's stored ones:
                            // 768 of 1024 shows 75 %.
                            tv2.setText((int) (1f * downloadedSize / totalSize * 100) + " %");
                        }
                    });

                    sb.setMax(totalSize);
                    sb.setProgress(downloadedSize);

                }
            });
        }

        return rl;
    }

    /**
     * 设置“全部开始”和“全部暂停”是显示则可按
     */
    public void setAllStartAndPause() {
        // A task counts as startable with status 3 or 5 and as pausable with status 0 or 2; status
        // 4 counts as neither. One paused and one completed task give 201 and 204.
        boolean isHaveStart = false;
        boolean isHavePause = false;
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getStatus() != 0 && data.get(i).getStatus() != 2) {
                if (data.get(i).getStatus() == 3 || data.get(i).getStatus() == 5) {
                    isHaveStart = true;
                }
            } else {
                isHavePause = true;
            }
        }
        localHandler.sendEmptyMessage(isHaveStart ? 201 : 202);
        localHandler.sendEmptyMessage(isHavePause ? 203 : 204);
    }
}
