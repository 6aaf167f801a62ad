/*
 * Hands out page records whose images come from a ZipEncoding instead of the network, filling a
 * record's bytes when it is requested.
 */
package com.norveza.cartoon.common;

import com.norveza.cartoon.beans.CartoonContentInfo;

/**
 * 仅用于本地图片缓存的页api封装
 */
public class PageCaseLocal {
    private CartoonContentInfo[] infos;
    private ZipEncoding zipEncoding;

    public PageCaseLocal(CartoonContentInfo[] infos, ZipEncoding zipEncoding) {
        this.infos = infos;
        this.zipEncoding = zipEncoding;
    }

    public CartoonContentInfo getPage(int index) {

        // An index past the array, a null record, or a call after close (which clears infos) logs
        // and returns null.
        if (infos != null && index < infos.length && infos[index] != null) {
            infos[index].setBytes(zipEncoding.getImage(index));

            // closeFile runs after every single read; close is the separate call that shuts the
            // ZipEncoding down.
            zipEncoding.closeFile();

            return infos[index];
        }
        MyLog.out("image infos is null");
        return null;
    }

    public void close() {

        infos = null;
        if (null != zipEncoding) {
            zipEncoding.close();
        }

    }
}
