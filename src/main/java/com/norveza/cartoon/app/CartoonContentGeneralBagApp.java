/*
 * Serves comic pages from a downloaded package on external storage instead of the network. The
 * first getInfos call opens the package through ZipEncoding, parses it with
 * CartoonContentLocalHandler, and hands the result to PageCaseLocal. Later calls only ask
 * PageCaseLocal for the page named in params[3]. close releases both helpers.
 */
package com.norveza.cartoon.app;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.norveza.cartoon.base.AppBase;
import com.norveza.cartoon.beans.CartoonContentInfo;
import com.norveza.cartoon.common.Config;
import com.norveza.cartoon.common.PageCaseLocal;
import com.norveza.cartoon.common.XMLHelper;
import com.norveza.cartoon.common.ZipEncoding;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.UnknownHostException;

//打包Action
public class CartoonContentGeneralBagApp extends AppBase {

    private CartoonContentLocalHandler handler;

    private PageCaseLocal pageCaseLocal;

    private ZipEncoding zipEncoding;

    // 是否存在SD卡变量
    private boolean isSDcardExist = false;

    // 是否解析过xml文件
    private boolean haveDecode = false;

    // 解析得到的漫画内容
    private CartoonContentInfo[] infos;

    @Override
    public CartoonContentLocalHandler getHandler() {
        return new CartoonContentLocalHandler();
    }

    @Override
    public String getUrls(String[] params) {
        // There is no URL, because content comes from a local file read by getStream.
        return null;
    }

    public InputStream getStream(String[] params) {
        InputStream ins = null;
        isSDcardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (isSDcardExist) {
            // The file name joins the first three parameters with underscores under the package
            // directory. Without mounted storage or an existing file, null is returned.
            File bagFile = new File(
                    Config.BOOKBAG_PATH + "/" + params[0] + "_" + params[1] + "_" + params[2]);
            if (bagFile.exists()) {
                ins = zipEncoding.doEncoding(bagFile.getAbsolutePath());
            }
        }
        return ins;
    }

    @Override
    public Object[] getInfos(String[] params, Context context) {
        CartoonContentInfo[] infos = null;
        try {
            // Created lazily because getStream uses it, and getStream is called from inside this
            // method.
            if (zipEncoding == null) {
                zipEncoding = new ZipEncoding();
            }
            // 获取解析到的nodeList,放到全局变量中
            if (!haveDecode) {
                this.handler = getHandler();
                InputStream isStream = getStream(params);
                if (isStream == null) {
                    Log.i("getInputStream", "is null");
                    return infos;
                }
                XMLHelper.doISParse(handler, isStream);
                // The stream and the zip file are closed before the parsed data is handed to the
                // zip helper and the page cache.
                isStream.close();
                zipEncoding.closeFile();
                haveDecode = true;
                this.infos = handler.getParsedData();
                zipEncoding.setInfos(this.infos);
            }
            if (pageCaseLocal == null) {
                // The page cache is built only when the first parsed entry is present. Otherwise
                // every later call returns null without parsing again, since haveDecode is already
                // true.
                if (this.infos != null && this.infos.length > 0 && this.infos[0] != null) {
                    pageCaseLocal = new PageCaseLocal(this.infos, zipEncoding);
                    // The parsed array is cleared once the page cache holds it.
                    this.infos = null;
                }
            }
            // params[3] is a 1-based page number, so "1" asks for page index 0.
            CartoonContentInfo info = pageCaseLocal == null ? null : pageCaseLocal.getPage(Integer.parseInt(params[3]) - 1);
            if (info != null) {
                infos = new CartoonContentInfo[] { info };
            }
        } catch (UnknownHostException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return infos;
    }

    /**
     * Releases the zip helper and the page cache and drops the parsed array.
     */
    public void close() {
        if (zipEncoding != null) {
            zipEncoding.close();
        }
        infos = null;
        if (pageCaseLocal != null) {
            pageCaseLocal.close();
        }
    }
}
