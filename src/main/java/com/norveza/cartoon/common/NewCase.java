/*
 * Serves comic page records and their images, keeping every record it has seen in an in-memory
 * list, plus either one file per image in the temp directory (when external storage is mounted) or
 * one image's bytes in memory. getInfo looks up or fetches the record for params and makes sure
 * its image is present via ckeckInfo. It then starts background threads that fetch the following
 * pages the same way. Download progress lives on each record: 3 while downloading, 4 done, 5
 * failed, and getInfo polls it.
 */
package com.norveza.cartoon.common;

import android.content.Context;
import android.os.Environment;

import com.norveza.cartoon.app.CartoonContentGeneralApp;
import com.norveza.cartoon.beans.CartoonContentInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 对外提供可以缓存内容访问的类<br>
 * 通过调用api获取数据，可以缓存加载过的内容
 * 
 * <p>
 * PS:params里有chapterid，
 * 如果该值为"".equals(chapterid)时，则代表不判断chapterid，只比较cartoonid和image的index
 * 
 * @see com.norveza.cartoon.app.CartoonContentGeneralApp
 */
public class NewCase {
    /**
     * Records fetched so far; addInfo appends to it, and getInfo scans it in order and takes the
     * first match.
     */
    private List<CartoonContentInfo> list;
    private String[] params;
    private CartoonContentGeneralApp app;
    private Context context;
    /**
     * Together with caseParams, a one-entry memory cache used without external storage: caseParams
     * is the params copy whose page these bytes hold, matched on indexes 0, 1 and 3.
     */
    private byte[] imageBytes;
    private String[] caseParams;
    /**
     * Number of following pages getInfo prefetches; raised to 5 in the constructor when storage is
     * mounted and reset to 1 whenever a call runs without storage.
     */
    private int downloadNumLimite = 1;

