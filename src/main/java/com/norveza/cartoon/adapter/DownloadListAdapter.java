/*
 * Binds each chapter of one cartoon to a list row that shows the chapter name, package size and
 * download state, and turns taps on the row into reading or download actions. getView reads the
 * status of the item's DownloadTaskInfo to pick backgrounds and to decide whether the percent text
 * and progress bar are shown, then attaches two click handlers: the read button opens local or
 * online reading, and the download area starts, resumes or manages the download. Online reading,
 * starting and resuming all pass the same network gate: Wi-Fi or the stored "mobileNetwork"
 * preference lets the action through, and anything else asks the user first in a dialog. For
 * unfinished tasks the row also registers a download listener whose callbacks are posted through a
 * Handler, so the row's views follow the transfer.
 */
package com.norveza.cartoon.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norveza.cartoon.beans.CartoonDirectoryInfo;
import com.norveza.cartoon.beans.LocalChapterInfo;
import com.norveza.cartoon.common.Config;
import com.norveza.cartoon.controller.CartoonContent;
import com.norveza.cartoon.controller.CartoonContentBag;
import com.norveza.cartoon.controller.DownloadManageOne;
import com.norveza.cartoon.controller.R;
import com.sq.sdk.download.DownloadTaskInfo;
import com.sq.sdk.download.DownloadUtil;
import com.sq.sdk.download.OnDownloadListener;

import java.util.List;

/**
 * Items are CartoonDirectoryInfo chapters, and each may carry a DownloadTaskInfo that decides how
 * its row is drawn and what a tap does.
 */
