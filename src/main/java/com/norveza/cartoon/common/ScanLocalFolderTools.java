/*
 * Builds the rows for a local file browser, each row a map with "img", "title", "path" and "type"
 * keys. Type 0 lists one folder's direct children, and in that mode the image files found are also
 * collected into photoFiles. Any other type up to 6 instead flattens every file under the root
 * folder into one list, found recursively. Both lists belong to the caller; they are cleared and
 * then filled in place. After filling, the leading return row is lifted out, the other rows are
 * sorted with folders before files and then by title ignoring case, and the return row is put back
 * first.
 */
package com.norveza.cartoon.common;

import android.os.Environment;
import android.util.Log;

import com.norveza.cartoon.controller.R;

import java.io.File;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @note 文件夹扫描
 */
public class ScanLocalFolderTools {

	/**
	 * Row "type" codes: TOP marks the return row that stays first, and FOLDER rows sort ahead of
	 * FILE rows.
	 */
	public final static String TOP    = "0";
	public final static String FOLDER = "1";
	public final static String FILE   = "2";

	private static final String TAG = "zyc_ScanLocalFolderTools";

	/** 检测sdcard是否可用 */
	public static boolean isCanUseSdCard() {
		// Returns true only when the reported state equals MEDIA_MOUNTED; any exception from the
		// query gives false.
		try {
			return Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * <p>
	 * @note1 传0表示普通扫描(只显示当前文件夹所有内容)，type不大于6时递归列出根目录下的所有文件
	 * </p>
	 */
	public static List<Map<String, Object>> getAdapterList(String rootpath,
			String path, String key, int type,
			List<Map<String, Object>> listdata,
			List<String> photoFiles, boolean isSetpath) {

		// If any required argument is null, null is returned and neither list is cleared.
		if (path == null || rootpath == null || listdata == null
				|| photoFiles == null) {
			Log.i(TAG, "path rootpath paths listdata mp3Files have null ");
			listdata = null;
		} else {
			// Clearing first keeps rows and photos from an earlier call out of this result.
			listdata.clear();
			photoFiles.clear();
			if (type == 0) {
				nomalFilesDatas(rootpath, path, key, listdata, photoFiles,
						isSetpath);
			} else {
				// Any nonzero type up to 6, negatives included, takes the recursive view rooted at
				// rootpath and ignores path; larger types leave only a cleared list.
				if (type <= 6) {
					Map<String, Object> item = new HashMap<String, Object>();
					item.put("img", R.drawable.icon_list_return);
					item.put("title", "返回根目录");
					item.put("path", rootpath);
					item.put("type", TOP);
					listdata.add(item);
					addNeedFilesToList(rootpath, key, type, listdata, isSetpath);
				}
			}

			// The return row is taken out so the sort can't move it, then reinserted at index 0; a
			// first row of any other type is left in place and sorted with the rest.
			Map<String, Object> top = listdata.isEmpty() ? null : listdata.get(0);
			if (top != null && TOP.equals(top.get("type").toString())) {
				listdata.remove(0);
			}
			else {
				top = null;
			}
			if (listdata.size() > 1) {
				// Example: folder "b" against file "a" gives -100, so the folder comes first
				// despite its title; folders "Zoo" and "apple" compare by title ignoring case,
				// giving "apple" first.
				Collections.sort(listdata, new Comparator<Map<String, Object>>() {
					public int compare(Map<String, Object> object1,
							Map<String, Object> object2) {
						if (FOLDER.equals(object1.get("type").toString())
								&& FILE.equals(object2.get("type").toString())) {
							return -100;
						}
						else if (FILE.equals(object1.get("type").toString())
								&& FOLDER.equals(object2.get("type").toString())) {
							return 100;
						}
						return object1.get("title").toString().compareToIgnoreCase(object2.get("title").toString());
					}
				});
			}
			if (top != null) {
				listdata.add(0, top);
			}
			for (int i = 0; i < listdata.size(); i++) {
				listdata.get(i).get(key);
			}
		}
		return listdata;
	}

	/** 列出path路径中所有文件和文件夹列表 */
	private static void nomalFilesDatas(String rootpath, String path,
			String key, List<Map<String, Object>> listdata,
			List<String> photoFiles, boolean isSetpath) {
		// Plain listing of one folder; a return row pointing at the parent is added only when path
		// differs from rootpath as a string, so "/sdcard/" and "/sdcard" count as different.
		File file = new File(path);
		Log.d(TAG, "nomalFilesDatas");
		if (!path.equals(rootpath)) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("img", R.drawable.icon_list_return);
			item.put("title", "返回上级目录");
			item.put("path", file.getParent());
			item.put("type", TOP);
			listdata.add(item);
		}

		// listFiles gives null when path is not a readable folder; then only the return row, if
		// any, is produced.
		File[] allFile = file.listFiles();
		if (allFile != null) {
			for (int i = 0; i < allFile.length; i++) {
				File f = allFile[i];
				// With isSetpath true, files are skipped and only folders are listed.
				if (f.isFile() && (!isSetpath)) {
					Map<String, Object> item = new HashMap<String, Object>();
					// Extensions are matched on the lowercased path so ".JPG" counts too, and that
					// lowercased path is what goes into photoFiles.
					String tempPath = f.getPath().toLowerCase();
					if (tempPath.endsWith(".jpg") || tempPath.endsWith(".gif")
							|| tempPath.endsWith(".png")) {
						item.put("img", R.drawable.icon_photo);

					}
					else {
						item.put("img", R.drawable.icon_txtfile);
					}
					item.put("title", f.getName());
					item.put("path", f.getPath());
					item.put("type", FILE);
					listdata.add(item);
					if (tempPath.endsWith(".jpg") || tempPath.endsWith(".gif")
							|| tempPath.endsWith(".png")) {
						photoFiles.add(tempPath);
					}

				}
				else {

					if (f.isDirectory()) {
						Map<String, Object> item = new HashMap<String, Object>();
						item.put("img", R.drawable.icon_folder);
						item.put("title", f.getName());
						item.put("path", f.getPath());
						item.put("type", FOLDER);
						listdata.add(item);
					}
				}
			}
			// Pages step in the rows' order, not the disk's.
			Collections.sort(photoFiles);
			Log.d(TAG, "listData.size():" + listdata.size());
		}
	}

	/** 递归将path路径下的所有文件放到列表上 */
	private static void addNeedFilesToList(String path, String key, int type,
			List<Map<String, Object>> listdata, boolean isSetpath) {
		// Recursive walk: every file becomes a FILE row with the text icon, and folders add no row
		// of their own, only their contents.
		if ((path == null) || "".equals(path)) {
			Log.e(TAG, "path is null or ''");
			return;
		}
		File file = new File(path);
		File[] allFile = file.listFiles();
		if (allFile == null) {
			Log.e(TAG, path + " listfiles is null");
			return;
		}
		for (int i = 0; i < allFile.length; i++) {
			File f = allFile[i];
			// With isSetpath true, no row is added at any depth, so the recursive view holds just
			// the return row.
			if (f.isFile() && (!isSetpath)) {

				Map<String, Object> item = new HashMap<String, Object>();
				item.put("img", R.drawable.icon_txtfile);
				item.put("title", f.getName());
				item.put("path", f.getPath());
				item.put("type", FILE);
				listdata.add(item);
			}
			else {
				if (f.isDirectory()) {
					addNeedFilesToList(f.getPath(), key, type, listdata,
							isSetpath);
				}
			}
		}
	}
}