    public NewCase(Context context) {
        this.context = context;
        app = new CartoonContentGeneralApp();
        list = new ArrayList<CartoonContentInfo>();
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            downloadNumLimite = 5;// 如果有sdcard，就提前请求5页，否则默认一页
        }
    }

    /**
     * 获取请求参数
     * 
     * @return String[] Contentparams
     */
    public String[] getParams() {
        return params;
    }

    /**
     * 设置请求参数
     * 
     * @param params 请求参数
     */
    public void setParams(String[] params) {
        this.params = params;
    }

    /**
     * 获取章节信息，有sdcard的时候，下载到sdcard的临时目录 没有sdcard的时候，直接获取内容
     * 
     * @return CartoonContentInfo
     */
    public CartoonContentInfo[] getInfo() {
        // Looks for a cached record matching cartoon id params[0], chapter id params[1] (ignored
        // when empty) and image index params[3]; index stays -1 if none matches.
        int index = -1;
        CartoonContentInfo[] infos = null;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getCartoonid().equals(params[0])
                    && (("").equals(params[1]) || list.get(i).getChapterid().equals(params[1]))
                    && list.get(i).getImageindex() == Integer.parseInt(params[3])) {
                index = i;
                break;
            }
        }
        try {

            if (index == -1) {

                // On a cache miss the API is asked; a null result makes infos[0] throw below, and
                // the catch turns that into a null return.
                infos = (CartoonContentInfo[]) app.getInfos(params, context);
            } else {

                infos = new CartoonContentInfo[1];
                infos[0] = list.get(index);
            }

            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                String urlpath = infos[0].getContentimage();

                File temp_path = new File(Config.TEMP_PATH);

                if (!temp_path.exists()) {
                    temp_path.mkdirs();
                }

                // The cache file is named after the URL's last path segment, so every page with
                // the same file name shares one file.
                File f = new File(Config.TEMP_PATH, urlpath.substring(urlpath.lastIndexOf("/")));

                if (!f.exists() || infos[0].getSTATE() == 0) {
                    // 如果文件不存在或者没有下载 直接下载
                    ckeckInfo(params, infos[0]);
                } else if (infos[0].getSTATE() == 3) {

                    // State 3 means another thread is downloading this page; block, checking every
                    // 500 ms, until it reports 4 (done) or 5 (failed).
                    while (!(infos[0].getSTATE() == 4 || infos[0].getSTATE() == 5)) {
                        Thread.sleep(500);
                    }

                    if (infos[0].getSTATE() == 5) {// 下载失败 重新下载
                        f.delete();
                        ckeckInfo(params, infos[0]);
                    }
                }
            } else {

                downloadNumLimite = 1;

                // Without storage, reuse the in-memory bytes when they belong to this cartoon,
                // chapter and page; otherwise download them.
                if (caseParams != null && params[0].equals(caseParams[0]) && params[1].equals(caseParams[1]) && params[3].equals(caseParams[3])) {
                    infos[0].setBytes(imageBytes);
                } else {
                    ckeckInfo(params, infos[0]);
                }
            }

            // Prefetch starts only after the requested page is ready, whichever branch was taken.
            downloadNextPage(infos[0], downloadNumLimite);

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure makes the whole call return null rather than a partly filled array.
            infos = null;
        }
        return infos;
    }

    /**
     * Prefetches up to next pages after params[3], stopping at info.getCount(). It advances
     * params[3] in place, so the caller's array ends on the last page requested: from page 3 with
     * count 10 and next 5 it starts threads for pages 4 to 8 and leaves params[3] at 8; with count
     * 6 it stops after page 6.
     */
    private void downloadNextPage(CartoonContentInfo info, int next) {

        for (int i = 0; i < next; i++) {
            if (Integer.parseInt(params[3]) < info.getCount()) {
                params[3] = (Integer.parseInt(params[3]) + 1) + "";
                DownloadContentThread dcontent = new DownloadContentThread();
                // Every thread receives its own copy, since this loop keeps changing params.
                dcontent.setWorkParams(params.clone());
                dcontent.start();
            } else {
                break;
            }
        }
    }

    /**
     * Registers info through addInfo, then makes its image available: as a temp file when storage
     * is mounted, else as bytes set on info. Both getInfo and the prefetch threads call it.
     */
    public void ckeckInfo(String[] params, CartoonContentInfo info) {
        // Copied so caseParams below keeps this page's key even if the caller later changes
        // params, as downloadNextPage does.
        String[] temp = params.clone();

        int index = addInfo(info);

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String urlpath = list.get(index).getContentimage();

            File temp_path = new File(Config.TEMP_PATH);

            if (!temp_path.exists()) {
                temp_path.mkdirs();
            }

            File f = new File(Config.TEMP_PATH, urlpath.substring(urlpath.lastIndexOf("/")));

            // An existing file is taken as complete and left untouched, with no state change.
            if (!f.exists()) {
                try {
                    // The page is written under a name of its own and moved into place once
                    // whole, so a file under the page's name is never a partial one; a failed
                    // download (getFileFormWeb removes its file) ends in state 5.
                    File part = File.createTempFile("page", null, temp_path);
                    info.setSTATE(3);// 下载中
                    DownloadImg.getFileFormWeb(part, list.get(index).getContentimage());
                    info.setSTATE(part.renameTo(f) ? 4 : 5);// 下载完成
                } catch (Exception e) {
                    info.setSTATE(5);// 异常
                    e.printStackTrace();
                }
            }
        } else {

            downloadNumLimite = 1;

            if (caseParams != null && temp[0].equals(caseParams[0]) && temp[1].equals(caseParams[1]) && temp[3].equals(caseParams[3])) {
                info.setBytes(imageBytes);
            } else {
                // The new bytes replace the single cached entry, now keyed by this call's params.
                imageBytes = DownloadImg.readImgFromWeb(list.get(index).getContentimage());
                caseParams = temp;
                info.setBytes(imageBytes);
            }
        }
    }

    /**
     * Synchronized because prefetch threads and getInfo can register records at the same time.
     * Matches cartoon id, chapter id and image index exactly (an empty chapter id is no wildcard
     * here) and returns the existing position, or appends info and returns its new position.
     */
    public synchronized int addInfo(CartoonContentInfo info) {
        int i = -1;

        for (int s = 0; s < list.size(); s++) {
            if (list.get(s).getCartoonid().equals(info.getCartoonid()) && list.get(s).getChapterid().equals(info.getChapterid())
                    && list.get(s).getImageindex() == info.getImageindex()) {
                i = s;
                break;
            }
        }

        if (i == -1) {
            list.add(info);
            i = list.size() - 1;
        }
        return i;
    }

    /**
     * Fetches one page's record with its own params and, if the API returns a non-null first
     * record, hands it to ckeckInfo, so the image lands in the cache getInfo reads.
     */
    class DownloadContentThread extends Thread {
        private String[] threadParams;

        public void setWorkParams(String[] params) {
            this.threadParams = params;
        }

        @Override
        public void run() {

            int i = 0;
            CartoonContentInfo[] buff = (CartoonContentInfo[]) app.getInfos(threadParams, context);

            if (buff != null && buff.length > i && buff[i] != null) {
                ckeckInfo(threadParams, buff[i]);
            }

        }
    }
}