public class DownloadListAdapter extends BaseAdapter {
	/**
	 * Serves as the Context for inflation, preferences, intents and dialogs, and as the Activity
	 * that starts the reader and download-management screens, some of them for a result.
	 */
	private Activity ac;
	private LayoutInflater inflater;
    /**
     * Shared with the caller and changed in place: starting a download stores the new task on its
     * item here before the list is refreshed.
     */
    private List<CartoonDirectoryInfo> data;
    /**
     * Passed to every launched screen as the "id" extra and used in each new task's key and
     * LocalChapterInfo.
     */
    private String cartoonId;
    private String cartoonName;
    /**
     * Created in the constructor, so it is bound to the looper of the thread that builds the
     * adapter; download callbacks post their view updates through it onto that thread.
     */
    private Handler localHandler;
    public DownloadListAdapter(Activity context, List<CartoonDirectoryInfo> data, String cartoonId, String cartoonName) {
        this.ac = context;
		inflater = LayoutInflater.from(ac);
        this.data = data;
        this.cartoonId = cartoonId;
        this.cartoonName = cartoonName;
        this.localHandler = new Handler();
    }
    /**
     * A null list gives an empty list view instead of an exception.
     */
    public int getCount() {
		return data!=null ? data.size() : 0;
	}
	/**
	 * Returns null for a null list or a null element; an index outside the list still throws from
	 * List.get.
	 */
	public Object getItem(int position) {
		if (data!=null && data.get(position)!=null) {
			return data.get(position);
		} else {
			return null;
		}
	}
	/**
	 * Rows have no stable ids, so the position is used.
	 */
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Inflates a fresh row on each call instead of reusing convertView, so nothing from an earlier
	 * bind is carried over and everything shown comes from the item's current task status.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
        View item_view= inflater.inflate(R.layout.listitem_download_list, parent, false);
        final TextView tv1 = (TextView) item_view.findViewById(R.id.txt_listitem_cartoon_download_chaptername);
        final TextView tv2 = (TextView) item_view.findViewById(R.id.txt_listitem_cartoon_download_bagsize);
        final TextView tv3 = (TextView) item_view.findViewById(R.id.txt_listitem_cartoon_download_readonline);
        // The code expects this layout's child 0 to be the percent TextView and child 1 the
        // ProgressBar; every status branch and callback casts them that way.
        final LinearLayout ly = (LinearLayout) item_view.findViewById(R.id.linear_listitem_cartoon_download_load);
        tv1.setText(data.get(position).getChaptername());
        try {
        		// The size arrives as a string of bytes; text that does not parse is only logged,
        		// and the size label then keeps its layout default, as it also does for a size of
        		// zero.
        		long bagSize = Long.parseLong(data.get(position).getBagsize());
        		if (bagSize != 0) {
        			// Converts bytes to megabytes as a double; the next line truncates it to one
        			// decimal, not rounding: 1572864 gives 1.5 and "[1.5M]", while 3000000 gives
        			// 2.861... and "[2.8M]".
        			String megabytes = bagSize / 1024.0 / 1024.0 +"";
    	        	tv2.setText("[" + megabytes.substring(0, megabytes.indexOf(".")+ 2) + "M]");
        		}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
        final DownloadTaskInfo downloadTaskInfo = data.get(position).getDownloadTaskInfo();
        // A status of 4 marks the chapter as present locally, so the read button shows the local
        // style; every other status and a missing task show the online style.
        if (downloadTaskInfo != null && downloadTaskInfo.getStatus() == 4) {
        		tv3.setBackgroundResource(R.drawable.down_local_seld);
        } else {
        		tv3.setBackgroundResource(R.drawable.download_online_seld);
        }
        // With no task yet the area shows the start-download style; with a task, statuses 0, 3, 4
        // and 5 each pick a background and hide the percent text and bar, while 2 shows both. Any
        // other status leaves the layout defaults.
        if (downloadTaskInfo != null) {
        		if (downloadTaskInfo.getStatus() == 0) {
        			ly.setBackgroundResource(R.drawable.download_wait_seld);
        			ly.getChildAt(0).setVisibility(View.GONE);
        			ly.getChildAt(1).setVisibility(View.GONE);
    			} else if (downloadTaskInfo.getStatus() == 2) {
    				ly.setBackgroundResource(R.drawable.download_downing_seld);
    				TextView textView = (TextView) ly.getChildAt(0);
    				ProgressBar progressBar = (ProgressBar) ly.getChildAt(1);
    				textView.setVisibility(View.VISIBLE);
    				progressBar.setVisibility(View.VISIBLE);
    				// Percent is downloaded over total as a float, truncated to int: 512 of 2048
    				// bytes gives 0.25 * 100 = 25 and the text "25 %".
    				textView.setText(((int)(1.0f * downloadTaskInfo.getDownloadedSize() / downloadTaskInfo.getTotalSize() * 100)) + " %");
    				progressBar.setMax(downloadTaskInfo.getTotalSize());
    				progressBar.setProgress(downloadTaskInfo.getDownloadedSize());
    			} else if (downloadTaskInfo.getStatus() == 3) {
    				ly.setBackgroundResource(R.drawable.down_pause_seld);
    				ly.getChildAt(0).setVisibility(View.GONE);
        			ly.getChildAt(1).setVisibility(View.GONE);
    			} else if (downloadTaskInfo.getStatus() == 4) {
    				ly.setBackgroundResource(R.drawable.down_complete_seld);
    				ly.getChildAt(0).setVisibility(View.GONE);
        			ly.getChildAt(1).setVisibility(View.GONE);
    			} else if (downloadTaskInfo.getStatus() == 5) {
    				ly.setBackgroundResource(R.drawable.down_pause_seld);
    				ly.getChildAt(0).setVisibility(View.GONE);
        			ly.getChildAt(1).setVisibility(View.GONE);
    			}
        } else {
        		ly.setBackgroundResource(R.drawable.download_down_seld);
        		ly.getChildAt(0).setVisibility(View.GONE);
    			ly.getChildAt(1).setVisibility(View.GONE);
        }
        // The task is captured when the row is bound, so the click acts on the status it had then,
        // even if it has since changed.
        tv3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (downloadTaskInfo != null && downloadTaskInfo.getStatus() == 4) { // 本地阅读
	    				// Local reading needs no network, so it skips the Wi-Fi check used by the
	    				// online branch.
	    				Intent intent = new Intent(ac, CartoonContentBag.class);
	    				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    				intent.putExtra("id", cartoonId);
	    				intent.putExtra("chapterId", data.get(position).getChapterid());
	    				ac.startActivity(intent);
	    			} else { // 在线阅读
	    				// Despite its name, this flag lets online reading go ahead off Wi-Fi
	    				// without asking; it is false when the preference was never stored.
	    				boolean showDialog = ac.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("mobileNetwork", false);
	    				if ("wifi".equals(Config.NET_TYPE) || showDialog) {
	    					Intent intent = new Intent(ac, CartoonContent.class);
		    				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    				intent.putExtra("id", cartoonId);
		    				intent.putExtra("chapterId", data.get(position).getChapterid());
		    				ac.startActivity(intent);
	    				} else {
	    					// Off Wi-Fi without the preference, the user either opens the system
	    					// wireless settings, which starts no reader, or continues to the same
	    					// online reader as the direct path.
	    					new AlertDialog.Builder(ac).setTitle("提示").setMessage("建议使用wifi网络").setPositiveButton("切换网络", new DialogInterface.OnClickListener() {
	    		    			@Override
	    		    			public void onClick(DialogInterface dialog, int which) {
	    		    				ac.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
	    		    			}
	    		    		}).setNegativeButton("我要继续", new DialogInterface.OnClickListener() {
	    		    			@Override
	    		    			public void onClick(DialogInterface dialog, int which) {
	    		    				Intent intent = new Intent(ac, CartoonContent.class);
	    		    				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    		    				intent.putExtra("id", cartoonId);
	    		    				intent.putExtra("chapterId", data.get(position).getChapterid());
	    		    				ac.startActivity(intent);
	    		    			}
	    		    		}).show();
	    				}
	    			}
			}
		});
        // Statuses 0, 2 and 4 open the download-management screen with request code 2; statuses 3
        // and 5 try to resume; no task means a new download is started.
        ly.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (downloadTaskInfo != null) {
					if (downloadTaskInfo.getStatus() == 0) { // 等待
	    					Intent intent = new Intent(ac, DownloadManageOne.class);
	    					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    					intent.putExtra("id", cartoonId);
	    					intent.putExtra("name", cartoonName);
	    					ac.startActivityForResult(intent, 2);
	    				} else if (downloadTaskInfo.getStatus() == 2) { // 正在下载
	    					Intent intent = new Intent(ac, DownloadManageOne.class);
	    					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    					intent.putExtra("id", cartoonId);
	    					intent.putExtra("name", cartoonName);
	    					ac.startActivityForResult(intent, 2);
	    				} else if (downloadTaskInfo.getStatus() == 3) { // 暂停
	    					boolean showDialog = ac.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("mobileNetwork", false);
	    					if ("wifi".equals(Config.NET_TYPE) || showDialog) {
	    						// The row is redrawn from the code returned by continueTask: 2
	    						// shows the progress views from the task's current sizes, and any
	    						// other code shows the waiting background.
	    						int code = DownloadUtil.continueTask(ac, downloadTaskInfo);
			    				if (code == 2) { // 下载中
			    					ly.setBackgroundResource(R.drawable.download_downing_seld);
			    					TextView textView = (TextView) ly.getChildAt(0);
			    					ProgressBar progressBar = (ProgressBar) ly.getChildAt(1);
			    					textView.setVisibility(View.VISIBLE);
		    						progressBar.setVisibility(View.VISIBLE);
			    					textView.setText(((int)(1.0f * downloadTaskInfo.getDownloadedSize() / downloadTaskInfo.getTotalSize() * 100)) + " %");
			    					progressBar.setMax(downloadTaskInfo.getTotalSize());
			    					progressBar.setProgress(downloadTaskInfo.getDownloadedSize());
			    				} else {
			    					ly.setBackgroundResource(R.drawable.download_wait_seld);
			    				}
	    					} else {
	    						new AlertDialog.Builder(ac).setTitle("提示").setMessage("建议使用wifi网络").setPositiveButton("切换网络", new DialogInterface.OnClickListener() {
	    		    			@Override
	    		    			public void onClick(DialogInterface dialog, int which) {
	    		    				ac.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
	    		    			}
	    		    		}).setNegativeButton("我要继续", new DialogInterface.OnClickListener() {
	    		    			@Override
	    		    			public void onClick(DialogInterface dialog, int which) {
	    		    				// Same resume-and-redraw steps as the direct path, run only
	    		    				// after the user chooses to continue on a non-Wi-Fi network.
	    		    				int code = DownloadUtil.continueTask(ac, downloadTaskInfo);
					    				if (code == 2) { // 下载中
					    					ly.setBackgroundResource(R.drawable.download_downing_seld);
					    					TextView textView = (TextView) ly.getChildAt(0);
					    					ProgressBar progressBar = (ProgressBar) ly.getChildAt(1);
					    					textView.setVisibility(View.VISIBLE);
				    						progressBar.setVisibility(View.VISIBLE);
					    					textView.setText(((int)(1.0f * downloadTaskInfo.getDownloadedSize() / downloadTaskInfo.getTotalSize() * 100)) + " %");
					    					progressBar.setMax(downloadTaskInfo.getTotalSize());
					    					progressBar.setProgress(downloadTaskInfo.getDownloadedSize());
					    				} else {
					    					ly.setBackgroundResource(R.drawable.download_wait_seld);
					    				}
	    		    			}
	    		    		}).show();
	    					}
	    				} else if (downloadTaskInfo.getStatus() == 4) { // 已完成
	    					Intent intent = new Intent(ac, DownloadManageOne.class);
	    					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    					intent.putExtra("id", cartoonId);
	    					intent.putExtra("name", cartoonName);
	    					ac.startActivityForResult(intent, 2);
	    				} else if (downloadTaskInfo.getStatus() == 5) {
	    					// Status 5 is handled exactly like status 3: the same network gate,
	    					// then a resume.
	    					boolean showDialog = ac.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("mobileNetwork", false);
	    					if ("wifi".equals(Config.NET_TYPE) || showDialog) {
	    						int code = DownloadUtil.continueTask(ac, downloadTaskInfo);
			    				if (code == 2) { // 下载中
			    					ly.setBackgroundResource(R.drawable.download_downing_seld);
			    					TextView textView = (TextView) ly.getChildAt(0);
			    					ProgressBar progressBar = (ProgressBar) ly.getChildAt(1);
			    					textView.setVisibility(View.VISIBLE);
		    						progressBar.setVisibility(View.VISIBLE);
			    					textView.setText(((int)(1.0f * downloadTaskInfo.getDownloadedSize() / downloadTaskInfo.getTotalSize() * 100)) + " %");
			    					progressBar.setMax(downloadTaskInfo.getTotalSize());
			    					progressBar.setProgress(downloadTaskInfo.getDownloadedSize());
			    				} else {
			    					ly.setBackgroundResource(R.drawable.download_wait_seld);
			    				}
	    					} else {
	    						new AlertDialog.Builder(ac).setTitle("提示").setMessage("建议使用wifi网络").setPositiveButton("切换网络", new DialogInterface.OnClickListener() {
	    		    			@Override
	    		    			public void onClick(DialogInterface dialog, int which) {
	    		    				ac.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
	    		    			}
	    		    		}).setNegativeButton("我要继续", new DialogInterface.OnClickListener() {
	    		    			@Override
	    		    			public void onClick(DialogInterface dialog, int which) {
	    		    				int code = DownloadUtil.continueTask(ac, downloadTaskInfo);
					    				if (code == 2) { // 下载中
					    					ly.setBackgroundResource(R.drawable.download_downing_seld);
					    					TextView textView = (TextView) ly.getChildAt(0);
					    					ProgressBar progressBar = (ProgressBar) ly.getChildAt(1);
					    					textView.setVisibility(View.VISIBLE);
				    						progressBar.setVisibility(View.VISIBLE);
					    					textView.setText(((int)(1.0f * downloadTaskInfo.getDownloadedSize() / downloadTaskInfo.getTotalSize() * 100)) + " %");
					    					progressBar.setMax(downloadTaskInfo.getTotalSize());
					    					progressBar.setProgress(downloadTaskInfo.getDownloadedSize());
					    				} else {
					    					ly.setBackgroundResource(R.drawable.download_wait_seld);
					    				}
	    		    			}
	    		    		}).show();
	    					}
	    				}
				} else {
					// When isDownloadedFull reports true, only the toast is shown and no task is
					// created.
					if (!DownloadUtil.isDownloadedFull(ac, 1)) {
						boolean showDialog = ac.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean("mobileNetwork", false);
						if ("wifi".equals(Config.NET_TYPE) || showDialog) {
							// Captures the chapter's metadata and byte size for the download task
							// before it starts.
							LocalChapterInfo localChapterInfo = new LocalChapterInfo(cartoonId, cartoonName, 
									data.get(position).getChapterid(), data.get(position).getChaptername(), data.get(position).getImageurl(), data.get(position).getBagBytes());
	    			        		// Files go under Config.BOOKBAG_PATH and the task key joins
	    			        		// cartoon id, chapter id and "_4", so cartoon 12 chapter 7
	    			        		// gives "12_7_4".
	    			        		DownloadTaskInfo downloadTaskInfo = DownloadUtil.startNewTask(ac, localChapterInfo, data.get(position).getFilename(), Config.BOOKBAG_PATH, cartoonId + "_" + data.get(position).getChapterid() + "_4"); // 开始下载
	    			        		// Storing the task on the item and refreshing makes getView
	    			        		// rebind this row from the new task's status and attach the
	    			        		// progress listener to it.
	    			        		data.get(position).setDownloadTaskInfo(downloadTaskInfo);
	    			        		notifyDataSetChanged();
						} else {
							new AlertDialog.Builder(ac).setTitle("提示").setMessage("建议使用wifi网络").setPositiveButton("切换网络", new DialogInterface.OnClickListener() {
		    		    			@Override
		    		    			public void onClick(DialogInterface dialog, int which) {
		    		    				ac.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
		    		    			}
		    		    		}).setNegativeButton("我要继续", new DialogInterface.OnClickListener() {
		    		    			@Override
		    		    			public void onClick(DialogInterface dialog, int which) {
		    		    				LocalChapterInfo localChapterInfo = new LocalChapterInfo(cartoonId, cartoonName, 
		    			    					data.get(position).getChapterid(), data.get(position).getChaptername(), data.get(position).getImageurl(),  data.get(position).getBagBytes());
		    			        		DownloadTaskInfo downloadTaskInfo = DownloadUtil.startNewTask(ac, localChapterInfo, data.get(position).getFilename(), Config.BOOKBAG_PATH, cartoonId + "_" + data.get(position).getChapterid() + "_4"); // 开始下载
		    			        		data.get(position).setDownloadTaskInfo(downloadTaskInfo);
		    			        		notifyDataSetChanged();
		    		    			}
		    		    		}).show();
						}
					} else {
						// The limit itself is decided inside isDownloadedFull; this only informs
						// the user.
						Toast.makeText(ac, "下载个数最多80", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
        // Completed tasks get no listener; every other task gets one each time its row is bound.
        if (downloadTaskInfo != null && downloadTaskInfo.getStatus() != 4) {
	        // Registered under the key "download_list"; each callback only posts work to
	        // localHandler, so the views change on the handler's thread and not on the thread that
	        // reports the event.
	        downloadTaskInfo.setOnDownloadListener("download_list", new OnDownloadListener() {
				@Override
				public void onStart() {
					// A starting transfer resets the row to an empty bar on a 0 to 100 scale until
					// the first onChange sets the real byte range.
					localHandler.post(new Runnable() {
		    				public void run() {
		    					ly.setBackgroundResource(R.drawable.download_downing_seld);
		    					TextView textView = (TextView) ly.getChildAt(0);
		    					ProgressBar progressBar = (ProgressBar) ly.getChildAt(1);
		    					textView.setVisibility(View.VISIBLE);
	    						progressBar.setVisibility(View.VISIBLE);
		    					textView.setText("0%");
		    					progressBar.setMax(100);
		    					progressBar.setProgress(0);
		    				}
		    			});
				}
				@Override
				public void onChange(final int totalSize, final int downloadedSize) {
					localHandler.post(new Runnable() {
		    				public void run() {
		    					ly.setBackgroundResource(R.drawable.download_downing_seld);
		    					TextView textView = (TextView) ly.getChildAt(0);
		    					ProgressBar progressBar = (ProgressBar) ly.getChildAt(1);
		    					textView.setVisibility(View.VISIBLE);
	    						progressBar.setVisibility(View.VISIBLE);
		    					textView.setText(((int)(1.0f * downloadedSize / totalSize * 100)) + " %");
		    					progressBar.setMax(totalSize);
		    					progressBar.setProgress(downloadedSize);
		    				}
		    			});
				}
				@Override
				public void onFinish() {
					// Switches both the read button and the download area to the finished look,
					// matching how getView draws status 4.
					localHandler.post(new Runnable() {
		    				public void run() {
		    					tv3.setBackgroundResource(R.drawable.down_local_seld);
		    					ly.setBackgroundResource(R.drawable.down_complete_seld);
		    					ly.getChildAt(0).setVisibility(View.GONE);
		    					ly.getChildAt(1).setVisibility(View.GONE);
		    				}
		    			});
				}
				@Override
				public void onFaild() {
					// A failed transfer is drawn with the paused background, so it looks like
					// status 3 and a tap on it takes the resume path if the task's status then
					// reads 3 or 5.
					localHandler.post(new Runnable() {
		    				public void run() {
		    					ly.setBackgroundResource(R.drawable.down_pause_seld);
		    					ly.getChildAt(0).setVisibility(View.GONE);
		    					ly.getChildAt(1).setVisibility(View.GONE);
		    				}
		    			});
				}
			});
        }
		// Returns the newly inflated row; its listeners keep references to this row's views and to
		// its task.
		return item_view;
	}
}
